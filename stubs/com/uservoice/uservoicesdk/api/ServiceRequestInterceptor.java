/*
 * Stand-in for the UserVoice SDK's request interceptor: every request asks for JSON, which is what
 * the Gson converter of ServiceGenerator reads.
 */
package com.uservoice.uservoicesdk.api;

import retrofit.RequestInterceptor;

class ServiceRequestInterceptor implements RequestInterceptor {
    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Accept", "application/json");
    }
}
