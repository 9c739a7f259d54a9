/*
 * Builds the network clients and JSON parsers used to reach the backend. createElasticSearchApi
 * puts a Gson with the UTC date adapter and the search-response deserializers together with an
 * OkHttp client. That client logs full bodies and answers auth challenges with basic credentials,
 * and the method returns a Retrofit implementation of ElasticSearchApi. createGson builds the
 * general parser, with custom deserializers for ads, menus, playlists, series, subscriptions and
 * video sources. Both use utcDateAdapter for Date fields.
 */
package co.cytero.core.api;

import android.content.Context;

import co.cytero.core.api.model.AdsConfig;
import co.cytero.core.api.model.AdsSource;
import co.cytero.core.api.model.LeftMenu;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.core.api.model.PlaylistItem;
import co.cytero.core.api.model.SeriesVideoItem;
import co.cytero.core.api.model.Subscription;
import co.cytero.core.api.model.VideoSource;
import co.cytero.core.api.model.response.SearchSeriesResponse;
import co.cytero.core.api.model.response.SearchVideosResponse;
import co.cytero.core.api.model.serializer.AdsConfigDeserializer;
import co.cytero.core.api.model.serializer.AdsSourceDeserializer;
import co.cytero.core.api.model.serializer.LeftMenuDeserializer;
import co.cytero.core.api.model.serializer.LeftMenuItemDeserializer;
import co.cytero.core.api.model.serializer.PlaylistItemDeserializer;
import co.cytero.core.api.model.serializer.SearchSeriesDeserializer;
import co.cytero.core.api.model.serializer.SearchVideosDeserializer;
import co.cytero.core.api.model.serializer.SeriesVideoItemDeserializer;
import co.cytero.core.api.model.serializer.SubscriptionDeserializer;
import co.cytero.core.api.model.serializer.SubscriptionsArrayDeserializer;
import co.cytero.core.api.model.serializer.VideoSourceDeserializer;
import co.cytero.core.api.model.util.DeviceUtils;
import co.cytero.core.util.AppUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {
    public static final ElasticSearchApi createElasticSearchApi(Context context) {

        // Endpoint and credentials are looked up by resource name on each call, so every call
        // builds a new client from the current resources.
        String baseUrl = AppUtil.getResourceString(context, "elastic_endpoint");
        final String user = AppUtil.getResourceString(context, "elastic_user");
        final String pass = AppUtil.getResourceString(context, "elastic_pass");

        Gson GSON = new GsonBuilder()
                .registerTypeAdapter(Date.class, utcDateAdapter())
                .registerTypeAdapter(SearchVideosResponse.class, new SearchVideosDeserializer())
                .registerTypeAdapter(SearchSeriesResponse.class, new SearchSeriesDeserializer())
                .create();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs headers and the full request and response bodies of every call made
        // through this client.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .authenticator(new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response) throws IOException {

                        String credential = Credentials.basic(user, pass);
                        return response.request().newBuilder()
                                .header("Authorization", credential)
                                .build();
                    }
                })
                .build();

        // Building the rest adapter
        Retrofit restAdapter = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .client(httpClient)
                .build();

        // Retrofit builds the implementation from ElasticSearchApi's annotations, and responses
        // are converted with the Gson above, so search results pass through the two search
        // deserializers.
        return restAdapter.create(ElasticSearchApi.class);
    }

    public static final Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The device type is decided once per parser and passed to the ads-source deserializer; a
        // new Gson must be built to pick up a different value.
        String deviceType = DeviceUtils.isTV() ? "androidtv" : "android";
        gsonBuilder.registerTypeAdapter(AdsSource.class, new AdsSourceDeserializer(deviceType));
        gsonBuilder.registerTypeAdapter(AdsConfig.class, new AdsConfigDeserializer());
        gsonBuilder.registerTypeAdapter(Date.class, utcDateAdapter());
        gsonBuilder.registerTypeAdapter(VideoSource.class, new VideoSourceDeserializer());
        gsonBuilder.registerTypeAdapter(LeftMenu.class, new LeftMenuDeserializer());
        gsonBuilder.registerTypeAdapter(LeftMenuItem.class, new LeftMenuItemDeserializer());
        gsonBuilder.registerTypeAdapter(PlaylistItem.class, new PlaylistItemDeserializer());
        gsonBuilder.registerTypeAdapter(SeriesVideoItem.class, new SeriesVideoItemDeserializer());
        gsonBuilder.registerTypeAdapter(Subscription.class, new SubscriptionDeserializer());
        // Registered for the array type itself, so it replaces Gson's default array handling,
        // which would otherwise decode each element with the Subscription deserializer.
        gsonBuilder.registerTypeAdapter(Subscription[].class, new SubscriptionsArrayDeserializer());

        return gsonBuilder.create();
    }

    public static TypeAdapter<Date> utcDateAdapter() {
        // The Z in the pattern is a quoted literal; times are read as UTC only because of the time
        // zone set on the next line.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // nullSafe wraps this adapter so a JSON null reads as a null Date and a null Date is
        // written as JSON null, without reaching format or parse.
        return new TypeAdapter<Date>() {
            @Override
            public void write(JsonWriter out, Date value) throws IOException {
                // SimpleDateFormat is not thread-safe, and this single instance serves every read
                // and write through the adapter, so each use locks it.
                synchronized (format) {
                    out.value(format.format(value));
                }
            }

            @Override
            public Date read(JsonReader in) throws IOException {
                String value = in.nextString();
                synchronized (format) {
                    try {
                        return format.parse(value);
                    } catch (ParseException e) {
                        // Parse failures come out as a JsonSyntaxException carrying the text that
                        // failed, so Gson callers see an ordinary JSON error instead of a checked
                        // ParseException.
                        throw new JsonSyntaxException(value, e);
                    }
                }
            }
        }.nullSafe();
    }
}
