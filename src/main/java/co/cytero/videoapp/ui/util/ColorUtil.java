/*
 * Blends two ARGB colors channel by channel, and turns a color resource into a lowercase #rrggbb
 * hex string without alpha.
 */
package co.cytero.videoapp.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

public class ColorUtil {
    public static int interpolateColor(int startColor, int endColor, int percent) {
        int a = interpolate(Color.alpha(startColor), Color.alpha(endColor), percent);
        int r = interpolate(Color.red(startColor), Color.red(endColor), percent);
        int g = interpolate(Color.green(startColor), Color.green(endColor), percent);
        int b = interpolate(Color.blue(startColor), Color.blue(endColor), percent);
        return Color.argb(a, r, g, b);
    }

    private static int interpolate(int source, int target, int percent) {
        // Integer division truncates: blending 0 to 255 at 50 gives 255*50/100 = 127. Percent is
        // not clamped, so values outside 0 to 100 move past either color.
        int part = (target - source) * percent / 100;
        return source + part;
    }

    public static String resColorToString(Context context, int colorRes) {
        int color = ContextCompat.getColor(context, colorRes) & 0x00FFFFFF;
        // Pad to six digits so colors with a small red component stay valid
        return String.format("#%06x", color);
    }
}
