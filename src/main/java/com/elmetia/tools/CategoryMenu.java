/*
 * Builds the category choices from BaseInfo.categoryList, with an all-topics entry first, marks
 * the current one, and shows them through DialogUtil. The choice reaches
 * OnCategorySelectedListener as the category id and name.
 */
package com.elmetia.tools;

import android.app.Activity;
import android.view.View;

import com.elmetia.core.ui.SelectionItems;
import com.elmetia.model.BaseInfo;
import com.elmetia.res.R;

/**
 * The topic categories to list the community by: all topics (id 0), then those base info names.
 */
public class CategoryMenu {
    public interface OnCategorySelectedListener {
        void onCategorySelected(int categoryId, String name);
    }

    /**
     * Shows the categories with the selected one checked, as DialogUtil's choice dialog (b1 and cancelable
     * are its flags); the anchor is the view it was asked from.
     */
    public static void show(Activity activity, View anchor, boolean b1, boolean cancelable, int selectedId,
            final OnCategorySelectedListener listener) {
        // One extra slot for the all-topics entry; with three categories, count is 4.
        int count = BaseInfo.categoryList.size() + 1;
        SelectionItems items = new SelectionItems(new int[count], new String[count]);
        // The value in slot 0 stays at the array default 0, which is the all-topics id.
        items.labels[0] = activity.getString(R.string.allTopics);
        for (int i = 1; i < count; i++) {
            items.values[i] = BaseInfo.categoryList.get(i - 1).id;
            items.labels[i] = BaseInfo.categoryList.get(i - 1).name;
        }
        for (int i = 0; i < count; i++) {
            // The last matching index wins; if no value equals selectedId, checked keeps whatever
            // SelectionItems started with.
            items.checked = items.values[i] == selectedId ? i : items.checked;
        }
        // The category listener is adapted directly to the choice listener and gets the chosen
        // value and label.
        DialogUtil.showChoiceDialog(activity, items, b1, cancelable, listener::onCategorySelected);
    }
}
