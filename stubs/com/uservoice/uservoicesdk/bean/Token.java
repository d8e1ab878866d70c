/*
 * Stand-in for the UserVoice SDK's OAuth token bean: a key and its secret.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

public class Token {
    @SerializedName("oauth_token")
    private final String oauthToken;
    @SerializedName("oauth_token_secret")
    private final String oauthTokenSecret;

    public Token(String key, String secret) {
        oauthToken = key;
        oauthTokenSecret = secret;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }
}
