/*
 * Stand-in for the UserVoice SDK's HTTP client: OkHttp (served) through Retrofit's OkClient, with
 * each request signed by the OAuth consumer when there is one. enableCache keeps responses in an
 * HTTP cache; with force-cache set, requests are answered from that cache only.
 */
package com.uservoice.uservoicesdk.rest;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.uservoice.uservoicesdk.credentials.Credentials;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

public class SignedOkClient implements Client {
    private static final long CACHE_SIZE = 10L * 1024 * 1024;

    private final OkHttpClient mHttpClient = new OkHttpClient();
    private final OkClient mClient = new OkClient(mHttpClient);
    private final RetrofitHttpOAuthConsumer mConsumer;
    private boolean mForceCache;

    public SignedOkClient() {
        this(null);
    }

    public SignedOkClient(RetrofitHttpOAuthConsumer consumer) {
        mConsumer = consumer;
    }

    public void setForceCache(boolean forceCache) {
        mForceCache = forceCache;
    }

    public void setTokenWithSecret(String token, String secret) {
        mConsumer.setTokenWithSecret(token, secret);
    }

    /** The cache lies in the cache folder of the context that Credentials holds. */
    public void enableCache() {
        if (Credentials.isInitialized()) {
            mHttpClient.setCache(new Cache(new File(Credentials.getContext().getCacheDir(), "uservoice-http"), CACHE_SIZE));
        }
    }

    @Override
    public Response execute(Request request) throws IOException {
        final List<Header> headers = new ArrayList<>(request.getHeaders());
        if (mForceCache) {
            headers.add(new Header("Cache-Control", "only-if-cached, max-stale=" + Integer.MAX_VALUE));
        }
        Request out = new Request(request.getMethod(), request.getUrl(), headers, request.getBody());
        if (mConsumer != null) {
            out = mConsumer.signed(out);
        }
        return mClient.execute(out);
    }
}
