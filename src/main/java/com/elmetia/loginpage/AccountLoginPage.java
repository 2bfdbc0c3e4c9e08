/*
 * Implements an account-and-password login page on top of BasePage. When the link text in the
 * terms line is clicked, the page hides the keyboard and fetches the privacy policy, and only on
 * success pushes an AccountInfoPage with its text. A click on the login button copies both input
 * fields into the username and password fields and checks them in a fixed order. Only when every
 * check passes does it show loading and call LoginManager.loginWithAccount. The LoginSettings
 * given at construction supply hideTitle, the page type used for styling, and the settings passed
 * on after login.
 */
package com.elmetia.loginpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.lanvotec.util.KeyboardUtil;
import com.elmetia.account.api.AccountApi;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginSettings;
import com.elmetia.model.TextContent;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.r.res.DrawableRes;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;
import com.elmetia.r.res.StringResources;
import com.elmetia.tools.ToastUtil;
import com.elmetia.tools.Tools;
import com.elmetia.widget.KTLinkableTextView;

/**
 * 用户登录页面
 */
public class AccountLoginPage extends BasePage {
	/**
	 * 用户输入的密码
	 */
	private String password;
	/**
	 * 用户输入的用户名
	 */
	private String username;

	/**
	 * Read for pageType and passed on unchanged to AccountInfoPage and
	 * LoginManager.onLoginSuccess.
	 */
	private LoginSettings loginSettings;

	/**
	 * settings must not be null, because hideTitle is read from it before this.loginSettings is
	 * assigned.
	 */
	public AccountLoginPage(Context context, LoginSettings settings) {
		super(context, settings.hideTitle);
		this.loginSettings = settings;
	}

	/**
	 * Checks run in order, and only the toast for the first failed rule is shown. For example,
	 * "abc-1234" passes the empty checks and, if its text length falls within 6 to 18, then fails
	 * the pattern check on '-'.
	 */
	private boolean validateCredentials(String username, String password) {
		boolean isValid = false;
		if (username == null || username.length() < 1) {
			ToastUtil.show(StringResources.nickname_empty);
		} else if (password == null || password.length() < 1) {
			ToastUtil.show(StringResources.password_empty);
		} else if (Tools.getTextLength(username) > 30 || Tools.getTextLength(username) < 2) {
			ToastUtil.show(StringResources.nickname_length_invalid);
		} else if (Tools.getTextLength(password) > 18
				|| Tools.getTextLength(password) < 6) {
			// The placeholders are filled with 6 and 18, the same bounds tested just above, so the
			// message matches the rule.
			ToastUtil.show(String.format(getPageContext().getString(StringResources.password_length_invalid),
					6, 18));
		} else if (!password.matches("^[a-zA-Z0-9_]+$")) {
			ToastUtil.show(StringResources.password_format_invalid);
		} else {
			isValid = true;
		}
		return isValid;
	}

	private void loadPrivacyPolicyThenOpen(final Context context) {
		showLoading();
		// getPrivacyPolicy's return value is registered as a cancel tag, so destroying this page
		// cancels the request in BasePage.onDestroy.
		addCancelTag(AccountApi.getPrivacyPolicy(new RequestCallback() {
			@Override
			public void onComplete(NetRequest request, boolean success, Object result, Object error) {
				// Returning early keeps a late reply from hiding loading or pushing a page onto a
				// destroyed page.
				if (isDestroyed()) {
					return;
				}
				hideLoading();
				if (success) {
					// On success the result is cast to TextContent, and its content becomes the
					// body of the info page.
					TextContent textContent = (TextContent) result;
					AccountInfoPage page = new AccountInfoPage(context, textContent.getContent(), loginSettings);
					openPage(context, page);
				} else {
					ErrorHandler.handle(error);
				}
			}
		}));
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.account_login;
	}

