/*
 * Declares a contract for starting HTTP requests that each return a Future at once and accept an
 * optional response handler. Every verb comes as a pair of overloads, one of which adds a nullable
 * header map; only the URL is marked non-null.
 */
package tv.belsario.utils.Async;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONObject;

public interface IHttpClient {

     /**
      * The Future is unparameterised, so it hands callers no typed response, though per
      * java.util.concurrent it can be waited on or cancelled.
      */
     Future<?> get(@NonNull String url, @Nullable IAsyncHttpResponseHandler responseHandler);
     Future<?> get(@NonNull String url, @Nullable Map<String,String> headers, @Nullable IAsyncHttpResponseHandler responseHandler);

     /**
      * Takes exactly the same parameter lists as get.
      */
     Future<?> getFast(@NonNull String url, @Nullable IAsyncHttpResponseHandler responseHandler);
     Future<?> getFast(@NonNull String url, @Nullable Map<String,String> headers,@Nullable IAsyncHttpResponseHandler responseHandler);

     /**
      * post and postText take the body as a string map, while postXML and postJSON take a raw
      * string and a JSONObject.
      */
     Future<?> post(@NonNull String url, @Nullable Map<String, String> params, @Nullable IAsyncHttpResponseHandler responseHandler);
     Future<?> post(@NonNull String url, @Nullable Map<String,String> headers, @Nullable Map<String, String> params, @Nullable IAsyncHttpResponseHandler responseHandler);

     Future<?> postText(@NonNull String url, @Nullable Map<String, String> params, @Nullable IAsyncHttpResponseHandler responseHandler);
     Future<?> postText(@NonNull String url,@Nullable  Map<String,String> headers, @Nullable Map<String, String> params, @Nullable IAsyncHttpResponseHandler responseHandler);

     /**
      * The body may be null, as may the handler.
      */
     Future<?> postXML(@NonNull String url, @Nullable String xml, @Nullable IAsyncHttpResponseHandler handler);
     Future<?> postXML(@NonNull String url, @Nullable Map<String, String> headers, @Nullable String xml, @Nullable IAsyncHttpResponseHandler handler);

     Future<?> postJSON(@NonNull String url, @Nullable JSONObject json, @Nullable IAsyncHttpResponseHandler handler);
     Future<?> postJSON(@NonNull String url, @Nullable  Map<String, String> headers, @Nullable JSONObject json, @Nullable IAsyncHttpResponseHandler handler);

     /**
      * put has no body parameter, so request content can only travel in the URL or headers.
      */
     Future<?> put(@NonNull String url, @Nullable IAsyncHttpResponseHandler responseHandler);
     Future<?> put(@NonNull String url, @Nullable Map<String, String> headers, @Nullable IAsyncHttpResponseHandler responseHandler);

     /**
      * Like put, delete has no body parameter.
      */
     Future<?> delete(@NonNull String url, @Nullable IAsyncHttpResponseHandler responseHandler);
     Future<?> delete(@NonNull String url, @Nullable Map<String,String> headers, @Nullable IAsyncHttpResponseHandler responseHandler);
}
