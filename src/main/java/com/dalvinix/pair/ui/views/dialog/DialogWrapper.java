/*
 * Wraps an AlertDialog.Builder with chained setters and builds the dialog only in show. The
 * positive and negative buttons forward clicks to one ButtonCallback. The callback is read at
 * click time, so callback() may be called before or after the button setters.
 */
package com.dalvinix.pair.ui.views.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class DialogWrapper {

    /**
     * Callers override only the button hooks they need. The Object methods are final so subclasses
     * cannot change identity, hashing or finalization.
     */
    public static abstract class ButtonCallback {
        @Override
        protected final Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public final boolean equals(Object o) {
            return super.equals(o);
        }

        @Override
        protected final void finalize() throws Throwable {
            super.finalize();
        }

        @Override
        public final int hashCode() {
            return super.hashCode();
        }

        public void onNegative() {}
        public void onNeutral() {}
        public void onPositive() {}

        @Override
        public final String toString() {
            return super.toString();
        }
    }

    // FIELD

    private Context context;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    /**
     * May be null, in which case button clicks only close the dialog.
     */
    private ButtonCallback listener;

    // INIT

    public DialogWrapper(Context context) {
        this(context, 0);
    }

    /**
     * A theme of 0 lets the builder fall back to its default dialog theme.
     */
    public DialogWrapper(Context context, int theme) {
        this.context = context;
        this.dialogBuilder = new AlertDialog.Builder(context, theme);
    }

    // BUTTON

    public DialogWrapper positiveText(int resId) {
        return positiveText(context.getString(resId));
    }

    public DialogWrapper negativeText(int resId) {
        return negativeText(context.getString(resId));
    }

    public DialogWrapper positiveText(String text) {
        // Calling this again replaces the earlier positive button, because the builder keeps one
        // per role.
        dialogBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        return this;
    }

    public DialogWrapper negativeText(String text) {
        dialogBuilder.setNegativeButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });
        return this;
    }

    // STYLE

    public DialogWrapper title(int resId) {
        dialogBuilder.setTitle(context.getString(resId));
        return this;
    }

    public DialogWrapper title(String text) {
        dialogBuilder.setTitle(text);
        return this;
    }

    public DialogWrapper message(String text) {
        dialogBuilder.setMessage(text);
        return this;
    }

    public DialogWrapper setCustomTitle(String title) {
        // A plain TextView replaces the builder's standard title view.
        TextView view = new TextView(context);
        view.setText(title);
        dialogBuilder.setCustomTitle(view);
        return this;
    }

    public DialogWrapper setView(View view) {
        dialogBuilder.setView(view);
        return this;
    }

    public DialogWrapper setCancelable(boolean cancellable) {
        dialogBuilder.setCancelable(cancellable);
        return this;
    }

    // BIND

    public DialogWrapper callback(ButtonCallback callback) {
        this.listener = callback;
        return this;
    }

    public DialogWrapper setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialogBuilder.setOnDismissListener(listener);
        return this;
    }

    // ITEM

    public DialogWrapper items(String[] array, DialogInterface.OnClickListener callback) {
        dialogBuilder.setItems(array, callback);
        return this;
    }

    public DialogWrapper singleChoiceItems(String[] array, DialogInterface.OnClickListener callback) {
        // Item 0 starts out checked.
        dialogBuilder.setSingleChoiceItems(array, 0, callback);
        return this;
    }

    // SHOW

    public DialogWrapper show() {
        if (dialogBuilder != null) {
            // Each call creates a fresh dialog from the builder, and only the newest one is kept
            // for dismiss and isShowing.
            dialog = dialogBuilder.create();
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                // Thrown when the context's window is gone. The error is printed and the wrapper
                // is still returned.
                e.printStackTrace();
            }
        }
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        // False before the first show.
        return dialog == null ? false : dialog.isShowing();
    }
}
