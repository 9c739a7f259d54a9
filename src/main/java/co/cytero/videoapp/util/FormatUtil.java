/*
 * Turns epoch milliseconds and durations into display text. It gives a localized medium date with
 * optional time from the system formats, clock-style and compact durations, and relative "time
 * ago" phrases from string and plural resources.
 */
package co.cytero.videoapp.util;

import android.content.res.Resources;

import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FormatUtil {
    public static String parseToDefaultDateFormat(final long createdAt, final boolean addTime) {
        final Date date = new Date(createdAt);
        final java.text.DateFormat dateFormaterDate = android.text.format.DateFormat
                .getMediumDateFormat(CyteroApplication.getInstance());
        final java.text.DateFormat dateFormaterTime = android.text.format.DateFormat.
                getTimeFormat(CyteroApplication.getInstance());
        String result = dateFormaterDate.format(date);
        result = addTime ? result + " at " + dateFormaterTime.format(date) : result;
        return result;
    }

    /**
     * Example: 3725 s gives hours 1, minutes 2, seconds 5, so "1:02:05"; 125 s gives "2:05".
     * Minutes are unpadded when no hours are shown.
     */
    public static String formatTimeInSec(final long totalUnsignedSeconds) {
        final long hours = totalUnsignedSeconds / 3600;
        final long minutes = (totalUnsignedSeconds % 3600) / 60;
        final long seconds = (totalUnsignedSeconds % 60);

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }

        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Examples: 3725 s gives "1h 2m" with seconds dropped; 754 s gives "12m"; 125 s gives "2m 5s";
     * 45 s gives "45s".
     */
    public static String formatSecondsToVideoInfoTime(final long totalUnsignedSeconds) {
        final long hours = totalUnsignedSeconds / 3600;
        final long minutes = (totalUnsignedSeconds % 3600) / 60;
        final long seconds = (totalUnsignedSeconds % 60);

        if (hours > 0) {
            return String.format("%dh %dm", hours, minutes);
        } else if (minutes >= 10) {
            return String.format("%dm", minutes);
        } else if (minutes > 0) {
            return String.format("%dm %ds", minutes, seconds);
        } else {
            return String.format("%ds", seconds);
        }
    }

    public static String formatTimeInMs(final long totalMs) {
        // The sub-second remainder is truncated: 1999 ms becomes 1 s, which is "0:01".
        return formatTimeInSec(totalMs / 1000);
    }

    public static String formatTimestampAsTimeAgo(final Resources resources, final long timestamp) {
        long deltaMs = System.currentTimeMillis() - timestamp;
        return formatTimeAgoForDelta(resources, deltaMs);
    }

    /**
     * Tries units from largest to smallest and returns at the first non-zero count. Each division
     * is long integer division, so Math.round gets an already truncated value. For example, 20
     * days gives years 0, months 0, weeks 2, so the weeks plural with 2. A future timestamp gives
     * a negative delta, so every count is at most zero and the result is just_now.
     */
    private static String formatTimeAgoForDelta(Resources resources, long deltaMs) {
        int value;

        value = Math.round(deltaMs / TimeUnit.DAYS.toMillis(365));
        if (value > 0) {
            if (value == 1) {
                return resources.getString(R.string.one_year_ago);
            } else {
                return resources.getQuantityString(R.plurals.years_ago, value, value);
            }
        }

        value = Math.round(deltaMs / TimeUnit.DAYS.toMillis(30));
        if (value > 0) {
            return resources.getQuantityString(R.plurals.months_ago, value, value);
        }

        value = Math.round(deltaMs / TimeUnit.DAYS.toMillis(7));
        if (value > 0) {
            return resources.getQuantityString(R.plurals.weeks_ago, value, value);
        }

        value = Math.round(deltaMs / TimeUnit.DAYS.toMillis(1));
        if (value > 0) {
            return resources.getQuantityString(R.plurals.days_ago, value, value);
        }

        value = Math.round(deltaMs / TimeUnit.HOURS.toMillis(1));
        if (value > 0) {
            return resources.getQuantityString(R.plurals.hours_ago, value, value);
        }

        value = Math.round(deltaMs / TimeUnit.MINUTES.toMillis(1));
        // Exactly 1 and exactly 30 minutes use their own strings; 31 minutes uses the plural.
        if (value > 0) {
            if (value == 1) {
                return resources.getString(R.string.one_minute_ago);
            } else if (value == 30) {
                return resources.getString(R.string.half_hour_ago);
            }
            return resources.getQuantityString(R.plurals.minutes_ago, value, value);
        }

        return resources.getString(R.string.just_now);
    }
}
