/*
 * Checks which analytics events AnalyticsHelper sends for three plays by putting a recorder in
 * place of Analytics' static repository. Watched time is real wall time between resume and pause,
 * so the spans are slept out. Only time-watched and video-action calls are recorded, as strings in
 * call order, and the whole sequence is compared at the end.
 */
package co.cytero.core.util;

import static org.junit.Assert.assertEquals;

import co.cytero.common.analytics.IAnalyticsRepository;
import co.cytero.common.analytics.LiveChannelEventType;
import co.cytero.common.analytics.ShareType;
import co.cytero.common.analytics.VideoActionType;
import co.cytero.core.api.model.VideoItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The analytics thresholds: skip under 5 s of watching, 80 % of the length watched, end, and the watched seconds. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

    /**
     * Recorded calls in order, formatted so one list comparison checks both which events fired and
     * their order.
     */
    private final List<String> mCalls = new ArrayList<>();

    @Before
    public void recordRepositoryCalls() throws Exception {
        // Reflection swaps the static analyticsRepository of Analytics for the recorder below;
        // every other event is accepted and ignored.
        Field field = Analytics.class.getDeclaredField("analyticsRepository");
        field.setAccessible(true);
        field.set(null, new IAnalyticsRepository() {
            @Override public void sendLiveChannelEvent(String id, LiveChannelEventType type) { }
            @Override public void sendLiveChannelHistory(String id) { }
            @Override public void sendLiveChannelWatchDuration(String id, long duration) { }
            @Override public void sendPageView(String page) { }
            @Override public void sendShare(String channelId, String contentId, ShareType type, String videoUid) { }
            @Override public void sendTimeWatch(long sec, String videoUid, String channelId, Long progress, Long duration) {
                mCalls.add("time " + videoUid + " " + sec + " " + progress + "/" + duration);
            }
            @Override public void sendVideoAction(String videoUid, String channelId, VideoActionType type, Integer code, Long loadTime) {
                mCalls.add(type.getValue() + " " + videoUid);
            }
        });
        // Resets the helper's state, so nothing from an earlier play carries into this test.
        AnalyticsHelper.clear(true);
    }

    /**
     * Starts a play of the given uid, then for each span resumes, sleeps that many milliseconds
     * and pauses, so the helper accumulates that much watched time across the pauses.
     */
    private static void play(String uid, long... spansMs) {
        VideoItem video = new VideoItem();
        video.uid = uid;
        video.setVideoType("video");
        AnalyticsHelper.onInitPlayback();
        AnalyticsHelper.videoPlayingInitiated(null, video);
        for (long span : spansMs) {
            AnalyticsHelper.videoPlayingResumed();
            try {
                Thread.sleep(span);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            AnalyticsHelper.videoPlayingPaused();
        }
    }

    @Test
    public void skipEightyPercentEndAndWatchedSeconds() {
        play("v-skip", 100);
        // Only about 100 ms watched, under the 5 s threshold, so stopping records a skip and no
        // time event.
        AnalyticsHelper.videoPlayingStopped(100, 60_000, true);

        // 2.6 s + 2.6 s watched of 6.5 s is 80 %, counted over the pause
        play("v-80", 2_600, 2_600);
        // 5200 ms watched gives 5 whole seconds, and progress 6400 ms and length 6500 ms both
        // appear as 6, as the expected "time v-80 5 6/6" shows.
        AnalyticsHelper.videoPlayingStopped(6_400, 6_500, true);

        play("v-end", 100);
        AnalyticsHelper.videoPlayingCompleted(60_000, 60_000);

        // Each play starts with a load action; only the 80 % play also sends its watched seconds.
        assertEquals(Arrays.asList(
                "load v-skip", "skip v-skip",
                "load v-80", "eightyPercent v-80", "time v-80 5 6/6",
                "load v-end", "end v-end"), mCalls);
    }
}
