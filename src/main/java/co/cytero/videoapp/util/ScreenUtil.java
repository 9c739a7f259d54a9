/*
 * Reads the default display's size through the window manager. Width and height each query the
 * display afresh, so after a rotation they follow the new orientation.
 */
package co.cytero.videoapp.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Size of the default display in pixels, in the current orientation.
 */
public class ScreenUtil {

    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getSize can leave out system decorations such as the navigation bar, so the result can
        // be smaller than the physical screen.
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }
}
