/*
 * Tracks wall-clock milliseconds, read through Calendar, since the first and the most recent
 * mark(). reset() zeroes both, so the next mark() starts a new first time.
 */
package tv.belsario.ui.support;

import java.util.Calendar;

public class ElapsedTimer {
    private long firstTime;
    private long lastTime;

    public void reset() {
        firstTime = 0;
        lastTime = 0;
    }

    public void mark() {// if mark as not been called before, always set first time
        lastTime = (Calendar.getInstance()).getTimeInMillis();
        if (firstTime == 0) firstTime = lastTime;
    }

    public int elapsedSinceFirst() {
        long now = (Calendar.getInstance()).getTimeInMillis();
        // A clock moved back before the mark yields 0, never a negative count.
        if (now > firstTime)
            return (int) Math.ceil(now - firstTime);
        else
            return 0;
    }

    public int elapsedSinceLast() {
        long now = (Calendar.getInstance()).getTimeInMillis();
        if (now > lastTime)
            return (int) Math.ceil(now - lastTime);
        else
            return 0;
    }

}
