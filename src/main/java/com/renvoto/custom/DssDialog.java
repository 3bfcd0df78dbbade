/*
 * Builds and shows alert dialogs with the support AlertDialog builder, and sends every button
 * press through one shared adapter that turns it into a fixed number for the caller's
 * DialogListener, so callers never see the framework's own button ids.
 */
package com.renvoto.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * The app's dialogs. The listener gets 1 for the confirming button and 0 for cancel.
 */
public class DssDialog {

    public static void showActionDialog(Context context, String title, String message, DialogListener listener) {
        // show() both creates and displays the dialog, so nothing is returned for the caller to
        // dismiss later.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClick(listener, 1))
                .setNegativeButton(android.R.string.cancel, onClick(listener, 0))
                .show();
    }

    /**
     * One OK button; the listener may be null.
     */
    public static void showErrorDialog(Context context, String message, DialogListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClick(listener, 1))
                .show();
    }

    private static DialogInterface.OnClickListener onClick(final DialogListener listener, final int button) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null listener turns the press into a no-op, which is what lets showErrorDialog
                // accept null.
                if (listener != null)
                    listener.onDialogButtonClicked(button);
            }
        };
    }

    public interface DialogListener {
        void onDialogButtonClicked(int button);
    }
}
