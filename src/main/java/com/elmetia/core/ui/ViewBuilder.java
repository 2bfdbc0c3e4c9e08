/*
 * Builds page chrome in code. build lays out a vertical bar with an optional header row and an
 * optional centred message. The header row holds a back button, the title, and a right button
 * pushed to the end by a weighted spacer. createTabBar stacks a title over a tab bar and wires
 * each tab so one is selected at a time, and releaseTabs removes those listeners again.
 */
package com.elmetia.core.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.loginpage.BasePage;
import com.elmetia.res.R;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.StringResources;

/**
 * Builds a page's bars: the header (back button and title) and message bars such as the empty
 * list's.
 */
public class ViewBuilder {
    public static class Options {
        public String title;
        public boolean showBackButton;
        /** A line of text under the title, e.g. why a list is empty. */
        public String message;
        /**
         * False builds the bar hidden (GONE).
         */
        public boolean visible = true;
        /** A button at the header's right: its picture (beside its text), its text and what a tap does. */
        public int rightIconRes;
        public String rightText;
        public View.OnClickListener rightClickListener;
    }

    /**
     * What a tab bar tells its page: a tab became or stopped being the selected one, or the
     * selected one was tapped again.
     */
    public interface TabListener {
        void onTabSelected(int index, View tabView);

        void onTabUnselected(int index, View tabView);

        void onTabClick(int index, View tabView);
    }

    public static View build(final Context context, final BasePage page, Options options) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        // A bar with a message, such as an empty-list view, takes the page background and not the
        // header colour.
        bar.setBackgroundResource(options.message != null ? R.color.pageBackground : R.color.headerBackground);
        // The row is built when any part of it is asked for; a bar with only a message has no row.
        if (options.showBackButton || options.title != null || options.rightIconRes != 0 || options.rightText != null) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            if (options.showBackButton) {
                Button back = new Button(context);
                back.setId(IdRes.headerBack);
                back.setText(StringResources.back);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back button acts on the page passed to build.
                        page.goBack(context);
                    }
                });
                row.addView(back);
            }
            // The title view is always added once the row exists; with a null title it shows no
            // text.
            TextView title = new TextView(context);
            title.setId(IdRes.headerTitle);
            title.setText(options.title);
            title.setTextColor(context.getResources().getColor(R.color.headerText));
            title.setTextSize(18);
            title.setPadding(24, 24, 24, 24);
            row.addView(title);
            if (options.rightIconRes != 0 || options.rightText != null) {
                Button right = new Button(context);
                right.setId(IdRes.headerRight);
                // With rightIconRes 0 no drawable is set, so the button can carry text only.
                right.setCompoundDrawablesWithIntrinsicBounds(options.rightIconRes, 0, 0, 0);
                right.setText(options.rightText);
                right.setOnClickListener(options.rightClickListener);
                // A zero-width spacer with weight 1 takes the free width and pushes the right
                // button to the end of the row.
                row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
                row.addView(right);
            }
            bar.addView(row);
        }
        if (options.message != null) {
            TextView message = new TextView(context);
            message.setId(IdRes.barMessage);
            message.setText(options.message);
            message.setTextColor(context.getResources().getColor(R.color.messageText));
            message.setGravity(Gravity.CENTER);
            message.setPadding(24, 48, 24, 48);
            bar.addView(message);
        }
        bar.setVisibility(options.visible ? View.VISIBLE : View.GONE);
        return bar;
    }

    /**
     * A header of the title over the tab bar, whose children are the tabs: a tap on another tab
     * moves the selection to it, a tap on the selected one is a click on it. The tab selectedIndex
     * is selected once the header is shown.
     */
    public static View createTabBar(Context context, final TabListener listener, final int selectedIndex, View tabBar, View title) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setBackgroundResource(R.color.headerBackground);
        header.addView(title);
        header.addView(tabBar);
        tabBar.setId(IdRes.tabBar);
        final ViewGroup tabs = (ViewGroup) tabBar;
        // A one-element array lets the click lambdas share and update the selected index; -1 means
        // nothing is selected yet.
        final int[] selected = { -1 };
        for (int i = 0; i < tabs.getChildCount(); i++) {
            final int index = i;
            tabs.getChildAt(i).setOnClickListener(tab -> {
                // A tap on the tab already selected only reports a click and changes no state.
                if (selected[0] == index) {
                    listener.onTabClick(index, tab);
                    return;
                }
                // Before the first selection there is nothing to unselect.
                if (selected[0] >= 0) {
                    tabs.getChildAt(selected[0]).setSelected(false);
                    listener.onTabUnselected(selected[0], tabs.getChildAt(selected[0]));
                }
                selected[0] = index;
                tab.setSelected(true);
                listener.onTabSelected(index, tab);
            });
        }
        // Posted so the first selection runs through the same click handler once the bar can run
        // it. selectedIndex must be a valid child index. Example: with selectedIndex 1, selected
        // goes from -1 to 1 and onTabSelected(1, tab) fires, with no onTabUnselected.
        tabBar.post(() -> tabs.getChildAt(selectedIndex).performClick());
        return header;
    }

    /** Lets go of the tabs' listeners in the view's tab bar. */
    public static void releaseTabs(View view) {
        // Finds the bar by its tab bar id; the loop's null check leaves a view without one
        // untouched.
        ViewGroup tabs = (ViewGroup) view.findViewById(IdRes.tabBar);
        for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setOnClickListener(null);
        }
    }
}
