package tv.belsario.utils;

import java.util.Locale;

public class StringUtils {

    /** At most the first n characters of s ("" for null). */
    public static String subString(String s, int n) {
        if (s == null) {
            return "";
        }
        // n must be at least 0; a negative n on a non-empty string makes substring throw.
        return s.length() > n ? s.substring(0, n) : s;
    }

    /** A time in ms as h:mm:ss, or m:ss under an hour. */
    public static String getDisplayTimeText(int timeMs) {
        // Negative times show as 0:00; e.g. 3725000 ms gives 1:02:05 and 65000 ms gives 1:05.
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
