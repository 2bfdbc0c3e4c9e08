/*
 * Builds and shows an AlertDialog in one call. The title is a ready string, while the message and
 * the confirm label are string resource ids.
 */
package com.elmetia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The pages' one confirm dialog: a title, a message and a confirm button, with a cancel button
 * when asked for. A null listener just closes it.
 */
public class DialogHelper {
    public static void showDialog(Context context, String title, int messageRes, int buttonRes,
            DialogInterface.OnClickListener onConfirm, boolean withCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(messageRes)
                .setPositiveButton(buttonRes, onConfirm);
        if (withCancel) {
            // Uses the platform's own cancel label rather than one of this app's strings.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }
}
