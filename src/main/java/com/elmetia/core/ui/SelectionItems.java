/*
 * Pairs each choice value with its label by index, plus an optional title and checked index, for
 * the choice dialogs built from it.
 */
package com.elmetia.core.ui;

import android.content.Context;

import com.elmetia.core.ActivityHolder;
import com.elmetia.r.res.StringResources;

/**
 * The choices of a list dialog: each value with its label.
 */
public class SelectionItems {
    /**
     * values[i] goes with labels[i]; the dialog reads both arrays by the same index.
     */
    public final int[] values;
    public final String[] labels;
    /** The dialog's heading, or null for none. */
    public String title;
    /** The index of the choice shown as the current one, -1 for none. */
    public int checked = -1;

    public SelectionItems(int[] values, String[] labels) {
        this.values = values;
        this.labels = labels;
    }

    /** Male (1), female (2) and not set (0), as User.gender has them. */
    public static SelectionItems genders() {
        // Reads the labels through the application context that ActivityHolder holds.
        Context context = ActivityHolder.getContext();
        return new SelectionItems(new int[] { 1, 2, 0 }, new String[] { context.getString(StringResources.genderMale),
                context.getString(StringResources.genderFemale), context.getString(StringResources.genderUnspecified) });
    }
}
