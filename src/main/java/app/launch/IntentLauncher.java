/*
 * Starts an intent from a live activity only when SystemUtils reports the game center installed;
 * launchOrOpenHtml instead opens a non-empty url in an in-app HtmlActivity page when it is not
 * installed. Both methods report to the onLaunched hook, in different cases.
 */
package app.launch;

import app.device.StringUtils;
import app.device.SystemUtils;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.ea.app.HtmlActivity;
import cn.m4399.ea.support.app.HtmlFragment;

public class IntentLauncher {

    /**
     * Each call builds a new instance and nothing is cached, so an instance carries no state from
     * earlier launches.
     */
    public static IntentLauncher getInstance() {
        return new IntentLauncher();
    }

    public void launchOrOpenHtml(Activity activity, Intent intent, String url) {
        if (SystemUtils.isActivityAlive(activity)) {
            try {
                if (SystemUtils.isGameCenterInstalled()) {
                    activity.startActivity(intent);
                    onLaunched(false);
                } else {
                    // With no url the method does nothing and onLaunched is not called; an
                    // exception from either branch is swallowed and also skips onLaunched.
                    if (StringUtils.allNotEmpty(url)) {
                        HtmlFragment.newOptions()
                                .url(url)
                                .start(activity, HtmlActivity.class);
                        onLaunched(true);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    public void launch(Activity activity, Intent intent) {
        if (SystemUtils.isActivityAlive(activity)) {
            try {
                if (SystemUtils.isGameCenterInstalled()) {
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block calls onLaunched(false) even when the install check fails or
                // startActivity throws, though only for a live activity.
                onLaunched(false);
            }
        }
    }

    /**
     * Told whether the url opened in the in-app page (true) or the intent went to the game center
     * (false). Does nothing here.
     */
    public void onLaunched(boolean inHtml) {
    }
}
