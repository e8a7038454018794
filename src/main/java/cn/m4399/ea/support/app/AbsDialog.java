/*
 * Builds and shows an AlertDialog from a Builder's settings. show creates the dialog, lets the
 * subclass bind the inflated layout, then shows it and moves the focus to the default view. In
 * every Builder field, 0 means the part is left out.
 */
package cn.m4399.ea.support.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A dialog built from a {@link Builder}: a layout of its own, or a content text, and up to two
 * buttons. Subclasses bind the layout's views in {@link #onBind(View)}.
 */
public abstract class AbsDialog {
    public final Context context;
    public final Builder builder;
    /**
     * Null until show runs; it is replaced by a new AlertDialog on each show.
     */
    public AlertDialog dialog;

    public AbsDialog(Context context, Builder builder) {
        this.context = context;
        this.builder = builder;
    }

    public void show() {
        // A style of 0 lets AlertDialog use the context's default dialog theme.
        AlertDialog.Builder alert = new AlertDialog.Builder(context, builder.style);
        if (builder.content != 0) {
            alert.setMessage(builder.content);
        }
        if (builder.positive != 0) {
            alert.setPositiveButton(builder.positive, builder.positiveListener);
        }
        if (builder.negative != 0) {
            alert.setNegativeButton(builder.negative, builder.negativeListener);
        }
        // Inflated with no parent, so the dialog sets its size; with no layout there is no view,
        // and onBind is never called.
        View view = builder.layout != 0 ? LayoutInflater.from(context).inflate(builder.layout, null) : null;
        alert.setView(view);
        // Created before onBind so that subclasses can hand this dialog to their listeners while
        // binding.
        dialog = alert.create();
        if (view != null) {
            onBind(view);
        }
        dialog.show();
        // Runs after show, looking the view up in the shown dialog's window.
        if (builder.defaultId != 0) {
            dialog.findViewById(builder.defaultId).requestFocus();
        }
    }

    public void dismiss() {
        // Valid only after show, because the dialog field is set there.
        dialog.dismiss();
    }

    protected abstract void onBind(View view);

    public static class Builder {
        public int layout;
        public int defaultId;
        public int style;
        public int content;
        public int positive;
        public int negative;
        /**
         * Passed to AlertDialog, which closes the dialog after calling it.
         */
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;

        public Builder layout(int layout) {
            this.layout = layout;
            return this;
        }

        /**
         * The view in the layout that takes the focus, or 0.
         */
        public Builder defaultId(int defaultId) {
            this.defaultId = defaultId;
            return this;
        }

        /**
         * The dialog's theme, or 0 for the context's default.
         */
        public Builder style(int style) {
            this.style = style;
            return this;
        }

        public Builder content(int content) {
            this.content = content;
            return this;
        }

        public Builder positive(int text, DialogInterface.OnClickListener listener) {
            this.positive = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder negative(int text, DialogInterface.OnClickListener listener) {
            this.negative = text;
            this.negativeListener = listener;
            return this;
        }
    }
}
