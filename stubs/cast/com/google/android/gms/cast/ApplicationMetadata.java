// Stand-in for Google Cast (com.google.android.gms.cast.ApplicationMetadata): the receiver application running
// on a stand-in device.
package com.google.android.gms.cast;

public final class ApplicationMetadata {

    private final String mApplicationId;
    private final String mName;

    ApplicationMetadata(String applicationId, String name) {
        mApplicationId = applicationId;
        mName = name;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "ApplicationMetadata(" + mApplicationId + ", " + mName + ")";
    }
}
