/*
 * Shows a single-choice AlertDialog over a SelectionItems set and reports the picked value and
 * label.
 */
package com.elmetia.tools;

import android.app.Activity;
import android.app.AlertDialog;

import com.elmetia.core.ui.SelectionItems;

/**
 * Lists to choose one item from.
 */
public class DialogUtil {
    public interface OnChoiceListener {
        void onChoice(int value, String label);
    }

    /**
     * Shows the items under their title, the checked one marked; a choice closes the list and
     * tells the listener its value and label. cancelable lets the player close the list without a choice
     * (a cancel, which the returned dialog's cancel listener hears); b1 is unused here (every
     * caller passes false).
     */
    public static AlertDialog showChoiceDialog(Activity activity, final SelectionItems items, boolean b1, boolean cancelable,
            final OnChoiceListener listener) {
        return new AlertDialog.Builder(activity).setTitle(items.title).setCancelable(cancelable)
                .setSingleChoiceItems(items.labels, items.checked, (dialog, which) -> {
                    // The dialog closes first, then the listener gets the entry at the tapped
                    // index; for example, tapping index 2 gives values[2] and labels[2].
                    dialog.dismiss();
                    listener.onChoice(items.values[which], items.labels[which]);
                }).show();
    }
}
