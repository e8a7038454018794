/*
 * Checks the update dialog: its summary and notes text, the download intent from its upgrade
 * button, and whether it can be closed. It also checks that an old game-center app forces this
 * dialog in place of activation. The default time zone is set to UTC, so the date in the summary
 * reads the same on any machine.
 */
package app.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.launch.config.Settings;
import app.sdk.GameSdk;
import app.sdk.InitTest;
import app.sdk.StandInTest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

public class UpgradeTest extends StandInTest {

    @Test
    public void initModuleShowsTheUpdate() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Activity activity = init("100");
        GameSdk.getInstance().initModule(activity, listener);
        assertEquals("Version 8.2.0 · 42.5 MB · 2025-12-16", ActivationTest.view("m4399ea_upgrade_tv_summary").getText());
        assertEquals("Faster downloads and a new gift centre.", ActivationTest.view("m4399ea_upgrade_tv_info").getText());
        // The upgrade button sends a plain VIEW intent for the apk url rather than opening an
        // in-app page.
        ActivationTest.view("m4399ea_upgrade_btn_upgrade").performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://www.example/gamecenter/8.2.0.apk", download.getDataString());
        View close = ActivationTest.view("m4399ea_upgrade_btn_close");
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // forceUpdate is set on the object Settings.getUpdateInfo returns. The next initModule
        // then shows the dialog with its close button gone, so it cannot be dismissed.
        Settings.getUpdateInfo().forceUpdate = true;
        GameSdk.getInstance().initModule(activity, listener);
        assertEquals(View.GONE, ActivationTest.view("m4399ea_upgrade_btn_close").getVisibility());
    }

    @Test
    public void outdatedGameCenterOverridesTheMode() throws Exception {
        // Game 101 otherwise shows the activation dialog, as ActivationTest checks. With the
        // game-center app at version 800, the upgrade status is set and the update dialog is shown
        // in its place.
        installGameCenter(800);
        init("101");
        assertTrue(Settings.getUpgradeStatus());
        assertFalse(InitTest.activationDialogShown());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Version 8.2.0 · 42.5 MB · 2025-12-16", ActivationTest.view("m4399ea_upgrade_tv_summary").getText());
    }
}
