// Stand-in for Firebase messaging (com.google.firebase.messaging.RemoteMessage): a push message made from a
// Bundle: "gcm.notification.title" / "gcm.notification.body" give the notification, other string entries
// (except "google."/"gcm." keys and "from") are the data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    /** The notification part of a message. */
    public static final class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }

    private final Map<String, String> mData = new HashMap<>();
    private final Notification mNotification;
    private final String mFrom;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Keeps collapse_key and message_type as data, which Firebase leaves out.
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")) {
                mData.put(key, (String) value);
            }
        }
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        mNotification = title != null || body != null ? new Notification(title, body) : null;
        mFrom = bundle.getString("from");
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(mData);
    }

    public Notification getNotification() {
        return mNotification;
    }

    public String getFrom() {
        return mFrom;
    }

    @Override
    public String toString() {
        return "RemoteMessage(from=" + mFrom + ", data=" + mData + ")";
    }
}
