/*
 * Formats EPG times in the default locale's short time style, the current time with an abbreviated
 * weekday in front.
 */
package co.cytero.videoapp.ui.fragment.epg;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TimesUtils {
    private static final SimpleDateFormat dayOfTheWeek = new SimpleDateFormat("EEE");

    public static String formatEpgTime(long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(time);
    }

    public static String formatEpgCurrentTime(long time) {
        return dayOfTheWeek.format(time) + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(time);
    }
}
