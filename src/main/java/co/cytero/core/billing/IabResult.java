package co.cytero.core.billing;

/**
 * Outcome of an in-app billing call: a code (0 is success, negative codes are IabHelper's own)
 * and a message for logs.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The code is appended here, so getMessage and toString already include it; callers need
        // not add it again.
        mMessage = message + " (code " + response + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.RESULT_OK;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
