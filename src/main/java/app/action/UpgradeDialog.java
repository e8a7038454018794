/*
 * Shows the update found for the game center, using the UpdateInfo that Settings loaded. The
 * summary line is formatted from the string resource with the version, size and date, and the body
 * shows the update notes. Upgrade starts an ACTION_VIEW intent on the download url. Close
 * dismisses the dialog but is hidden for a forced update.
 */
package app.action;

import app.device.IntentUtils;
import app.device.Res;
import app.launch.config.Settings;
import app.launch.model.UpdateInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.m4399.ea.support.app.AbsDialog;

/**
 * Shows the game-center update; upgrade opens its download url, close is offered unless the
 * update is forced.
 */
public class UpgradeDialog extends AbsDialog {
    public final UpgradeHandler handler;
    public final Activity activity;

    public UpgradeDialog(UpgradeHandler handler, Context context, Builder builder, Activity activity) {
        super(context, builder);
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    protected void onBind(View view) {
        // Read once at bind time; both click handlers use this same object, which is why it is
        // final.
        final UpdateInfo info = Settings.getUpdateInfo();
        ((TextView) view.findViewById(Res.getViewId("m4399ea_upgrade_tv_summary"))).setText(context.getString(
                Res.getStringId("m4399ea_upgrade_summary"), info.getVersion(), info.getSize(), info.getDate()));
        ((TextView) view.findViewById(Res.getViewId("m4399ea_upgrade_tv_info"))).setText(info.getUpdateInfo());
        view.findViewById(Res.getViewId("m4399ea_upgrade_btn_upgrade")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new view intent, and the dialog stays open afterwards.
                IntentUtils.startActivitySafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDownloadUrl())));
            }
        });
        View close = view.findViewById(Res.getViewId("m4399ea_upgrade_btn_close"));
        // GONE rather than INVISIBLE, so a forced update's layout keeps no empty space, and this
        // button offers no way out.
        close.setVisibility(info.isForceUpdate() ? View.GONE : View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
