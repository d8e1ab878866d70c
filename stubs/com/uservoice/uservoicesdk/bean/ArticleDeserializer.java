// Stand-in for the UserVoice SDK's JSON reader of Article (see BeanDeserializer).
package com.uservoice.uservoicesdk.bean;

public class ArticleDeserializer extends BeanDeserializer<Article> {
    public ArticleDeserializer() {
        super(Article.class);
    }
}
