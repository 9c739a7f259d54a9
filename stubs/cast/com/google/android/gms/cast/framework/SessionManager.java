// Stand-in for the Google Cast framework (com.google.android.gms.cast.framework.SessionManager): there is no
// session unless a test starts one on a device with startStandInSession; listeners are told on the main looper.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<SessionManagerListener<CastSession>> mListeners = new CopyOnWriteArrayList<>();
    private CastSession mCurrentSession;

    SessionManager() {}

    public CastSession getCurrentCastSession() {
        return mCurrentSession;
    }

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener != null && sessionClass.isAssignableFrom(CastSession.class) && !mListeners.contains(listener)) {
            mListeners.add((SessionManagerListener<CastSession>) listener);
        }
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        mListeners.remove(listener);
    }

    /** Stand-in, for tests: the user picks the device; a session starts on it. */
    public void startStandInSession(CastDevice device) {
        CastSession session = new CastSession(UUID.randomUUID().toString(), device);
        mCurrentSession = session;
        mHandler.post(() -> {
            for (SessionManagerListener<CastSession> l : mListeners) {
                l.onSessionStarting(session);
            }
            for (SessionManagerListener<CastSession> l : mListeners) {
                l.onSessionStarted(session, session.getSessionId());
            }
        });
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = mCurrentSession;
        if (session == null) {
            return;
        }
        mCurrentSession = null;
        mHandler.post(() -> {
            for (SessionManagerListener<CastSession> l : mListeners) {
                l.onSessionEnding(session);
            }
            if (stopCasting && session.getRemoteMediaClient() != null) {
                session.getRemoteMediaClient().stop();
            }
            session.end();
            for (SessionManagerListener<CastSession> l : mListeners) {
                l.onSessionEnded(session, 0);
            }
        });
    }
}
