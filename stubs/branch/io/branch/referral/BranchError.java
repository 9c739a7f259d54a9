// Stand-in for Branch (io.branch.referral.BranchError): an error Branch reports.
package io.branch.referral;

public class BranchError {

    private final String mMessage;
    private final int mErrorCode;

    public BranchError(String message, int errorCode) {
        mMessage = message;
        mErrorCode = errorCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
