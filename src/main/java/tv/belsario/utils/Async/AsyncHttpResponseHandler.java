/*
 * Meets the response handler contract by buffering the whole body into a byte array. Each success
 * or failure message goes straight to the subclass's abstract callbacks, with those bytes
 * attached.
 */
package tv.belsario.utils.Async;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Response handler that reads the whole body into bytes.
 */
public abstract class AsyncHttpResponseHandler implements IAsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    @Override
    public byte[] processResponseBody(InputStream body, int contentLength) throws IOException {
        if (body == null) {
            // With no body, the handler reports a null array rather than an empty one.
            return null;
        }
        try {
            // The buffer starts at the declared length when it is positive and at 1024 bytes
            // otherwise; it grows as needed, so a wrong length only costs copying.
            ByteArrayOutputStream out = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 1024);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = body.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed whether reading finishes or throws.
            body.close();
        }
    }

    @Override
    public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(statusCode, headers, responseBody);
    }

    @Override
    public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, responseBody, error);
    }
}
