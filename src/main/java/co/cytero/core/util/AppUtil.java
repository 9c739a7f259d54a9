/*
 * Reads facts about the app through a Context: the debuggable flag, the package name, manifest
 * meta-data, and string resources looked up by name at runtime. getMicrosite and getSource go
 * through getResourceString, which finds the id with getIdentifier in the app's own package.
 * getSource picks tv_source or api_source depending on DeviceUtils.isTV().
 */
package co.cytero.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import co.cytero.core.api.model.util.DeviceUtils;

public class AppUtil {

    public static boolean isDebuggable(Context context) {
        // FLAG_DEBUGGABLE mirrors the manifest's android:debuggable attribute.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getPackageName(Context context) {
        return context.getApplicationInfo().packageName;
    }

    public static String getMicrosite(Context context) {
        return getResourceString(context, "microsite");
    }

    public static String getSource(Context context) {
        if (DeviceUtils.isTV()) {
            return getResourceString(context, "tv_source");
        } else {
            return getResourceString(context, "api_source");
        }
    }

    /**
     * getIdentifier returns 0 when no resource matches the name and type.
     */
    public static int getResId(Context context, String resType, String resName) {
        String pkgName = getPackageName(context);
        return context.getResources().getIdentifier(resName, resType, pkgName);
    }

    private static int getResId(Context context, String resName) {
        String pkgName = getPackageName(context);
        return context.getResources().getIdentifier(resName, "string", pkgName);
    }

    public static String getResourceString(Context ctx, String name) {
        try {
            if (ctx != null) {
                // A missing name gives id 0, getString(0) throws, and the catch returns null. A
                // null context instead returns an empty string, so callers must handle both null
                // and empty.
                return ctx.getResources().getString(getResId(ctx, name));
            } else {
                DPLog.wtrace(CoreLogTags.API, Log.DEBUG, "Context is null");
                return "";
            }
        } catch (Exception e) {
            DPLog.e("Cannot get string resource named '%s'", name);
            return null;
        }
    }

    public static String getMetadata(Context context, String key) {
        try {
            PackageManager manager = context.getPackageManager();
            // GET_META_DATA is needed for metaData to be filled in at all.
            ApplicationInfo info = manager.getApplicationInfo(getPackageName(context), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            // metaData is null when the manifest declares none.
            return bundle != null ? bundle.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the method falls through to return null.
            DPLog.e(e);
        }
        return null;
    }
}
