/*
 * Shows a given HTML string as styled text in a scrolling view, under a header built by
 * ViewBuilder with a back button and the user agreement title. The layout id is 0 and the page
 * lists no clickable ids, because its views are built in code and the back button has its own
 * listener.
 */
package com.elmetia.core.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elmetia.loginpage.BasePage;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.StringResources;

/**
 * Shows an HTML text, the user agreement, under a header with a back button.
 */
public class HtmlPage extends BasePage {
    private final String html;

    public HtmlPage(Context context, String html, Intent intent) {
        super(context, intent);
        this.html = html;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View createContentView(Context context) {
        ScrollView scroll = new ScrollView(context);
        TextView text = new TextView(context);
        text.setId(IdRes.htmlText);
        text.setPadding(24, 24, 24, 24);
        // Html.fromHtml turns the markup into styled spans, so tags show as formatting and not as
        // literal text.
        text.setText(Html.fromHtml(html));
        scroll.addView(text);
        return scroll;
    }

    @Override
    protected View createHeaderView(Context context) {
        ViewBuilder.Options options = new ViewBuilder.Options();
        options.showBackButton = true;
        options.title = context.getString(StringResources.userAgreementTitle);
        return ViewBuilder.build(context, this, options);
    }

    @Override
    protected int[] getClickableIds() {
        return null;
    }

    @Override
    public void onClick(View v) {
    }
}
