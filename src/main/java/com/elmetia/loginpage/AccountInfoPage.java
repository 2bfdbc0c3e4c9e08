/*
 * A login-flow page that fills the account_info layout with the text it is given and builds a
 * back-button header; it wires no clicks of its own. hideTitle from the settings is passed on to
 * BasePage.
 */
package com.elmetia.loginpage;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.login.LoginSettings;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;
import com.elmetia.r.res.StringResources;

/**
 * Shows a text of the account rules, such as the privacy policy, under a header with a back
 * button.
 */
public class AccountInfoPage extends BasePage {
    private final String content;

    public AccountInfoPage(Context context, String content, LoginSettings settings) {
        super(context, settings.hideTitle);
        this.content = content;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.account_info;
    }

    @Override
    protected void setupView(Context context, View contentView) {
        super.setupView(context, contentView);
        ((TextView) contentView.findViewById(IdRes.infoText)).setText(content);
    }

    @Override
    protected View createHeaderView(Context context) {
        ViewBuilder.Options opt = new ViewBuilder.Options();
        opt.showBackButton = true;
        // The title is always the privacy policy title, whatever content is passed.
        opt.title = context.getString(StringResources.privacy_policy_title);
        return ViewBuilder.build(context, this, opt);
    }

    @Override
    protected int[] getClickableIds() {
        // No clickable ids are listed, and onClick below ignores every view.
        return null;
    }

    @Override
    public void onClick(View v) {
    }
}
