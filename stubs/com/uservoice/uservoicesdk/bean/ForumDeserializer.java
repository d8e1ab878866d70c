// Stand-in for the UserVoice SDK's JSON reader of Forum (see BeanDeserializer).
package com.uservoice.uservoicesdk.bean;

public class ForumDeserializer extends BeanDeserializer<Forum> {
    public ForumDeserializer() {
        super(Forum.class);
    }
}
