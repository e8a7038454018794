/*
 * Looks up package and application metadata through the PackageManager of the context held by
 * SdkContext, so a context must be set there before any call. Lookups by package name return null
 * and log a warning when the package is not found. getVersionCode turns that null, or any
 * exception, into -1.
 */
package app.device;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {

    public static long getVersionCode() {
        long versionCode = -1;
        try {
            PackageInfo info = getPackageInfo();
            if (info != null) {
                // versionCode is the int field of PackageInfo, widened to long; -1 remains the
                // marker for a failed lookup.
                versionCode = info.versionCode;
            }
        } catch (Exception e) {
            Logger.warn("Get app version failed: %s", e.getMessage());
        }
        return versionCode;
    }

    public static PackageInfo getPackageInfo() {
        String packageName = SdkContext.getAppContext().getPackageName();
        return getPackageInfo(packageName);
    }

    public static PackageInfo getPackageInfo(String packageName) {
        PackageManager pm = SdkContext.getAppContext().getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("Package '%s' not found, %s", packageName, e.getMessage());
        }
        return pkgInfo;
    }

    public static ApplicationInfo getApplicationInfo() {
        // Reads this app's own ApplicationInfo directly from the context, with no PackageManager
        // lookup and no not-found handling.
        return SdkContext.getAppContext().getApplicationInfo();
    }

    public static ApplicationInfo getApplicationInfo(String packageName) {
        ApplicationInfo appInfo = null;
        PackageManager pm = SdkContext.getAppContext().getPackageManager();
        try {
            // A null result here is how SystemUtils.isPackageInstalled decides that a package is
            // not installed.
            appInfo = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("Package '%s' not found, %s", packageName, e.getMessage());
        }
        return appInfo;
    }
}
