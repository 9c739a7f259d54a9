package com.brarevio.v3;

import android.support.annotation.Nullable;

import com.brarevio.internal.vast.Ad;
import com.brarevio.internal.vast.Creative;
import com.brarevio.internal.vast.MediaFile;

import java.util.Map;
import java.util.Set;

/**
 * One loaded ad: its media file and tracking URLs, built from a parsed VAST ad
 */
public class SpotXAd
{
    public final String id;

    /**
     * Duration in seconds
     */
    public final double duration;

    /**
     * The first creative's media file, or null
     */
    @Nullable
    public final MediaFile mediaFile;

    public final Set<String> impressions;

    /**
     * Tracking URLs of the first creative by event name (see Creative)
     */
    @Nullable
    public final Map<String, Set<String>> trackingEvents;

    /**
     * Private: ads are only built through Friend.
     */
    private SpotXAd(Ad ad)
    {
        Creative creative = ad.getCreative();

        id = ad.id;
        duration = ad.duration;
        impressions = ad.impressions;
        // Without a creative, both trackingEvents and mediaFile are null, and so is mediaFile when
        // the creative has no media files.
        trackingEvents = creative == null ? null : creative.trackingEvents;
        // The map's first value in iteration order, so which file is chosen depends on the map's
        // ordering.
        mediaFile = creative == null || creative.mediaFiles.isEmpty() ? null
            : creative.mediaFiles.values().iterator().next();
    }

    /**
     * Gives the library's internal classes the means to build ads
     */
    public static Friend friend(Object caller)
    {
        // Only callers whose class name starts with com.brarevio.internal. get the Friend;
        // everyone else gets a SecurityException.
        if (!caller.getClass().getName().startsWith("com.brarevio.internal."))
        {
            throw new SecurityException("Not a friend: " + caller.getClass().getName());
        }
        return FRIEND;
    }

    /**
     * One shared instance; Friend holds no state.
     */
    private static final Friend FRIEND = new Friend();

    public static final class Friend
    {
        private Friend() {}

        public SpotXAd newSpotXAd(Ad ad)
        {
            return new SpotXAd(ad);
        }
    }
}
