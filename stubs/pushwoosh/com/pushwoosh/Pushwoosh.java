// Stand-in for Pushwoosh (com.pushwoosh.Pushwoosh): no push service; registering does nothing.
package com.pushwoosh;

public final class Pushwoosh {

    private static final Pushwoosh INSTANCE = new Pushwoosh();

    private Pushwoosh() {}

    public static Pushwoosh getInstance() {
        return INSTANCE;
    }

    public void registerForPushNotifications() {
    }
}
