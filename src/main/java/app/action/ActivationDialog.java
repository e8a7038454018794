/*
 * Shows the CD-key dialog and wires its views to the loaded popup config when AbsDialog.show calls
 * onBind. The tips text and both button labels come from Settings.getPopupConfig(). The submit
 * button hands this dialog and its AlertDialog to a CdKeySubmitListener; the launch button gets a
 * LaunchButtonListener.
 */
package app.action;

import app.device.Res;
import app.launch.config.Settings;
import app.launch.model.PopupButtonConfig;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.ea.spi.OnInitGlobalListener;
import cn.m4399.ea.support.app.AbsDialog;

/**
 * The CD-key dialog: the popup's tips, the key input, a submit button and a launch button.
 */
public class ActivationDialog extends AbsDialog {
    public final Activation activation;
    public final Activity activity;
    /**
     * May be null; the result callback checks it before reporting an accepted key to the game.
     */
    public final OnInitGlobalListener listener;

    public ActivationDialog(Activation activation, Context context, Builder builder, Activity activity,
            OnInitGlobalListener listener) {
        super(context, builder);
        this.activation = activation;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onBind(View view) {
        PopupButtonConfig popup = Settings.getPopupConfig();
        ((TextView) view.findViewById(Res.getViewId("m4399ea_activation_tv_dialog_tips"))).setText(popup.getTips());
        Button submit = view.findViewById(Res.getViewId("m4399ea_activation_btn_dialog_submit"));
        submit.setText(popup.getOkButtonName());
        // The AlertDialog field is already set here, because AbsDialog.show creates it before
        // calling onBind.
        submit.setOnClickListener(new CdKeySubmitListener(this, dialog));
        Button launch = view.findViewById(Res.getViewId("m4399ea_activation_btn_dialog_launch"));
        launch.setText(popup.getButtonName());
        launch.setOnClickListener(new LaunchButtonListener(this));
    }
}
