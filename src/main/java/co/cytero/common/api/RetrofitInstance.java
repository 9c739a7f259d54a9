/*
 * Builds one shared Retrofit client on first use and hands the same object back on every later
 * call. The client joins Gson parsing, an OkHttp chain of cookie, request and logging
 * interceptors, and RxJava 2 call adapters that run calls on a fixed thread pool. Application
 * context, debug flag, microsite, source and base URL all come from
 * CyteroApplication.getInstance(), so the application instance must exist before the first call.
 */
package co.cytero.common.api;

import co.cytero.core.api.ApiFactory;
import co.cytero.core.api.CyteroApiRequestInterceptor;
import co.cytero.core.util.AppUtil;
import co.cytero.tvapp.AddCookiesInterceptor;
import co.cytero.tvapp.ReceivedCookiesInterceptor;
import co.cytero.videoapp.CyteroApplication;

import com.google.gson.Gson;
import com.zinio.zinio.R;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitInstance {
    /**
     * Holds the client built on the first call to getRetrofitInstance(); it stays null until then.
     */
    private static Retrofit retrofit;

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            Gson gson = ApiFactory.createGson();

            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

            // Debuggable builds log full request and response bodies; other builds log nothing.
            if (AppUtil.isDebuggable(CyteroApplication.getInstance())) {
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else {
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            }

            OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();

            // OkHttp runs application interceptors in the order they are added. The logging
            // interceptor goes last, so it records each request after the cookie and request
            // interceptors have changed it.
            httpClientBuilder.interceptors().add(new AddCookiesInterceptor());
            httpClientBuilder.interceptors().add(new ReceivedCookiesInterceptor());
            httpClientBuilder.interceptors().add(new CyteroApiRequestInterceptor(AppUtil.getMicrosite(CyteroApplication.getInstance()), AppUtil.getSource(CyteroApplication.getInstance())));
            httpClientBuilder.interceptors().add(httpLoggingInterceptor);

            retrofit = new Retrofit.Builder()
                    .baseUrl(CyteroApplication.getInstance().getString(R.string.endpoint))
                    .client(httpClientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.from(Executors.newFixedThreadPool(8))))
                    .build();
        }
        return retrofit;
    }
}
