package com.elmetia.tools;

import android.app.Activity;
import android.app.AlertDialog;

import com.elmetia.core.ui.SelectionItems;

/**
 * The pages' choice dialog: a list of labels to choose one from.
 */
public class DialogUtil {
    public interface OnChoiceListener {
        void onChoice(int value, String label);
    }

    /**
     * Shows the items; a choice closes the dialog and tells the listener its value and label.
     * withCancelButton adds a Cancel button; cancelable lets the back key or a tap outside close it
     * without a choice (a cancel the returned dialog's cancel listener hears).
     */
    public static AlertDialog showChoiceDialog(Activity activity, final SelectionItems items, boolean withCancelButton, boolean cancelable,
            final OnChoiceListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(items.title).setCancelable(cancelable)
                .setSingleChoiceItems(items.labels, items.checked, (dialog, which) -> {
                    dialog.dismiss();
                    listener.onChoice(items.values[which], items.labels[which]);
                });
        if (withCancelButton) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        return builder.show();
    }
}
