// Stand-in for Pushwoosh (com.pushwoosh.Pushwoosh): no push service; records the registration call.
package com.pushwoosh;

public final class Pushwoosh {

    private static final Pushwoosh INSTANCE = new Pushwoosh();

    private volatile boolean mRegistered;

    private Pushwoosh() {}

    public static Pushwoosh getInstance() {
        return INSTANCE;
    }

    public void registerForPushNotifications() {
        mRegistered = true;
    }

    /** Stand-in: whether registerForPushNotifications was called. */
    public boolean isRegistered() {
        return mRegistered;
    }
}
