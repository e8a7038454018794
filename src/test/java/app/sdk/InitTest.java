/*
 * Checks GameSdk.init from start to finish against the PlatformServer. It covers that init runs
 * only once, what each mode in the config leads to (the activation dialog, a stored flag, a toast
 * or nothing), and how Settings and DujiaConfig parse the config JSON. The game id passed to init
 * picks the server's answer. setChannel and activationDialogShown are shared with the action
 * tests.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.device.Res;
import app.device.prefs.SharedPrefs;
import app.example.ExampleGameActivity;
import app.launch.config.Settings;
import app.launch.model.DujiaConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class InitTest extends StandInTest {

    /** Sets the game's channel meta-data, as a game's manifest would. */
    public static void setChannel(String channel) {
        // The whole metaData bundle is replaced, so any earlier meta-data of the test app is
        // dropped.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("FTNN_CHANNEL_ID", channel);
    }

    public static boolean activationDialogShown() {
        // The cast assumes the latest dialog is an AlertDialog. Only the activation dialog has the
        // input field, so the update dialog, which is also shown through this cast in UpgradeTest,
        // gives false.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && dialog.findViewById(Res.getViewId("m4399ea_activation_id_edt_dialog_input")) != null;
    }

    @Test
    public void exampleGameInitsThroughTheStandIn() throws Exception {
        // setup() runs onCreate, which calls init with game id 100.
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        await(() -> GameSdk.enabled.get());
        assertEquals("init complete\n", game.status.getText().toString());
        assertTrue(GameSdk.getInstance().isReady());
        assertTrue(GameSdk.getInstance().isCoreReady());
        // A second init does nothing.
        GameSdk.getInstance().init(game, "101", true, listener);
        // The config path appears once among the recorded requests, so the second init with
        // another id sent no new request. The list itself is the failure message.
        assertTrue(server.paths.toString(), Collections.frequency(server.paths, "/openapi/sdk-config.html") == 1);
    }

    @Test
    public void unknownOrEmptyGameIdCompletesNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty id stops before initialized is set. An unknown id runs, but no callback is told
        // and no readiness flag turns on.
        GameSdk.getInstance().init(activity, "", true, listener);
        assertFalse(GameSdk.initialized.get());
        init("999");
        assertEquals(Collections.emptyList(), told);
        assertFalse(Settings.isConfigReady());
        assertFalse(GameSdk.getInstance().isReady());
        assertFalse(GameSdk.getInstance().isCoreReady());
    }

    @Test
    public void modeOneShowsTheActivationDialogOnce() throws Exception {
        Activity activity = init("101");
        assertTrue(activationDialogShown());
        assertEquals(Arrays.asList("complete"), told);
        // After the dialog record is cleared, a further initOnce shows no new dialog, so the
        // activation dialog comes up only once per reset.
        ShadowDialog.reset();
        GameSdk.getInstance().initOnce(activity, listener);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void modeTwoOnTheChannelWithTheGameCenterOnlyStoresTheFlag() throws Exception {
        // Mode 2 on the set channel with the game-center app installed skips the dialog and stores
        // true under Settings.KEY_CDKEY.
        setChannel("4399");
        installGameCenter(900);
        init("102");
        assertFalse(activationDialogShown());
        assertTrue(SharedPrefs.getBoolean(Settings.KEY_CDKEY, false));
    }

    @Test
    public void modeTwoElsewhereActivates() throws Exception {
        setChannel("4399");
        // Without the app, the same mode shows the dialog and leaves the flag unset.
        init("102");
        assertTrue(activationDialogShown());
        assertFalse(SharedPrefs.getBoolean(Settings.KEY_CDKEY, false));
    }

    @Test
    public void otherModesToastOrDoNothing() throws Exception {
        init("103");
        // An unrecognised mode gives a toast, yet complete is still told.
        assertEquals(Res.getString("m4399ea_invalid_mode"), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("complete"), told);
        // A reset is needed because a second init without it would do nothing. Game 100 then shows
        // neither a toast nor a dialog.
        resetSdk();
        ShadowToast.reset();
        init("100");
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void invalidConfigLaunchesNoModeAndMissingListsDisableActivation() throws Exception {
        // For 105, complete is told but shouldLaunchMode is false. For 104, the disabled state is
        // told before complete and no dialog shows.
        init("105");
        assertEquals(Arrays.asList("complete"), told);
        assertFalse(Settings.shouldLaunchMode());
        resetSdk();
        told.clear();
        init("104");
        assertEquals(Arrays.asList("0 " + Res.getString("m4399ea_activation_disabled"), "complete"), told);
        assertFalse(activationDialogShown());
    }

    @Test
    public void configParseRules() throws Exception {
        // popup and dujia are pieces joined into one config object. The popup piece has its id and
        // download url but none of the button objects.
        String popup = "{'popwindow_config':{'game_box_id':'9','gamestore_apk_download_url':'u'},";
        String dujia = "'common_config':{'sdk_config_dujia':{'activity':{'activity_id':12},'gift':{},'update':{}}}";
        DujiaConfig config = new DujiaConfig();
        // activity_id is a number in the common config and a string in the list, and the list
        // entry is read as "12". An empty gift object and list leave gifts off.
        config.parse(new JSONObject(popup + dujia + ",'dujia':{'gift':[],'activity':[{'activity_id':'12'}]}}"));
        assertTrue(config.isValid());
        assertEquals(1, config.getModeSwitch());
        assertEquals("u", config.getGamestoreDownloadUrl());
        assertTrue(config.isActivityEnabled());
        assertFalse(config.isGiftEnabled());
        assertEquals("12", config.getActivityList().get(0).activityId);

        config = new DujiaConfig();
        // An empty dujia object turns the activity off even though the common config has one.
        config.parse(new JSONObject(popup + dujia + ",'dujia':{}}"));
        assertFalse(config.isActivityEnabled());

        // A popup without its button objects is invalid; the dujia part still loads.
        Settings settings = new Settings();
        settings.parse(new JSONObject(popup + dujia + ",'dujia':{}}"));
        assertFalse(settings.popup.isValid());
        assertTrue(settings.dujia.isValid());
        settings = new Settings();
        // A popup holding only one button object and no other fields is invalid as well.
        settings.parse(new JSONObject("{'popwindow_config':{'btn_4399game':{}}," + dujia + ",'dujia':{}}"));
        assertFalse(settings.popup.isValid());

        config = new DujiaConfig();
        // Without any dujia key the config is invalid.
        config.parse(new JSONObject(popup + dujia + "}"));
        assertFalse(config.isValid());

        config = new DujiaConfig();
        // A null sdk_config_dujia is invalid too, yet isActivityEnabled still returns true.
        config.parse(new JSONObject(popup + "'common_config':{'sdk_config_dujia':null}}"));
        assertFalse(config.isValid());
        assertTrue(config.isActivityEnabled());
    }
}
