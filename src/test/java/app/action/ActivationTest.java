/*
 * Checks the activation dialog and the activation callbacks that GameSdk.init produces for the
 * game ids the PlatformServer answers for. Each test starts from the state StandInTest.resetSdk
 * leaves and calls init. It then drives the latest dialog's views through Robolectric shadows. It
 * reads the results back from toasts, from started intents and from the listener's told list.
 */
package app.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.device.Res;
import app.launch.config.Settings;
import app.sdk.GameSdk;
import app.sdk.InitTest;
import app.sdk.StandInTest;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.m4399.ea.app.HtmlActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ActivationTest extends StandInTest {

    /**
     * Finds a view by its resource name in the most recently shown dialog. It throws a
     * NullPointerException if no dialog has been shown yet, so call it only once a dialog is up.
     * UpgradeTest reuses it for the update dialog.
     */
    public static TextView view(String name) {
        return ShadowDialog.getLatestDialog().findViewById(Res.getViewId(name));
    }

    @Test
    public void dialogChecksTheKeyLocallyFirst() throws Exception {
        init("101");
        assertTrue(InitTest.activationDialogShown());
        assertEquals("Enter your activation code to play.", view("m4399ea_activation_tv_dialog_tips").getText());
        TextView submit = view("m4399ea_activation_btn_dialog_submit");
        assertEquals("Activate", submit.getText());
        assertEquals("Get a code", view("m4399ea_activation_btn_dialog_launch").getText());

        // With nothing typed in yet, submitting only gives the empty-code toast.
        submit.performClick();
        assertEquals(Res.getString("m4399ea_activation_empty"), ShadowToast.getTextOfLatestToast());
        view("m4399ea_activation_id_edt_dialog_input").setText("ABCDEFGHIJ");
        submit.performClick();
        assertEquals(Res.getString("m4399ea_activation_invalid"), ShadowToast.getTextOfLatestToast());
        // The pause leaves time for any request the wrong code could have started. The recorded
        // paths must still hold only the config and update requests made by init, so the code was
        // turned down without asking the server, and the dialog stays open.
        Thread.sleep(200);
        assertEquals(Arrays.asList("/openapi/sdk-config.html", "/openapi/update.html"), server.paths);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void activateTellsDisabledAndWorking() throws Exception {
        init("104");
        assertEquals("0 " + Res.getString("m4399ea_activation_disabled"), told.get(0));

        // A second start inside the same test needs the same reset as @Before, plus clearing told,
        // which resetSdk does not touch.
        resetSdk();
        told.clear();
        InitTest.setChannel("4399");
        installGameCenter(900);
        Activity activity = init("102");
        GameSdk.getInstance().initOnce(activity, listener);
        // For game 102 on the set channel with the game-center app installed, told ends with state
        // 2 and the working message, and no activation dialog comes up.
        assertEquals(Arrays.asList("complete", "2 " + Res.getString("m4399ea_activation_working")), told);
        assertFalse(InitTest.activationDialogShown());
    }

    @Test
    public void launchButtonFollowsThePopupType() throws Exception {
        Activity activity = init("101");
        TextView launch = view("m4399ea_activation_btn_dialog_launch");
        // With the popup type from the config, the launch button opens HtmlActivity on the
        // download url.
        launch.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.example/gamecenter/download", page.getStringExtra("url"));

        // openType is changed on the object Settings.getPopupConfig returns, so each later click
        // reads the new type. Type 3 starts nothing while the game-center app is missing.
        Settings.getPopupConfig().openType = 3;
        launch.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the app is installed, type 3 sends a url to the app's package and type 1 sends an
        // action ending in HTML. An unknown type such as 9 only shows a toast.
        installGameCenter(900);
        launch.performClick();
        Intent url = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.m4399.gamecenter", url.getPackage());
        assertEquals("https://www.example/code", url.getStringExtra("url"));

        Settings.getPopupConfig().openType = 1;
        launch.performClick();
        Intent html = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.m4399.gamecenter", html.getPackage());
        assertTrue(html.getAction().endsWith("HTML"));

        Settings.getPopupConfig().openType = 9;
        launch.performClick();
        assertEquals(Res.getString("m4399ea_activation_type_unknown"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
