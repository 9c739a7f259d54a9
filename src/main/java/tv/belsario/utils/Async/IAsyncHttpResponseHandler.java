package tv.belsario.utils.Async;

import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the result of an {@link IHttpClient} request: the body is read on the request's
 * thread, the success or failure message is sent on the UI thread.
 */
public interface IAsyncHttpResponseHandler {

    /** Reads the response body; the stream may be null. */
    byte[] processResponseBody(InputStream body, int contentLength) throws IOException;

    void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody);

    /**
     * A failure can carry a status code, headers and a body along with the error.
     */
    void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
