/*
 * Sends HTTP requests on a background thread through HttpURLConnection and hands each result to a
 * response handler through AsyncManager.runOnUI. The public GET, PUT, DELETE and POST variants
 * fill in defaults, copy and extend headers, and encode the body. They then funnel into the
 * seven-argument execute. That method builds a Runnable for AsyncManager.runInBackground which
 * opens the connection, applies timeouts, method, headers and body in that order, and reads
 * status, headers, length and body stream. It then logs the exchange and posts a success or
 * failure callback. The class holds only constants, so requests share no mutable state.
 */
package tv.belsario.utils.Async;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONObject;

import tv.belsario.utils.Logger;

public class HttpUrlConnectionHttpClient  implements IHttpClient {
    private static final String LOG_TAG = "HttpUrlConnectionHttpClient";

    /**
     * Milliseconds, as HttpURLConnection expects; every execute overload ends up using this 5
     * second connect timeout.
     */
    @VisibleForTesting
    static final int DEFAULT_CONNECTION_TIMEOUT = 5000;
    /**
     * Read timeout for get, so a GET may wait up to 40 seconds for data before failing.
     */
    @VisibleForTesting
    static final int LONG_READ_TIMEOUT = 40000;
    /**
     * Read timeout for getFast; a server that stalls longer than 5 seconds makes the request fail
     * with a timeout exception.
     */
    @VisibleForTesting
    static final int SHORT_READ_TIMEOUT = 5000;

    /**
     * Method names are passed to HttpURLConnection.setRequestMethod unchanged; only POST also
     * switches on output in setRequestMethod.
     */
    @VisibleForTesting
    static final String POST    = "POST";
    @VisibleForTesting
    static final String PUT     = "PUT";
    @VisibleForTesting
    static final String GET     = "GET";
    @VisibleForTesting
    static final String DELETE  = "DELETE";
    @VisibleForTesting
    static final String TRACE   = "TRACE";
    @VisibleForTesting
    static final String HEAD    = "HEAD";
    @VisibleForTesting
    static final String OPTIONS = "OPTIONS";

    // --------------------------------------------------------------------------------------------
    // IHttpClient - GET
    // --------------------------------------------------------------------------------------------

    @Override
    public Future<?> get(@NonNull String url, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Null headers are allowed all the way down, because setRequestHeaders skips a null map.
        return get(url, null, asyncHttpResponseHandler);
    }

    @Override
    public Future<?> get(@NonNull String url, @Nullable Map<String, String> headers, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        // GET never carries a body, so setRequestBody writes nothing and the connection is opened
        // by getResponseCode.
        return execute(url, GET, headers, null, asyncHttpResponseHandler, LONG_READ_TIMEOUT);
    }

    @Override
    public Future<?> getFast(@NonNull String url, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        return getFast(url, null, asyncHttpResponseHandler);
    }

    @Override
    public Future<?> getFast(@NonNull String url, @Nullable Map<String, String> headers, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Same request as get but with the short read timeout, for calls that should fail fast.
        return execute(url, GET, headers, null, asyncHttpResponseHandler, SHORT_READ_TIMEOUT);
    }


    // --------------------------------------------------------------------------------------------
    // IHttpClient - PUT
    // --------------------------------------------------------------------------------------------

    @Override
    public Future<?> put(@NonNull String url, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        return put(url, null, asyncHttpResponseHandler);
    }

    @Override
    public Future<?> put(@NonNull String url, @Nullable Map<String, String> headers, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Goes through the overload with read timeout 0, which HttpURLConnection treats as waiting
        // indefinitely for data; no body is sent.
        return execute(url, PUT, headers, null, asyncHttpResponseHandler);
    }


    // --------------------------------------------------------------------------------------------
    // IHttpClient - DELETE
    // --------------------------------------------------------------------------------------------

    @Override
    public Future<?> delete(@NonNull String url, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        return delete(url, null, asyncHttpResponseHandler);
    }

    @Override
    public Future<?> delete(@NonNull String url, @Nullable Map<String, String> headers, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Like put, a DELETE here has no body and no read timeout.
        return execute(url, DELETE, headers, null, asyncHttpResponseHandler);
    }


