// Stand-in for the UserVoice SDK's JSON reader of Token (see BeanDeserializer).
package com.uservoice.uservoicesdk.bean;

public class TokenDeserializer extends BeanDeserializer<Token> {
    public TokenDeserializer() {
        super(Token.class);
    }
}
