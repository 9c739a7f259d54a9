// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.AdError): why no ad was served.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {

    /** Error codes. */
    public enum AdErrorCode {
        /**
         * Only this one of the SDK's error codes exists here.
         */
        VAST_EMPTY_RESPONSE
    }

    private final AdErrorCode mErrorCode;

    public AdError(AdErrorCode errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public AdErrorCode getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return "AdError [" + mErrorCode + "]: " + getMessage();
    }
}
