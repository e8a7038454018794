/*
 * Checks the pages the SDK opens from a game: the game hub, the activity page and the gift page.
 * Without the game-center app each opens HtmlActivity, whose WebView loads the page. With the app
 * installed each sends an intent to that app. Tests read the started intents and the SDK's event
 * lines in the log.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.m4399.ea.app.HtmlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class PagesTest extends StandInTest {

    /**
     * Keeps the log messages that start with "event: SDK_" and strips the 7-character "event: "
     * prefix, so "event: SDK_X" becomes "SDK_X". It reads every log line captured in the test so
     * far.
     */
    public static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("event: SDK_")) {
                events.add(item.msg.substring(7));
            }
        }
        return events;
    }

    /** The next started activity, checked to be the in-app page on the url. */
    public static void assertHtmlPage(Activity activity, String url) {
        // Starts the HtmlActivity from its intent so its WebView really loads, taking the first
        // child of the content view as the WebView. If nothing was started, page is null and the
        // call fails with a NullPointerException.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, page).setup().get();
        WebView web = (WebView) ((ViewGroup) html.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void gameHubPromptsWithoutTheGameCenter() throws Exception {
        Activity activity = init("100");
        GameSdk.getInstance().initAll(activity, listener);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the prompt and starts nothing. Idling the main looper lets
        // the dismissal run before the check.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        GameSdk.getInstance().initAll(activity, listener);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button opens the download url in the in-app page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertHtmlPage(activity, "https://www.example/gamecenter/download");

        installGameCenter(900);
        // With the app at version 900, initAll skips the prompt and starts the app's hub intent
        // carrying the value 900.
        GameSdk.getInstance().initAll(activity, listener);
        Intent hub = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.m4399.gamecenter", hub.getPackage());
        assertEquals("900", hub.getStringExtra("value"));
    }

    @Test
    public void activityPageOpensTheConfiguredActivity() throws Exception {
        Activity activity = init("100");
        // Without an id, the configured activity 12 opens in the web page. An unknown id starts
        // nothing.
        GameSdk.getInstance().openPage(activity, listener);
        assertHtmlPage(activity, "https://www.example/activity/12");
        GameSdk.getInstance().openPage(activity, listener, "unknown");
        assertNull(shadowOf(activity).getNextStartedActivity());

        installGameCenter(900);
        // With the app installed, the default activity goes to the app with id 12, while id 13
        // opens the app's hub action.
        GameSdk.getInstance().openPage(activity, listener);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.m4399.gamecenter", intent.getPackage());
        assertEquals("12", intent.getStringExtra("id"));
        GameSdk.getInstance().openPage(activity, listener, "13");
        assertTrue(shadowOf(activity).getNextStartedActivity().getAction().endsWith("HUB"));
        // Each page that opened logged one event, in order: web, app activity, app home. The
        // unknown id logged none.
        assertEquals(List.of("SDK_ACTIVITY_JUMP_TO_WAP_ACTIVITY", "SDK_ACTIVITY_JUMP_TO_GAMEBOX_ACTIVITY",
                "SDK_ACTIVITY_JUMP_TO_GAMEBOX_HOME"), events());
    }

    @Test
    public void giftPageOpensTheConfiguredGift() throws Exception {
        Activity activity = init("100");
        // Without an id, the configured gift 55 opens in the web page. An unknown id starts
        // nothing.
        GameSdk.getInstance().showDefaultPage(activity, listener);
        assertHtmlPage(activity, "https://www.example/gift/55");
        GameSdk.getInstance().showDefaultPage(activity, listener, "unknown");
        assertNull(shadowOf(activity).getNextStartedActivity());

        installGameCenter(900);
        // With the app installed, gift 55 goes to the app's GIFT action, while id 56 opens the
        // hub. The events follow the same pattern as the activity page.
        GameSdk.getInstance().showDefaultPage(activity, listener);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getAction().endsWith("GIFT"));
        assertEquals("55", intent.getStringExtra("id"));
        GameSdk.getInstance().showDefaultPage(activity, listener, "56");
        assertTrue(shadowOf(activity).getNextStartedActivity().getAction().endsWith("HUB"));
        assertEquals(List.of("SDK_GIFT_JUMP_TO_WAP_GIFT", "SDK_GIFT_JUMP_TO_GAMEBOX_GIFT",
                "SDK_GIFT_JUMP_TO_GAMEBOX_HOME"), events());
    }
}
