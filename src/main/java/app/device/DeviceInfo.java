/*
 * Reports device facts: the screen size in pixels, a coarse network label, and the phone number
 * and subscriber ID read through TelephonyManager. Every lookup uses the context from SdkContext.
 * The two telephony values are cached in public static fields. A failed or unpermitted lookup
 * stores an empty string, which does not count as cached, so the next call tries again.
 */
package app.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

public class DeviceInfo {
    /**
     * Cached result of getSubscriberId. Null or empty means not yet found; because the field is
     * public, a non-empty value set from outside is returned as is.
     */
    public static String subscriberId;
    public static String phoneNumber;

    public static String getScreenSize() {
        DisplayMetrics dm = SdkContext.getAppContext().getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getNetworkType() {
        ConnectivityManager conn = (ConnectivityManager) SdkContext.getAppContext().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return "NO NETWORK";
        }
        NetworkInfo netInfo = conn.getActiveNetworkInfo();
        // An active network that reports unavailable is treated as no network before its type is
        // checked.
        if (netInfo == null || !netInfo.isAvailable()) {
            return "NO NETWORK";
        }
        // Wi-Fi is checked before mobile, so when both are connected or connecting the result is
        // WIFI.
        NetworkInfo wifiNet = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNet != null) {
            NetworkInfo.State state = wifiNet.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    return "WIFI";
                }
            }
        }

        NetworkInfo mobileNet = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNet != null) {
            NetworkInfo.State state = mobileNet.getState();
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                // Known subtypes map to a generation: the listed older technologies to 2G or 3G,
                // and LTE to 4G. Anything else falls through to the name check below.
                final int subType = mobileNet.getSubtype();

                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G";

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return "3G";

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";

                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        // Unknown or unlisted subtypes are matched by name. Three names count as
                        // 3G; any other name ends with the generic MOBILE label.
                        String subTypeName = mobileNet.getSubtypeName();
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA")
                                || subTypeName.equalsIgnoreCase("CDMA2000")) {
                            return "3G";
                        }
                        break;
                }
                return "MOBILE";
            }
        }
        // Reached when neither Wi-Fi nor mobile is connected or connecting, for example when the
        // active network is of another type.
        return "NO NETWORK";
    }

    @SuppressLint({ "MissingPermission", "HardwareIds" })
    public static String getPhoneNumber() {
        // Only a non-empty cached value short-circuits; an empty result from an earlier attempt
        // leads to a fresh lookup.
        if (!TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }
        Context context = SdkContext.getAppContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String val;
        try {
            // Without READ_PHONE_STATE or a TelephonyManager, the value is empty and the system is
            // not asked. Any Throwable from the lookup also gives an empty string.
            val = SystemUtils.hasPermissions(Manifest.permission.READ_PHONE_STATE) && tm != null ? tm.getLine1Number()
                    : StringUtils.empty;
        } catch (Throwable ignore) {
            val = StringUtils.empty;
        }
        // A null from the system is stored as empty, so after this line the field and the return
        // value are not null.
        phoneNumber = val != null ? val : StringUtils.empty;
        return phoneNumber;
    }

    @SuppressLint({ "MissingPermission", "HardwareIds" })
    public static String getSubscriberId() {
        if (!TextUtils.isEmpty(subscriberId)) {
            return subscriberId;
        }
        Context context = SdkContext.getAppContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String val;
        try {
            // Same flow as getPhoneNumber: a permission and manager check, empty on failure, and
            // null mapped to empty before caching.
            val = SystemUtils.hasPermissions(Manifest.permission.READ_PHONE_STATE) && tm != null ? tm.getSubscriberId()
                    : StringUtils.empty;
        } catch (Throwable ignore) {
            val = StringUtils.empty;
        }
        subscriberId = val != null ? val : StringUtils.empty;
        return subscriberId;
    }
}
