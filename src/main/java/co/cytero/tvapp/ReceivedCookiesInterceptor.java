package co.cytero.tvapp;

import co.cytero.tvapp.models.UserData;
import co.cytero.videoapp.CyteroApplication;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps the cookies a reply sets ("name=value", attributes dropped) in UserData, where
 * AddCookiesInterceptor reads them for the next requests. A cookie set again replaces the saved
 * one of the same name.
 */
public class ReceivedCookiesInterceptor implements Interceptor {
    public static final String KEY_SET_COOKIE = "Set-Cookie";

    @Override public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> setCookies = response.headers(KEY_SET_COOKIE);
        // A reply with no Set-Cookie header leaves UserData untouched.
        if (!setCookies.isEmpty()) {
            UserData userData = UserData.getInstance(CyteroApplication.getInstance());
            HashSet<String> cookies = new HashSet<>(userData.getCookies());
            for (String header : setCookies) {
                // Only the part before the first ';' is kept, so "a=1; Path=/" is saved as "a=1".
                String cookie = header.split(";", 2)[0].trim();
                String name = cookie.split("=", 2)[0];
                // Saved cookies with the same name are removed first, since the set compares whole
                // strings and would keep both "a=1" and "a=2".
                for (Iterator<String> it = cookies.iterator(); it.hasNext(); ) {
                    if (it.next().split("=", 2)[0].equals(name)) it.remove();
                }
                cookies.add(cookie);
            }
            userData.setCookies(cookies);
        }
        return response;
    }
}