    // --------------------------------------------------------------------------------------------
    // IHttpClient - POST
    // --------------------------------------------------------------------------------------------

    @Override
    public Future<?> post(@NonNull String url, @Nullable Map<String, String> params, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        return post(url, null, params, asyncHttpResponseHandler);
    }

    @Override
    public Future<?> post(@NonNull String url, @Nullable Map<String, String> headers, @Nullable Map<String, String> params, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Copying the caller's map keeps the Accept and Content-Type puts below from changing it;
        // a caller's own Accept or Content-Type is overwritten.
        headers = headers != null ? new HashMap<>(headers) : new HashMap<String, String>();
        headers.put("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // Form-encodes the params as a query string, for example {q="a b"} becomes "q=a%20b"; a
        // null map gives a null body.
        String requestBody = encodeRequestBody(params);
        return execute(url, POST, headers, requestBody, asyncHttpResponseHandler);
    }

    @Override
    public Future<?> postText(@NonNull String url, @Nullable Map<String, String> params, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        return postText(url, null, params, asyncHttpResponseHandler);
    }

    @Override
    public Future<?> postText(@NonNull String url, @Nullable Map<String, String> headers, @Nullable Map<String, String> params, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        headers = headers != null ? new HashMap<>(headers) : new HashMap<String, String>();
        // Same form encoding as post, but labelled text/plain and without the Accept header that
        // post adds.
        headers.put("Content-Type", "text/plain");
        String requestBody = encodeRequestBody(params);
        return execute(url, POST, headers, requestBody, asyncHttpResponseHandler);
    }

    @Override
    public Future<?> postJSON(@NonNull String url, @Nullable JSONObject jsonObject, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        return postJSON(url, null, jsonObject, asyncHttpResponseHandler);
    }

    @Override
    public Future<?> postJSON(@NonNull String url, @Nullable Map<String, String> headers, @Nullable JSONObject jsonObject, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        headers = headers != null ? new HashMap<>(headers) : new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        // JSONObject.toString gives compact JSON; a null object gives a null body, so nothing is
        // written.
        String requestBody = encodeRequestBody(jsonObject);
        return execute(url, POST, headers, requestBody, asyncHttpResponseHandler);
    }

    @Override
    public Future<?> postXML(@NonNull String url, @Nullable String xmlString, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        return postXML(url, null, xmlString, asyncHttpResponseHandler);
    }

    @Override
    public Future<?> postXML(@NonNull String url, @Nullable Map<String, String> headers, @Nullable String xmlString, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        headers = headers != null ? new HashMap<>(headers) : new HashMap<String, String>();
        headers.put("Content-Type", "text/xml");
        // The XML string is sent as is, encoded to UTF-8 bytes in setRequestBody.
        return execute(url, POST, headers, xmlString, asyncHttpResponseHandler);
    }


    // --------------------------------------------------------------------------------------------
    // Internals
    // --------------------------------------------------------------------------------------------

    /** Executes an HTTP request using HttpUrlConnection, with no read timeout. */
    @NonNull
    private Future<?> execute(@NonNull String requestUrl, @NonNull String requestHttpMethod, @Nullable Map<String, String> requestHeaders, @Nullable String requestBody, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        // Read timeout 0 means no limit; put, delete and every POST variant use this path.
        return execute(requestUrl, requestHttpMethod, requestHeaders, requestBody, asyncHttpResponseHandler, 0, DEFAULT_CONNECTION_TIMEOUT);
    }

    /** Executes an HTTP request using HttpUrlConnection. */
    @NonNull
    private Future<?> execute(@NonNull String requestUrl, @NonNull String requestHttpMethod, @Nullable Map<String, String> requestHeaders, @Nullable String requestBody, @Nullable IAsyncHttpResponseHandler asyncHttpResponseHandler, int readTimeout) {
        return execute(requestUrl, requestHttpMethod, requestHeaders, requestBody, asyncHttpResponseHandler, readTimeout, DEFAULT_CONNECTION_TIMEOUT);
    }

    /** Executes an HTTP request using HttpUrlConnection. */
    @NonNull
    @VisibleForTesting
    Future<?> execute(@NonNull final String requestUrl, @NonNull final String requestHttpMethod, @Nullable final Map<String, String> requestHeaders, @Nullable final String requestBody, @Nullable final IAsyncHttpResponseHandler asyncHttpResponseHandler, final int readTimeout, final int connectionTimeout) {
        // All network work and error capture happen inside this Runnable, so the caller returns at
        // once with only the Future.
        Runnable httpRunnable = new Runnable() {
            @Override
            public void run() {
                // response
                int code = -1;
                // These defaults remain if a step throws, for example a failed connect leaves code
                // at -1 and headers null when logged and reported.
                Header[] headers = null;
                int returnContentLength = -1;
                byte[] responseBody = null;
                Exception e = null;

                // Catches anything thrown by URL parsing, connecting, I/O or the handler's
                // processResponseBody, so logging and handleResponse always run.
                try {

                    // send the request
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(requestUrl).openConnection();
                    // Timeouts, method and headers must be set before setRequestBody, because
                    // getOutputStream connects and later setters then fail.
                    httpUrlConnection.setConnectTimeout(connectionTimeout);
                    httpUrlConnection.setReadTimeout(readTimeout);
                    setRequestMethod(httpUrlConnection, requestHttpMethod);
                    setRequestHeaders(httpUrlConnection, requestHeaders);
                    setRequestBody(httpUrlConnection, requestBody);

                    // process the response
                    code = httpUrlConnection.getResponseCode();
                    headers = getResponseHeaders(httpUrlConnection);
                    // HttpURLConnection reports -1 when the length is unknown, such as a chunked
                    // response; that value is passed to the handler.
                    returnContentLength = httpUrlConnection.getContentLength();
                    InputStream bodyStream = getResponseBodyStream(httpUrlConnection);
                    // Without a handler the stream is never read and responseBody stays null.
                    if (asyncHttpResponseHandler != null) {
                        // The handler decides how the stream becomes bytes; for an error response
                        // with no body the error stream may be null.
                        responseBody = asyncHttpResponseHandler.processResponseBody(bodyStream, returnContentLength);
                    }

                } catch (Exception ex) {
                    e = ex;
                }

                // log information about this request
                logRequest(requestUrl, requestHttpMethod, requestHeaders, requestBody, code, headers, returnContentLength, responseBody, e);

                // handle the response
                handleResponse(code, headers, responseBody, e, asyncHttpResponseHandler);
            }
        };

        return AsyncManager.runInBackground(httpRunnable);
    }

    private void setRequestMethod(@NonNull HttpURLConnection httpUrlConnection, @NonNull String httpMethod) throws ProtocolException {
        httpUrlConnection.setRequestMethod(httpMethod);
        // Output must be enabled before getOutputStream can be used to write the POST body.
        if (POST.equals(httpMethod)) {
            httpUrlConnection.setDoOutput(true);
        }
    }

    private void setRequestHeaders(@NonNull HttpURLConnection httpUrlConnection, @Nullable Map<String, String> requestHeaders) {
        if (requestHeaders != null) {
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                // setRequestProperty replaces any earlier value for the same key, so each map
                // entry yields one header value.
                httpUrlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    @Nullable
    private String encodeRequestBody(@Nullable Map<String, String> requestParams) {
        Uri data = null;
        if (requestParams != null) {
            Uri.Builder uriBuilder = new Uri.Builder();
            for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            data = uriBuilder.build();
        }
        return data != null ? data.getEncodedQuery() : null;
    }

    @Nullable
    private String encodeRequestBody(@Nullable JSONObject requestJsonObject) {
        return requestJsonObject != null ? requestJsonObject.toString() : null;
    }

    private void setRequestBody(@NonNull HttpURLConnection httpUrlConnection, @Nullable String requestBody) throws IOException {
        if (requestBody != null) {
            // Writes the whole body as UTF-8, then closes the stream to finish it.
            byte[] bytes = requestBody.getBytes("UTF-8");
            OutputStream os = httpUrlConnection.getOutputStream();
            os.write(bytes);
            os.close();
        }
    }

    @Nullable
    private Header[] getResponseHeaders(@NonNull HttpURLConnection httpUrlConnection) {
        List<Header> responseHeaders = null;

        // create a convenience list wrapper to work within
        Map<String, List<String>> headerFields = httpUrlConnection.getHeaderFields();
        if (headerFields != null) {
            responseHeaders = new ArrayList<>();
        }

        // iterate over the headers, adding to the wrapper (NOTE header "keys" may be null)
        if (headerFields != null) {
            for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                // Skipping the null key keeps the status line out, so only named headers reach the
                // handler.
                if (entry != null && entry.getKey() != null) {
                    Header header = new Header(entry.getKey(), entry.getValue());
                    responseHeaders.add(header);
                }
            }
        }

        // The result is null only when getHeaderFields returned null; otherwise it may be an empty
        // array.
        return responseHeaders != null ? responseHeaders.toArray(new Header[responseHeaders.size()]) : null;
    }

    private InputStream getResponseBodyStream(@NonNull HttpURLConnection httpUrlConnection) throws IOException {
        // Codes below 300 are read from the input stream. From 300 up the error stream is used,
        // since getInputStream throws for 4xx and 5xx codes.
        return httpUrlConnection.getResponseCode() < 300 ? httpUrlConnection.getInputStream() : httpUrlConnection.getErrorStream();
    }

    private void handleResponse(final int responseCode, @Nullable final Header[] responseHeaders, @Nullable final byte[] responseBody, @Nullable final Throwable exception, @Nullable final IAsyncHttpResponseHandler asyncHttpResponseHandler) {
        Runnable httpResponseHandlerRunnable = new Runnable() {
            @Override
            public void run() {

                if (asyncHttpResponseHandler != null) {
                    // A caught exception or any code of 300 or more goes to failure, with whatever
                    // code, headers and body were gathered before it.
                    if (exception == null && responseCode < 300) {
                        asyncHttpResponseHandler.sendSuccessMessage(responseCode, responseHeaders, responseBody);
                    }else {
                        asyncHttpResponseHandler.sendFailureMessage(responseCode, responseHeaders, responseBody, exception);
                    }
                }

            }
        };
        // The callback is posted only after logRequest has run on the background thread.
        AsyncManager.runOnUI(httpResponseHandlerRunnable);
    }


    // --------------------------------------------------------------------------------------------
    // Logging
    // --------------------------------------------------------------------------------------------

    private void logRequest(@NonNull String requestUrl, @NonNull String requestHttpMethod, @Nullable Map<String, String> requestHeaders, @Nullable String requestBody, int responseCode, @Nullable Header[] responseHeaders, int responseLength, @Nullable byte[] responseBody, @Nullable Throwable exception) {
        String responseBodyAsString = null;
        try {
            // A null body makes this constructor throw; the catch leaves the string null, so the
            // log shows "null".
            responseBodyAsString = new String(responseBody, "UTF-8");
        } catch (Exception ignored) { /* not important if we fail to decode the response body */
        }

        // Only the message is logged, not the stack trace.
        String exceptionAsString = exception != null ? exception.getMessage() : null;

        List<Header> responseHeaderList = null;
        if (responseHeaders != null) {
            // Wrapping the array in a list makes string concatenation print each Header instead of
            // the array's identity string.
            responseHeaderList = new ArrayList<>(Arrays.asList(responseHeaders));
        }

        // One verbose entry per request holds the URL, request headers and body, status, response
        // headers, length, decoded body and exception message.
        Logger.v(LOG_TAG, "-----------------------------------------"
                        + "\nRequest URL:      " + requestUrl
                        + "\nRequest Method:   " + requestHttpMethod
                        + "\nRequest Headers:  " + requestHeaders
                        + "\nRequest Body:     " + requestBody
                        + "\nResponse Code:    " + responseCode
                        + "\nResponse Headers: " + responseHeaderList
                        + "\nResponse Length:  " + responseLength
                        + "\nResponse:         " + responseBodyAsString
                        + "\nException:        " + exceptionAsString + "\n"
        );
    }

}
