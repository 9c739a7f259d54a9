package com.valbedex.example;

import android.app.Activity;
import android.content.Intent;

import com.valbedex.arnage.AdActivity;
import com.valbedex.arnage.VideoActivity;
import com.valbedex.arnage.core.StickyView;

/**
 * Start of the web-view ad library: shows an ad of a zone from the ad server in AdActivity,
 * and plays a video ad in VideoActivity. Both answer through onActivityResult.
 */
public class ArnageExample {

    /** Config key of the ad server's host[:port] that arnage.js asks for the ad. */
    public static final String EXTRA_SERVER = "environment/server";

    public static void showAd(Activity activity, String adServerHost, String zoneId) {
        // adServerHost is a host or host:port, as EXTRA_SERVER expects.
        Intent intent = new Intent(activity, AdActivity.class)
                .putExtra(EXTRA_SERVER, adServerHost)
                .putExtra(StickyView.STICKY_EXTRA_ZONEID, zoneId);
        // The answer arrives in the caller's onActivityResult with this request code.
        activity.startActivityForResult(intent, AdActivity.STICKY_AD_REQUEST_CODE);
    }

    public static void playVideoAd(Activity activity, String videoUrl) {
        Intent intent = new Intent(activity, VideoActivity.class)
                .putExtra(StickyView.STICKY_EXTRA_VIDEOURL, videoUrl);
        // The answer arrives in onActivityResult with VideoActivity's request code.
        activity.startActivityForResult(intent, VideoActivity.STICKY_VIDEO_REQUEST_CODE);
    }
}
