/*
 * Handles clicks on the activation dialog's launch button. If the dialog's activity is still
 * alive, it asks the dialog's Activation to launch the target for the configured activation type.
 */
package app.action;

import app.device.SystemUtils;

import android.view.View;

public class LaunchButtonListener implements View.OnClickListener {
    public final ActivationDialog dialog;

    public LaunchButtonListener(ActivationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!SystemUtils.isActivityAlive(dialog.activity)) {
            return;
        }
        dialog.activation.launchByType(dialog.activity);
    }
}