	@Override
	protected void setupView(Context context, View contentView) {
		super.setupView(context, contentView);
		// The cast requires the page to be hosted in an Activity. The Activity is reused for
		// strings and for opening the policy page.
		final Activity activity = (Activity) context;
		// 标题
		View title = contentView.findViewById(IdRes.title);
		// The title view may be absent from the layout, so it is only toggled when found.
		if (title != null) {
			title.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
		}
		KTLinkableTextView ktLinkableTextView = (KTLinkableTextView) contentView.findViewById(IdRes.linkable_text);
		String linkPrefix = activity.getString(StringResources.link_prefix);
		final String linkText = activity.getString(StringResources.link_text);
		ktLinkableTextView.addLinkText(linkText);
		ktLinkableTextView.setOnLinkClickListener(new KTLinkableTextView.OnLinkClickListener() {

			@Override
			public void onLinkClick(View v, String text) {
				// Only the registered link text triggers the policy load. Clicks reported for any
				// other text are ignored.
				if (linkText.equals(text)) {
					KeyboardUtil.hideKeyboard(contentView);
					loadPrivacyPolicyThenOpen(activity);
				}
			}
		});
		ktLinkableTextView.setLinkableText(linkPrefix);
		// 用户名提示语
		String usernameHint = String.format(context.getString(StringResources.nickname_hint), 2, 30);
		// 密码提示语
		String passwordHint = context.getString(StringResources.password_hint);
		final EditText editTextUserName = (EditText) contentView.findViewById(IdRes.username_input);
		final EditText editTextPwd = (EditText) contentView.findViewById(IdRes.password_input);

		// The name hint is formatted with 2 and 30, the same bounds validateCredentials enforces.
		editTextPwd.setHint(passwordHint);
		editTextUserName.setHint(usernameHint);
	}

	@Override
	protected void setupViewsByType(Context context, View contentView, int type) {
		// Styling applies only for page type 1. The last argument differs by kind of view: both
		// inputs share 0.
		if (type == 1) {
			LoginManager.applyStyle(context, contentView.findViewById(IdRes.username_input), type, 0);
			LoginManager.applyStyle(context, contentView.findViewById(IdRes.password_input), type, 0);
			LoginManager.applyStyle(context, contentView.findViewById(IdRes.login_button), type, 1);
			LoginManager.applyStyle(context, contentView.findViewById(IdRes.back_button), type, 3);
			LoginManager.applyStyle(context, contentView.findViewById(IdRes.linkable_text), type, 2);
			((ImageView) contentView.findViewById(IdRes.logo))
					.setImageResource(DrawableRes.logo);
		}
	}

	@Override
	protected int[] getClickableIds() {
		// BasePage binds click and touch listeners to these ids in setupView and clears them in
		// onDestroy.
		return new int[] { IdRes.back_button, IdRes.login_button };
	}

	@Override
	protected View createHeaderView(Context context) {
		ViewBuilder.Options opt = new ViewBuilder.Options();
		opt.showBackButton = true;
		opt.title = context.getString(StringResources.login_title);
		return ViewBuilder.build(context, this, opt);
	}

	@Override
	protected int getPageType() {
		return loginSettings.pageType;
	}

	/**
	 * Copies the current field text into the username and password fields. onClick calls it right
	 * before validation, so the checks see what is on screen at that moment.
	 */
	private void readInputs() {
		final View contentView = getView();
		final EditText editTextUserName = (EditText) contentView.findViewById(IdRes.username_input);
		final EditText editTextPwd = (EditText) contentView.findViewById(IdRes.password_input);
		this.username = editTextUserName.getEditableText().toString();
		this.password = editTextPwd.getEditableText().toString();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		final Activity activity = (Activity) getPageContext();
		if (id == IdRes.login_button) {
			readInputs();
			if (validateCredentials(username, password)) {
				showLoading();
				LoginManager.loginWithAccount(username, password, new KTAccountManager.KTLoginListener() {
					@Override
					public void onLoginResult(boolean success, KTUser user, KTError err) {
						// Loading is hidden before branching, so it clears on both success and
						// failure.
						hideLoading();
						if (success) {
							ToastUtil.show(StringResources.login_success);
							LoginManager.onLoginSuccess(getPageContext(), loginSettings, AccountLoginPage.this);
						} else {
							ToastUtil.show(err.description);
						}
					}
				});
			}
		} else if (id == IdRes.back_button) {
			// goBack pops this page if it is on top of its stack, or removes it otherwise.
			goBack(activity);
		}
	}

}
