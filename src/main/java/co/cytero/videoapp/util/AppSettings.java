/*
 * Reads per-build settings from string and boolean resources, through either the application
 * singleton or the given context, and combines some with user preferences. The kids-restricted
 * flag turns off moments and the tutorial whatever their own resource flags say.
 */
package co.cytero.videoapp.util;

import android.content.Context;

import co.cytero.common.utils.Prefs;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;

public class AppSettings {
    public static String getMicrosite() {
        return CyteroApplication.getInstance().getString(R.string.microsite);
    }

    public static String getChromecastAppId(Context context) {
        return context.getString(R.string.chromecast_app_id);
    }

    public static boolean isFeaturedVideoInfoEnabled() {
        return CyteroApplication.getInstance().getResources().getBoolean(R.bool.featured_video_info_enabled);
    }

    public static boolean isVideoInfoEnabled() {
        return CyteroApplication.getInstance().getResources().getBoolean(R.bool.video_info_enabled);
    }

    public static boolean getShowChannelThumbnails(Context context) {
        return context.getResources().getBoolean(R.bool.show_channel_thumbnails);
    }

    public static String getWebAppURL(){
        return CyteroApplication.getInstance().getString(R.string.base_domain);
    }

    public static boolean isKidsRestrictedApplication(){
        return CyteroApplication.getInstance().getResources().getBoolean(R.bool.kids_restricted_application);
    }

    /**
     * True only if moments are allowed by the build and the user preference is on. The preference
     * defaults to true when never stored and is read only when moments are allowed.
     */
    public static boolean isMomentsEnabled() {
        return isMomentsAllowed()
            && Prefs.INSTANCE.defaultPrefs().getBoolean(Prefs.Keys.MomentsEnabled.toString(), true);
    }

    public static boolean isMomentsAllowed(){
        return CyteroApplication.getInstance().getResources().getBoolean(R.bool.moments_enabled)
            && !isKidsRestrictedApplication();
    }

    public static boolean isTutorialEnabled(){
        return CyteroApplication.getInstance().getResources().getBoolean(R.bool.tutorial_enabled)
            && !isKidsRestrictedApplication();
    }

    public static boolean isSwipeToNextVideoEnabled() {
        // Defaults to true when the user has stored no choice.
        return Prefs.INSTANCE.defaultPrefs().getBoolean(Prefs.Keys.SwipeToNextVideo.toString(), true);
    }
}
