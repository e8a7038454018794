package cn.m4399.ea.support.app;

import android.app.Activity;
import android.view.View;

/**
 * A content text with a confirm and a cancel button, whose listeners the builder holds.
 */
public class ConfirmDialog extends AbsDialog {

    public ConfirmDialog(Activity activity, Builder builder) {
        super(activity, builder);
    }

    @Override
    protected void onBind(View view) {
        // No layout of its own.
    }
}
