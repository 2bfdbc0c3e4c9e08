package com.elmetia.core.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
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
        public boolean visible = true;
        /** A button at the header's right: its picture, its text and what a tap does. */
        public int rightIconRes;
        public String rightText;
        public View.OnClickListener rightClickListener;
    }

    public static View build(final Context context, final BasePage page, Options options) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundResource(options.message != null ? R.color.pageBackground : R.color.headerBackground);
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
                        page.goBack(context);
                    }
                });
                row.addView(back);
            }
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
                if (options.rightIconRes != 0) {
                    right.setBackgroundResource(options.rightIconRes);
                }
                right.setText(options.rightText);
                right.setOnClickListener(options.rightClickListener);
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
}
