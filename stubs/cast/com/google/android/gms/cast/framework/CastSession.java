// Stand-in for the Google Cast framework (com.google.android.gms.cast.framework.CastSession): a session with a
// stand-in device and its media client.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {

    private final CastDevice mCastDevice;
    private RemoteMediaClient mRemoteMediaClient;

    CastSession(String sessionId, CastDevice castDevice) {
        super(sessionId);
        mCastDevice = castDevice;
        mRemoteMediaClient = new RemoteMediaClient();
    }

    public CastDevice getCastDevice() {
        return mCastDevice;
    }

    /** Null once the session has ended. */
    public RemoteMediaClient getRemoteMediaClient() {
        return mRemoteMediaClient;
    }

    void end() {
        mRemoteMediaClient = null;
    }
}
