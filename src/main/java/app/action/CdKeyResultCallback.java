package app.action;

import app.device.Callback;
import app.device.IntentUtils;
import app.device.prefs.SharedPrefs;
import app.launch.config.Settings;
import app.launch.model.PopupButtonConfig;

import cn.m4399.ea.support.AlResult;

/**
 * The platform's answer to a CD key: a refusal is shown and the dialog stays; an accepted key is
 * stored, told to the game, and closes the dialog.
 */
public class CdKeyResultCallback implements Callback<PopupButtonConfig> {
    public final CdKeySubmitListener submitListener;

    public CdKeyResultCallback(CdKeySubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onResult(AlResult<PopupButtonConfig> result) {
        if (!result.success() || !result.data().isValid()) {
            IntentUtils.showToast(result.message());
            return;
        }
        SharedPrefs.putBoolean(Settings.KEY_CDKEY, true);
        if (null != submitListener.dialog.listener) {
            submitListener.dialog.listener.onActivationState(1, result.message());
        }
        submitListener.alertDialog.dismiss();
    }
}
