package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class SystemUtils {
    public static final String GAME_CENTER_PACKAGE = "com.m4399.gamecenter";

    /**
     * 当 Activity 不为空且没有 finish 则为 true，否则为 false。
     *
     * @param activity Activity to check.
     * @return true，未 finish；否则为 false。
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * 指定包名的 APP 已安装则为 true。
     *
     * @param packageName Package name to check.
     * @return true，包已安装；否则为 false。
     */
    public static boolean isPackageInstalled(String packageName) {
        // A package counts as installed exactly when its ApplicationInfo can be looked up.
        return AppInfo.getApplicationInfo(packageName) != null;
    }

    /**
     * 游戏中心 APP 已安装则为 true。
     *
     * @return true，游戏中心已安装；否则为 false。
     */
    public static boolean isGameCenterInstalled() {
        return isPackageInstalled(GAME_CENTER_PACKAGE);
    }

    /**
     * 当前设备联网则为 true，否则为 false。
     *
     * @return true，网络已连接；否则为 false。
     */
    public static boolean isNetworkAvailable() {
        boolean available = false;
        // A null service is treated as no network.
        ConnectivityManager conn = (ConnectivityManager) SdkContext.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo ni = conn.getActiveNetworkInfo();
            available = (ni != null && ni.isConnected());
        }
        return available;
    }

    /**
     * 是否有指定的权限。
     *
     * @param permissions 要检查的权限列表
     * @return true，有相应的权限；否则为 false。
     */
    public static boolean hasPermissions(String... permissions) {
        // Below API 23 permissions are granted at install time, so the result is true without
        // checking. An empty permission list is also true.
        boolean hasPermission = true;
        if (isMarshmallowOrAbove()) {
            for (String p : permissions) {
                if (ActivityCompat.checkSelfPermission(SdkContext.getAppContext(), p)
                        == PackageManager.PERMISSION_DENIED) {
                    hasPermission = false;
                    break;
                }
            }
        }
        return hasPermission;
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
