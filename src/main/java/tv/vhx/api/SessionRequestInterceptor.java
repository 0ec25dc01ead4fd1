/*
 * Retrofit request interceptor whose intercept method leaves every request unchanged.
 */
package tv.vhx.api;

import retrofit.RequestInterceptor;

class SessionRequestInterceptor implements RequestInterceptor {

    @Override
    public void intercept(RequestFacade request) {
    }
}
