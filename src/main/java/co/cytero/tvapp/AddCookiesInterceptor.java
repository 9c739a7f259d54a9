/*
 * Adds Cookie request headers to every outgoing OkHttp request. Cookie strings saved in UserData
 * are used when there are any; otherwise each cookie in the application's CookieManager store is
 * sent as name=value. Each cookie goes in its own Cookie header, and the request then continues
 * down the chain.
 */
package co.cytero.tvapp;

import android.util.Log;

import co.cytero.core.util.CoreLogTags;
import co.cytero.tvapp.models.UserData;
import co.cytero.videoapp.CyteroApplication;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.HashSet;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddCookiesInterceptor implements Interceptor {
    public static final String KEY_COOKIE = "Cookie";

    @Override public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        HashSet<String> preferences = UserData.getInstance(CyteroApplication.getInstance()).getCookies();
        // The cookie store is only a fallback: once any cookie is saved in UserData, store cookies
        // are not sent.
        if (!preferences.isEmpty()) {
            for (String cookie : preferences) {
                builder.addHeader(KEY_COOKIE, cookie);
                // Log only the cookie name, never its value
                Log.v(CoreLogTags.OK_HTTP, "Adding Header: " + cookie.split("=", 2)[0]);
            }
        } else {
            List<HttpCookie> cookies = CyteroApplication.getInstance().getCookieManager().getCookieStore().getCookies();
            for (HttpCookie cookie : cookies) {
                builder.addHeader(KEY_COOKIE, cookie.getName() + "=" + cookie.getValue());
                Log.v(CoreLogTags.OK_HTTP, "Adding Header from default cookies: " + cookie.getName());
            }
        }
        return chain.proceed(builder.build());
    }
}
