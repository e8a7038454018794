/*
 * Unit checks for the device helpers: UDID creation and its tie to storage permissions, result
 * delivery from HttpRequest, JsonFieldValidator, network and screen info, installed-package
 * lookups, and the string and date utilities. Tests point SdkContext at the Robolectric
 * application before using helpers that need a context. resetSdk in StandInTest has already aimed
 * HttpRequest at the PlatformServer.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.device.http.HttpRequest;
import app.device.http.check.JsonFieldValidator;
import app.launch.config.Settings;
import app.sdk.StandInTest;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.m4399.ea.support.AlResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DeviceTest extends StandInTest {

    @Test
    public void udidIsKeptWithStoragePermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkContext.setContext(app);
        // The app's own requested permissions count as granted: without the storage ones, none.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        String[] requested = info.requestedPermissions;
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        assertEquals("", UdidManager.createUdid().getUdid());
        // Putting the requested list back restores the storage permissions. The udid then has 62
        // characters, checkUdid returns 0 for it, and a new manager reads the same value back.
        info.requestedPermissions = requested;
        String udid = UdidManager.createUdid().getUdid();
        assertEquals(62, udid.length());
        assertEquals(0, UdidManager.createUdid().checkUdid(udid));
        assertEquals(udid, UdidManager.createUdid().getUdid());
    }

    @Test
    public void httpRequestDeliversParsedOrFailedResults() throws Exception {
        SdkContext.setContext(RuntimeEnvironment.getApplication());
        List<AlResult<Settings>> results = new ArrayList<>();
        // The two requests run in the background and may finish in either order, so the results
        // are told apart by success rather than by position. Game 999 fails with the server's
        // message and null data.
        HttpRequest.newRequest().url("https://api.example/openapi/sdk-config.html").param("game_id", "101")
                .execute(Settings.class, results::add);
        HttpRequest.newRequest().url("https://api.example/openapi/sdk-config.html").param("game_id", "999")
                .execute(Settings.class, results::add);
        await(() -> results.size() == 2);
        AlResult<Settings> ok = results.get(0).success() ? results.get(0) : results.get(1);
        AlResult<Settings> failed = results.get(0).success() ? results.get(1) : results.get(0);
        assertEquals(1, ok.data().dujia.getModeSwitch());
        assertEquals("Get a code", ok.data().popup.getButtonName());
        assertEquals("ok", ok.message());
        assertFalse(failed.success());
        assertNull(failed.data());
        assertEquals("unknown game 999", failed.message());
    }

    @Test
    public void jsonFieldValidatorNeedsEveryExpectation() throws Exception {
        // org.json accepts the single-quoted keys and strings used here.
        JSONObject reply = new JSONObject("{'code':200,'result':{'a':{'b':null},'n':1}}");
        // A validator passes only when every expected value matches and every required path
        // exists. A path whose last value is JSON null still counts, as result.a.b shows.
        assertTrue(new JsonFieldValidator().expect(200, "code").requirePath(new String[]{"result", "a", "b"})
                .validate(reply));
        // Each of these fails: a wrong value, a missing key, a missing step in a path, a step into
        // a non-object (n is 1) and a null reply.
        assertFalse(new JsonFieldValidator().expect(201, "code").validate(reply));
        assertFalse(new JsonFieldValidator().expect(0, "missing").validate(reply));
        assertFalse(new JsonFieldValidator().requirePath(new String[]{"result", "c"}).validate(reply));
        assertFalse(new JsonFieldValidator().requirePath(new String[]{"result", "n", "x"}).validate(reply));
        assertFalse(new JsonFieldValidator().validate(null));
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void deviceInfoReadsNetworkAndScreen() {
        Context app = SdkContext.setContext(RuntimeEnvironment.getApplication());
        // The qualifiers give a 320 by 480 dp screen at mdpi, where one dp is one pixel, so the
        // size reads 320*480.
        assertEquals("320*480", DeviceInfo.getScreenSize());
        ConnectivityManager conn = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        // Wi-Fi set both as the active network and under TYPE_WIFI reads as WIFI.
        shadowOf(conn).setActiveNetworkInfo(wifi);
        shadowOf(conn).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertEquals("WIFI", DeviceInfo.getNetworkType());
        // With Wi-Fi removed and an LTE mobile network registered, the type reads 4G while the
        // active info is still set.
        shadowOf(conn).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(conn).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lte);
        assertEquals("4G", DeviceInfo.getNetworkType());
        // With no active network info, the type is NO NETWORK and the network counts as
        // unavailable.
        shadowOf(conn).setActiveNetworkInfo(null);
        assertEquals("NO NETWORK", DeviceInfo.getNetworkType());
        assertFalse(SystemUtils.isNetworkAvailable());
    }

    @Test
    public void appInfoFindsInstalledPackagesOnly() {
        SdkContext.setContext(RuntimeEnvironment.getApplication());
        // Until installGameCenter registers the package, both lookups miss. Afterwards the stored
        // versionCode 5 is read back.
        assertFalse(SystemUtils.isGameCenterInstalled());
        assertNull(AppInfo.getPackageInfo(SystemUtils.GAME_CENTER_PACKAGE));
        installGameCenter(5);
        assertTrue(SystemUtils.isGameCenterInstalled());
        assertEquals(5, AppInfo.getPackageInfo(SystemUtils.GAME_CENTER_PACKAGE).versionCode);
    }

    @Test
    public void stringAndDateRules() {
        // A null array fails, but an empty argument list passes because it holds no empty element.
        // Any single empty string fails.
        assertFalse(StringUtils.allNotEmpty((CharSequence[]) null));
        assertTrue(StringUtils.allNotEmpty());
        assertFalse(StringUtils.allNotEmpty("a", ""));
        assertEquals("ab", StringUtils.removeWhitespace(" a\tb\n"));
        // Two nulls count as equal, but null and the empty string do not.
        assertTrue(StringUtils.isEqual(null, null));
        assertFalse(StringUtils.isEqual(null, ""));
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // formatTime takes seconds here. 86400 is one day after the epoch, so in UTC it reads
        // 1970-01-02 00:00. Milliseconds would give 00:01 on the first day.
        assertEquals("1970-01-02 00:00", DateUtils.formatTime(86400, "yyyy-MM-dd HH:mm"));
    }
}
