package com.elmetia.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elmetia.core.ui.SelectionItems;

/**
 * Lists to choose one item from.
 */
public class DialogUtil {
    public interface OnChoiceListener {
        void onChoice(int value, String label);
    }

    /**
     * Shows the items; a choice tells the listener its value and label. b2 lets the player close
     * the list without a choice; b1 is unused here.
     */
    public static void showChoiceDialog(Activity activity, final SelectionItems items, boolean b1, boolean b2,
            final OnChoiceListener listener) {
        new AlertDialog.Builder(activity).setItems(items.labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onChoice(items.values[which], items.labels[which]);
            }
        }).setCancelable(b2).show();
    }
}
