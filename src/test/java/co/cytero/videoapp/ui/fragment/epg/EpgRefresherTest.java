/*
 * Tests EpgRefresher's time window and entry list directly, with isTimelineVisible forced true.
 * getStartTime must fall on the last half hour, and getTimes must list twelve half-hour marks.
 * modifyList must drop entries outside the window, clip those that overlap its edges and fill gaps
 * with Space entries. A worked layout of five entries and an empty list are traced against the
 * expected start and stop times.
 */
package co.cytero.videoapp.ui.fragment.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import co.cytero.core.api.model.LiveChannel;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Live TV's time maths: a six-hour window from the last half hour, programmes clipped to it and gaps filled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EpgRefresherTest {

    /**
     * One minute in milliseconds, the unit all the offsets below are built from.
     */
    private static final long MIN = 60_000L;

    /**
     * The refresher is built on the application context, with the visibility check always
     * answering true.
     */
    private final EpgRefresher refresher = new EpgRefresher(RuntimeEnvironment.getApplication()) {
        @Override
        protected boolean isTimelineVisible() {
            return true;
        }
    };

    private final LiveChannel channel = new LiveChannel();

    private LiveChannel.Entry entry(long start, long stop) {
        // Entry is an inner class, so it is created through a channel instance, and its times are
        // stored as DateTime strings.
        LiveChannel.Entry e = channel.new Entry();
        e.start = new DateTime(start).toString();
        e.stop = new DateTime(stop).toString();
        return e;
    }

    @Test
    public void windowStartsOnTheLastHalfHourAndHasTwelveHalfHours() {
        long start = refresher.getStartTime();
        assertEquals(0, new DateTime(start).getMinuteOfHour() % 30);
        assertEquals(0, new DateTime(start).getSecondOfMinute());
        // The start lies within the last 30 minutes, so it is the latest half-hour mark not after
        // now.
        assertTrue(System.currentTimeMillis() - start < 30 * MIN);
        ArrayList<Long> times = refresher.getTimes();
        assertEquals(12, times.size());
        // The marks are 30 minutes apart, so index 11 is 11 × 30 = 330 minutes after the start.
        assertEquals(start + 330 * MIN, (long) times.get(11));
    }

    @Test
    public void programmesAreClippedToTheWindowAndGapsBecomeSpaces() throws Exception {
        long s = refresher.getStartTime();
        // Window s..s+360. over ends before s and is dropped. first is clipped to s..s+30, and
        // s+30..s+60 becomes a Space. second stays, and s+90..s+300 becomes a Space. last is
        // clipped to s+300..s+360, and after starts past the end and is dropped.
        LiveChannel.Entry over = entry(s - 120 * MIN, s - 60 * MIN);
        LiveChannel.Entry first = entry(s - 60 * MIN, s + 30 * MIN);
        LiveChannel.Entry second = entry(s + 60 * MIN, s + 90 * MIN);
        LiveChannel.Entry last = entry(s + 300 * MIN, s + 420 * MIN);
        LiveChannel.Entry after = entry(s + 420 * MIN, s + 480 * MIN);

        ArrayList<LiveChannel.IntervalEntry> list = refresher.modifyList(new ArrayList<>(Arrays.asList(over, first, second, last, after)));

        long[][] expected = {{s, s + 30 * MIN}, {s + 30 * MIN, s + 60 * MIN}, {s + 60 * MIN, s + 90 * MIN},
                {s + 90 * MIN, s + 300 * MIN}, {s + 300 * MIN, s + 360 * MIN}};
        assertEquals(expected.length, list.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], list.get(i).getStartTime());
            assertEquals(expected[i][1], list.get(i).getStopTime());
        }
        // Clipped entries are the same objects with their times changed, not copies.
        assertSame(first, list.get(0));
        assertTrue(list.get(1) instanceof LiveChannel.Space);
        assertSame(last, list.get(4));
        // nothing on air: one space covers the window
        ArrayList<LiveChannel.IntervalEntry> empty = refresher.modifyList(new ArrayList<>());
        // The single Space ends at the window's end, 12 × 30 = 360 minutes after the start.
        assertEquals(s + 360 * MIN, empty.get(0).getStopTime());
    }
}
