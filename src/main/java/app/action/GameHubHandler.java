/*
 * Opens the game hub. When the game center is reported installed, an activity intent built from
 * the web URL and hub game id is launched directly. Otherwise a confirm dialog offers to open the
 * game center download page in HtmlActivity. The callback and args are not used.
 */
package app.action;

import app.device.Res;
import app.device.SystemUtils;
import app.launch.IntentLauncher;
import app.launch.config.IntentFactory;
import app.launch.config.Settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;

import cn.m4399.ea.app.HtmlActivity;
import cn.m4399.ea.spi.OnInitGlobalListener;
import cn.m4399.ea.support.app.AbsDialog;
import cn.m4399.ea.support.app.ConfirmDialog;
import cn.m4399.ea.support.app.HtmlFragment;

/**
 * A class which implements how to goto GAME Hub.
 */
public class GameHubHandler implements ActionHandler {

    public static GameHubHandler create() {
        return new GameHubHandler();
    }

    @Override
    public void activate(final Activity activity, @Nullable OnInitGlobalListener callback, @Nullable String... args) {
        // Gamebox is installed
        if (SystemUtils.isGameCenterInstalled()) {
            Intent intent = IntentFactory.createActivityIntent(Settings.getWebUrl(), Settings.getHubGameId());
            // No fallback URL is given here, unlike the launchOrOpenHtml calls elsewhere, because
            // this branch runs only after the installed check succeeds.
            IntentLauncher.getInstance().launch(activity, intent);
        } else {
            AbsDialog.Builder builder = new AbsDialog.Builder()
                    .content(Res.getStringId("m4399ea_hub_dialog_content"))
                    .positive(Res.getStringId("m4399ea_hub_dialog_confirm"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The activity may have gone away while the dialog was open.
                                    // In that case this handler neither opens the page nor
                                    // dismisses the dialog.
                                    if (SystemUtils.isActivityAlive(activity)) {
                                        HtmlFragment.newOptions()
                                                .url(Settings.getGameCenterDownloadUrl())
                                                .start(activity, HtmlActivity.class);
                                        dialog.dismiss();
                                    }
                                }
                            })
                    .negative(Res.getStringId("m4399ea_hub_dialog_cancel"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling only closes the dialog and opens nothing.
                                    dialog.dismiss();
                                }
                            });
            new ConfirmDialog(activity, builder).show();
        }
    }
}
