package com.elmetia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The one confirm dialog: a title, a message, a confirm button and, when asked, a cancel button.
 */
public class DialogHelper {
    public static void showDialog(Context context, String title, int messageRes, int buttonRes,
            DialogInterface.OnClickListener onConfirm, boolean withCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(messageRes)
                .setPositiveButton(buttonRes, onConfirm);
        if (withCancel) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }
}
