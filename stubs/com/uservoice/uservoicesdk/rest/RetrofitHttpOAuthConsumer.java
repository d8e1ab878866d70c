/*
 * Stand-in for the UserVoice SDK's OAuth consumer for Retrofit requests. Signing is signpost's
 * (served); this adapts retrofit.client.Request to signpost's HttpRequest and back.
 */
package com.uservoice.uservoicesdk.rest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.AbstractOAuthConsumer;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.http.HttpRequest;
import retrofit.client.Header;
import retrofit.client.Request;

public class RetrofitHttpOAuthConsumer extends AbstractOAuthConsumer {

    public RetrofitHttpOAuthConsumer(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
    }

    @Override
    protected HttpRequest wrap(Object request) {
        return new RequestAdapter((Request) request);
    }

    /** The request with its OAuth Authorization header added. */
    Request signed(Request request) throws IOException {
        try {
            return (Request) sign(request).unwrap();
        } catch (OAuthException e) {
            throw new IOException(e);
        }
    }

    private static final class RequestAdapter implements HttpRequest {
        private final Request mRequest;
        private final List<Header> mHeaders;
        private String mUrl;

        RequestAdapter(Request request) {
            mRequest = request;
            mHeaders = new ArrayList<>(request.getHeaders());
            mUrl = request.getUrl();
        }

        @Override
        public String getMethod() {
            return mRequest.getMethod();
        }

        @Override
        public String getRequestUrl() {
            return mUrl;
        }

        @Override
        public void setRequestUrl(String url) {
            mUrl = url;
        }

        @Override
        public void setHeader(String name, String value) {
            for (int i = mHeaders.size() - 1; i >= 0; i--) {
                if (mHeaders.get(i).getName().equalsIgnoreCase(name)) {
                    mHeaders.remove(i);
                }
            }
            mHeaders.add(new Header(name, value));
        }

        @Override
        public String getHeader(String name) {
            for (Header header : mHeaders) {
                if (header.getName().equalsIgnoreCase(name)) {
                    return header.getValue();
                }
            }
            return null;
        }

        @Override
        public Map<String, String> getAllHeaders() {
            final Map<String, String> all = new HashMap<>();
            for (Header header : mHeaders) {
                all.put(header.getName(), header.getValue());
            }
            return all;
        }

        @Override
        public InputStream getMessagePayload() throws IOException {
            if (mRequest.getBody() == null) {
                return null;
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            mRequest.getBody().writeTo(out);
            return new ByteArrayInputStream(out.toByteArray());
        }

        @Override
        public String getContentType() {
            return mRequest.getBody() == null ? null : mRequest.getBody().mimeType();
        }

        @Override
        public Object unwrap() {
            return new Request(mRequest.getMethod(), mUrl, mHeaders, mRequest.getBody());
        }
    }
}
