/*
 * Adds to every request the site and source query parameters given at construction, then passes
 * the request on down the chain.
 */
package co.cytero.core.api;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CyteroApiRequestInterceptor implements Interceptor {

    private final String mMicrosite;
    private final String mSource;

    public CyteroApiRequestInterceptor(String microsite, String source) {
        mMicrosite = microsite;
        mSource = source;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // addQueryParameter appends rather than replaces, so existing parameters stay, and a
        // request that already has __site ends up with two values.
        HttpUrl url = request.url().newBuilder()
                .addQueryParameter("__site", mMicrosite)
                .addQueryParameter("__source", mSource)
                .build();

        request = request.newBuilder().url(url).build();


        return chain.proceed(request);
    }
}
