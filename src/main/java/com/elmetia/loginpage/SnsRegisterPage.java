/*
 * Collects a nickname for a user who signed in through SNS, then completes registration with it.
 * The constructor reads the SNS user and the LoginSettings from extraParams under "user" and
 * "settings", and setupView pre-fills the nickname from that user. A click on the register button
 * validates the nickname and calls LoginManager.loginWithSns, registering the returned tag for
 * cancellation. On success it sets the channel type and hands off to LoginManager.onLoginSuccess.
 * The back key is swallowed, so the user cannot leave this page that way.
 */
package com.elmetia.loginpage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvotec.plugin.sns.KTSNSUser;
import com.lanvotec.util.KTLog;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginSettings;
import com.elmetia.model.BaseInfo;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.r.res.DrawableRes;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;
import com.elmetia.r.res.StringResources;
import com.elmetia.tools.ToastUtil;
import com.elmetia.tools.Tools;

import java.util.HashMap;

public class SnsRegisterPage extends BasePage {
	/**
	 * Taken from extraParams. onClick reads its id and SNS type, so register clicks need it
	 * non-null.
	 */
	private KTSNSUser snsUser;
	LoginSettings settings;

	public SnsRegisterPage(Context context, Intent intent, HashMap<String, Object> extraParams) {
		super(context, intent, extraParams);
		// With null extraParams both snsUser and settings stay null.
		if (extraParams != null) {
			snsUser = (KTSNSUser) extraParams.get("user");
			settings = (LoginSettings) extraParams.get("settings");
		}
	}

	/**
	 * Rejects an empty name, a text length outside 2 to 30, and any disallowed character. Returns
	 * false with a toast on the first failure.
	 */
	private boolean validateNickname(String nickName) {
		if (nickName == null || nickName.length() < 1) {
			ToastUtil.show(StringResources.nickname_empty);
			return false;
		} else if (Tools.getTextLength(nickName) > 30 || Tools.getTextLength(nickName) < 2) {
			ToastUtil.show(StringResources.nickname_length_invalid);
			return false;
		} else {
			int length = nickName.length();
			for (int offset = 0; offset < length; offset++) {
				// Allowed code points are ASCII digits 48–57, ASCII letters 65–90 and 97–122, and
				// two CJK ideograph ranges. For example, in "Tom_1" the '_' (95) fails.
				int codePoint = nickName.codePointAt(offset);
				// 不能有特殊字符
				if (!(codePoint >= 48 && codePoint <= 57 || codePoint >= 65 && codePoint <= 90
						|| codePoint >= 97 && codePoint <= 122 || codePoint >= 13312 && codePoint <= 19893
						|| codePoint >= 19968 && codePoint <= 40891)) {
					ToastUtil.show(StringResources.nickname_format_invalid);
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.sns_register;
	}

	@Override
	public void onDestroy(Context context) {
		// References are cleared before the base teardown runs.
		snsUser = null;
		settings = null;
		super.onDestroy(context);
	}

	@Override
	protected void setupView(Context context, View contentView) {
		super.setupView(context, contentView);
		EditText editNickName = (EditText) contentView.findViewById(IdRes.nickname_input);
		String nickName = null;
		// With no SNS user or an empty nickname, the field keeps only the hint, which states the 2
		// and 30 bounds.
		if (snsUser != null) {
			nickName = snsUser.getNickname();
		}
		editNickName.setHint(String.format(context.getString(StringResources.nickname_hint),
				2, 30));
		if (!TextUtils.isEmpty(nickName)) {
			editNickName.setText(nickName);
		}
	}

	@Override
	protected void setupViewsByType(Context context, View contentView, int type) {
		// Styling applies only for page type 1, as in AccountLoginPage.
		if (type == 1) {
			LoginManager.applyStyle(context, contentView.findViewById(IdRes.nickname_input), type, 0);
			LoginManager.applyStyle(context, contentView.findViewById(IdRes.register_button), type, 1);
			ImageView imageViewLogo = (ImageView) contentView.findViewById(IdRes.logo);
			imageViewLogo.setImageResource(DrawableRes.logo);

			String headResource = Tools.getHeadResource();
			if (!TextUtils.isEmpty(headResource)) {
				// The cast assumes the logo's parent is a FrameLayout. When there are no params
				// yet, the logo gets wrap-content size in both directions before being
				// centred.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageViewLogo
						.getLayoutParams();
				if (params == null) {
					params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
				}
				params.gravity = Gravity.CENTER_HORIZONTAL;
				imageViewLogo.setLayoutParams(params);
			}
			LoginManager.applyStyle(context, contentView.findViewById(IdRes.register_tip), type, 2);
		}
	}

	@Override
	protected int[] getClickableIds() {
		return new int[] { IdRes.register_button };
	}

	@Override
	protected View createHeaderView(Context context) {
		// showBackButton is not set here, unlike AccountLoginPage's header.
		ViewBuilder.Options opt = new ViewBuilder.Options();
		opt.title = context.getString(StringResources.register_title);
		return ViewBuilder.build(context, this, opt);
	}

	@Override
	protected int getPageType() {
		// Requires settings, taken from extraParams, to be non-null.
		return settings.pageType;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.register_button) {
			final View contentView = getView();
			String nickName = ((EditText) contentView.findViewById(IdRes.nickname_input)).getText()
					.toString();
			if (validateNickname(nickName)) {
				KTLog.d("Register", "id=" + BaseInfo.gameId + " nickName=" + nickName
						+ " userId=" + snsUser.getUserId() + " snstype=" + snsUser.getSnsType());
				addCancelTag(LoginManager.loginWithSns(snsUser.getSnsType(), snsUser, nickName,
						true, new KTAccountManager.KTLoginListener() {
							@Override
							public void onLoginResult(boolean success, KTUser user, KTError error) {
								// A reply arriving after destroy is ignored.
								if (isDestroyed()) {
									return;
								}
								if (success) {
									// The channel type is set before onLoginSuccess runs.
									ChannelConfig.getInstance().setType("type_sns");
									LoginManager.onLoginSuccess(getPageContext(), settings, SnsRegisterPage.this);
								} else {
									ErrorHandler.handle(error);
								}
							}
						}));
			}
		}
	}

	/**
	 * The empty body replaces BasePage's goBack, so pressing back does not leave this page.
	 */
	@Override
	public void onBackPressed(Context context) {
	}
}
