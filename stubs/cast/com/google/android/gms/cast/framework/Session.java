// Stand-in for the Google Cast framework (com.google.android.gms.cast.framework.Session): a cast session.
package com.google.android.gms.cast.framework;

public abstract class Session {

    private final String mSessionId;

    protected Session(String sessionId) {
        mSessionId = sessionId;
    }

    public String getSessionId() {
        return mSessionId;
    }
}
