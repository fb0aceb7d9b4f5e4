package com.dalvinix.pair.ui.views.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.alertdialogpro.a_2;
import com.alertdialogpro.internal.DialogTitle;

public class DialogWrapper {

    /**
     * equals, hashCode, toString, clone and finalize are final, so subclasses can override only
     * the three button hooks. All three default to doing nothing.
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
    private a_2.a_3 dialogBuilder;
    private a_2 dialog;
    private ButtonCallback listener;

    // INIT

    public DialogWrapper(Context context) {
        this(context, 0);
    }

    public DialogWrapper(Context context, int theme) {
        this.context = context;
        this.dialogBuilder = new a_2.a_3(context, theme);
    }

    // BUTTON

    public DialogWrapper positiveText(int resId) {
        return positiveText(context.getString(resId));
    }

    public DialogWrapper negativeText(int resId) {
        return negativeText(context.getString(resId));
    }

    public DialogWrapper positiveText(String text) {
        // The click handler reads listener when the button is pressed, so callback can be set
        // before or after the button text.
        dialogBuilder.a(text, new DialogInterface.OnClickListener() {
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
        dialogBuilder.b(text, new DialogInterface.OnClickListener() {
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
        dialogBuilder.a(context.getString(resId));
        return this;
    }

    public DialogWrapper title(String text) {
        dialogBuilder.a(text);
        return this;
    }

    public DialogWrapper message(String text) {
        dialogBuilder.b(text);
        return this;
    }

    public DialogWrapper setCustomTitle(String title) {
        DialogTitle view = new DialogTitle(context);
        view.setText(title);
        dialogBuilder.a(view);
        return this;
    }

    public DialogWrapper setView(View view) {
        dialogBuilder.b(view);
        return this;
    }

    public DialogWrapper setCancelable(boolean cancellable) {
        dialogBuilder.a(cancellable);
        return this;
    }

    // BIND

    public DialogWrapper callback(ButtonCallback callback) {
        this.listener = callback;
        return this;
    }

    public DialogWrapper setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialogBuilder.a(listener);
        return this;
    }

    // ITEM

    public DialogWrapper items(String[] array, DialogInterface.OnClickListener callback) {
        dialogBuilder.a(array, callback);
        return this;
    }

    public DialogWrapper singleChoiceItems(String[] array, DialogInterface.OnClickListener callback) {
        // Item 0 is always pre-checked.
        dialogBuilder.a(array, 0, callback);
        return this;
    }

    // SHOW

    public DialogWrapper show() {
        if (dialogBuilder != null) {
            // Each call builds and shows a new dialog and replaces the stored reference. A dialog
            // shown earlier is no longer reachable by dismiss or isShowing.
            dialog = dialogBuilder.a();
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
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
        // This returns false before the first show.
        return dialog == null ? false : dialog.isShowing();
    }
}
