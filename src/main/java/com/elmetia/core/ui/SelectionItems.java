package com.elmetia.core.ui;

/**
 * The choices of a choice dialog: each label stands for the value at its index.
 */
public class SelectionItems {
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
}
