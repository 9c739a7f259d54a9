// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.AdEvent): an ad event, its type and listener.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public final class AdEvent {

    /** Event types. */
    public enum AdEventType {
        /**
         * Only these types exist here; IMA defines more, such as FIRST_QUARTILE and SKIPPED.
         */
        LOADED,
        STARTED,
        PAUSED,
        RESUMED,
        CLICKED,
        COMPLETED,
        AD_BREAK_ENDED,
        CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED,
        ALL_ADS_COMPLETED,
        LOG
    }

    /** Receives ad events. */
    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    private final AdEventType mType;
    private final Map<String, String> mAdData;

    AdEvent(AdEventType type, Map<String, String> adData) {
        mType = type;
        mAdData = adData;
    }

    public AdEventType getType() {
        return mType;
    }

    public Map<String, String> getAdData() {
        return mAdData;
    }

    @Override
    public String toString() {
        return "AdEvent[" + mType + "]";
    }
}
