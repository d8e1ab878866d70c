/*
 * Stand-in for the UserVoice SDK's API settings. The service address is the setting
 * "uservoice.apiUrl" (a JVM system property, default this machine). No consumer key ships with the
 * app, so TOKEN is empty and ServiceGenerator builds an unsigned client.
 */
package com.uservoice.uservoicesdk.api;

import com.uservoice.uservoicesdk.bean.Token;

public final class UserVoiceZenUIApiConfig {
    public static final String API_URL = System.getProperty("uservoice.apiUrl", "http://localhost/");
    public static final Token TOKEN = new Token(null, null);

    private UserVoiceZenUIApiConfig() {
    }
}
