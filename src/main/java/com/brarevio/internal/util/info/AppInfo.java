/*
 * Reads the host app's package name, label and version name through the platform package manager,
 * and keeps a random per-install identifier in the shared settings. The constructor looks up the
 * package and application info once. If a lookup throws, the stack trace is printed and the fields
 * keep whatever was set before the failure, so the label and version getters rely on that lookup
 * having succeeded.
 */
package com.brarevio.internal.util.info;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.brarevio.internal.core.SPXContext;

import java.util.UUID;

public class AppInfo {

    /**
     * Settings key for the generated identifier; changing it makes every install generate a new
     * identifier.
     */
    private static final String UID_KEY = "app_info.uid";

    private SPXContext _context;
    private String _packageName;
    private ApplicationInfo _appInfo;
    private PackageInfo _pkgInfo;

    public AppInfo(final SPXContext context) {
        _context = context;
        _packageName = "";

        try {
            final PackageManager packageManager = _context.getAppContext().getPackageManager();
            _packageName = _context.getAppContext().getPackageName();
            _appInfo = packageManager.getApplicationInfo(_packageName, 0);
            _pkgInfo = packageManager.getPackageInfo(_packageName, 0);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public String getUid() {
        // The first call creates a random UUID and writes it with apply(), which persists
        // asynchronously. Later calls read the same value back, so it stays stable until the
        // settings are cleared.
        String uid = _context.getSettings().getString(UID_KEY, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = _context.getSettings().edit();
            editor.putString(UID_KEY, uid);
            editor.apply();
        }
        return uid;
    }

    public String getPkgName() {
        return _packageName;
    }

    public String getAppName() {
        return _context.getAppContext().getPackageManager().
                getApplicationLabel(_appInfo).toString();
    }

    public String getAppVersionName() {
        return _pkgInfo.versionName;
    }

    @Override
    public String toString() {
        return "AppInfo: \n" +
                "          appPkg: " + getPkgName() + "\n" +
                "         appName: " + getAppName() + "\n" +
                "  appVersionName: " + getAppVersionName() + "\n";
    }
}
