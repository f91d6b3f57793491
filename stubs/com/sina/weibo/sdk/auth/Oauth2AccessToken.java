// Stand-in for the Weibo SDK (not to be had here): the access token of a web authorisation.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private final String mToken;

    private Oauth2AccessToken(String token) {
        mToken = token;
    }

    /**
     * Keeps only the token; the real class also reads uid and expiry.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        return new Oauth2AccessToken(values.getString("access_token", ""));
    }

    public String getToken() {
        return mToken;
    }
}
