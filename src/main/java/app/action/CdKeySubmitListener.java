/*
 * Handles clicks on the activation dialog's submit button. It reads the key typed into the alert
 * dialog and rejects it locally if it is empty or fails Activation.isValidCdKey. Otherwise it
 * sends the key with device, time and a signature to a check endpoint, and hands the parsed
 * response to CdKeyResultCallback together with this listener.
 */
package app.action;

import app.device.IntentUtils;
import app.device.Res;
import app.device.HashUtils;
import app.device.http.HttpRequest;
import app.launch.config.Settings;
import app.launch.model.PopupButtonConfig;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

public class CdKeySubmitListener implements View.OnClickListener {
    public final ActivationDialog dialog;
    public final Dialog alertDialog;

    public CdKeySubmitListener(ActivationDialog dialog, Dialog alertDialog) {
        this.dialog = dialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        final TextView cdKeyInput = (TextView) alertDialog.findViewById(
                Res.getViewId("m4399ea_activation_id_edt_dialog_input"));
        CharSequence key = cdKeyInput.getText();
        // Verify cdkey locally first.
        if (key.length() <= 0) {
            IntentUtils.showToastRes(Res.getStringId("m4399ea_activation_empty"));
        } else if (!Activation.isValidCdKey(cdKeyInput.getText())) {
            IntentUtils.showToastRes(Res.getStringId("m4399ea_activation_invalid"));
        } else {
            // Verify cdkey remotely.
            String time = "" + System.currentTimeMillis();
            String sign = HashUtils.hash("" + key + "&time=" + time);
            HttpRequest.newRequest().url("https://api.example/openapi/cdkey-check.html")
                    .param("device", Settings.getDeviceId())
                    .param("cd_key", key.toString())
                    .param("time", time)
                    .param("sign", sign)
                    .execute(PopupButtonConfig.class, new CdKeyResultCallback(CdKeySubmitListener.this));
        }
    }
}
