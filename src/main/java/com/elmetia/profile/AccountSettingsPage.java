/*
 * Shows the signed-in user's account rows (nickname, username, gender, password status, email
 * binding, avatar and the new-message-tip switch) and lets the user change them. All values are
 * read from LoginManager's current user. setupView runs bindContentView once, which calls every
 * refresh method and wires the checkbox. After that, the constructor's notification subscriptions
 * reach onPendingEvent, which repaints only the row that changed. onClick sends gender and avatar
 * changes straight to AccountApi.modifyProfile, and opens AccountEditPage with a "type" extra for
 * nickname (1), email (2) and password (0 or 3).
 */
package com.elmetia.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.account.api.AccountApi;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.activity.PhotoCallback;
import com.elmetia.activity.PhotoCallbackHolder;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.HtmlPage;
import com.elmetia.core.ui.SelectionItems;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.login.LoginManager;
import com.elmetia.loginpage.BasePage;
import com.elmetia.model.TextContent;
import com.elmetia.model.User;
import com.elmetia.open.KTError;
import com.elmetia.open.LanvotecFeatureManager;
import com.elmetia.r.res.DrawableRes;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;
import com.elmetia.r.res.StringResources;
import com.elmetia.tools.DialogUtil;
import com.elmetia.tools.ToastUtil;
import com.elmetia.tools.Tools;
import com.elmetia.widget.DialogHelper;

public class AccountSettingsPage extends BasePage implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Each notification name registered here must match a string tested in onPendingEvent, or that
	 * row will not repaint when the event fires.
	 */
	public AccountSettingsPage(Context context, Intent intent) {
	    super(context, intent);
	    NotificationCenter.addObserver(this, "elmetia.notification.account.email.bind");
	    NotificationCenter.addObserver(this, "com.elmetia.notification.account.gender.changed");
	    NotificationCenter.addObserver(this, "com.elmetia.notification.account.nickname.changed");
	    NotificationCenter.addObserver(this, "elmetia.notification.account.useravatarchanged");
	    NotificationCenter.addObserver(this, "com.elmetia.notification.account.password.set");
    }
	
	/**
	 * Set only by the first bindContentView call; later calls leave the first root in place.
	 */
	private View rootView;
	
	@Override
    protected int getLayoutId() {
	    return LayoutRes.accountSettingsPage;
    }
	
	@Override
	public void onDetach(Context context) {
		super.onDetach(context);
	}
	
	@Override
	protected void setupView(Context context, View root) {
		super.setupView(context, root);
		bindContentView(root, true);
	}
	
	/**
	 * Fills every row from the current user. The passport check runs last, so it overrides the
	 * visibility that the username block and refreshEmailBinding set earlier.
	 */
	private void bindContentView(View root, boolean needRefresh) {
		if (rootView == null) {
			rootView = root;
		}
		View logoutButton = root.findViewById(IdRes.logoutButton);

		refreshNickname();
		
		User me = LoginManager.getCurrentUser();
		View nicknameView = root.findViewById(IdRes.accountNameRow);
		if (nicknameView != null) {
			// An empty or null username hides the whole row rather than showing a blank label.
			boolean hasName = !TextUtils.isEmpty(me.username);
			nicknameView.setVisibility(hasName ? View.VISIBLE : View.GONE);
			if (hasName) {
				TextView nameView = (TextView) root.findViewById(IdRes.accountNameText);
				if (nameView != null) {
					nameView.setText(me.username);
				}
			}
		}
		
		refreshGender();
		
		refreshPasswordStatus();

		refreshEmailBinding();
		
		refreshAvatar();
		
		// The listener is attached before setChecked. If the stored value differs from the box's
		// current state, this initial setChecked fires onCheckedChanged, which saves the user
		// again and posts the switch notification.
		CheckBox cb = (CheckBox) root.findViewById(IdRes.newMessageTipCheckbox);
		cb.setOnCheckedChangeListener(this);
		
		User user = LoginManager.getCurrentUser();
		if (user != null) {
			cb.setChecked(user.receiveNewStatus);
		}
		
		// Assigned only after refreshEmailBinding has run, so on the first bind that method's null
		// check skips the row and visibility is decided here and in the passport branch.
		passwordRow = root.findViewById(IdRes.passwordRow);
		
		// For passport logins the logout button and account-name row are hidden, and the password
		// row appears only when an email is bound.
		if (LoginManager.isPassportLogin()) {
			logoutButton.setVisibility(View.GONE);
			nicknameView.setVisibility(View.GONE);
			passwordRow.setVisibility(isEmailBound() ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Sends a copy carrying the new gender. The local user is changed only after the server
	 * reports success, so a failed request leaves the displayed gender as it was.
	 */
	private void changeGender(int gender) {
		showLoading();
		final User user = LoginManager.getCurrentUser();
		User sending = user.copy();
		// Clears headUrl on the copy only, so the cached user keeps its avatar.
		sending.headUrl = null;
		sending.gender = gender;
		
		AccountApi.modifyProfile(sending, null, null, new RequestCallback() {
			
			@Override
			public void onComplete(NetRequest request, boolean succeed, Object result, Object error) {
				hideLoading();
				if (succeed) {
					// Both the captured user and whatever getCurrentUser returns now are set, so
					// the saved user holds the new gender even if those are different objects.
					user.gender = gender;
					LoginManager.getCurrentUser().gender = gender;
					LoginManager.saveUser(getPageContext());
					ToastUtil.show(StringResources.modifySuccess);
					// Posting this makes onPendingEvent call refreshGender, which repaints the
					// label from the updated user.
					NotificationCenter.post("com.elmetia.notification.account.gender.changed");
				} else {
					KTError ktError = (KTError) error;
					KTLog.d("YpSettingsPage", "setEvent.netUserAccountModifyprofile failed, errorCode = " + ktError.code);
					ToastUtil.show(ktError.description);
				}
			}
		});
	}
	
	@Override
	public void onPendingEvent(Event event) {
	    // Each known event refreshes exactly one row; any other event is ignored.
	    if (event.matches("elmetia.notification.account.email.bind")) {
	    	refreshEmailBinding();
	    } else if (event.matches("com.elmetia.notification.account.nickname.changed")) {
	    	refreshNickname();
	    } else if (event.matches("com.elmetia.notification.account.password.set")) {
	        refreshPasswordStatus();
	    } else if (event.matches("com.elmetia.notification.account.gender.changed")) {
	    	refreshGender();
	    } else if (event.matches("elmetia.notification.account.useravatarchanged")) {
	    	refreshAvatar();
	    } 
	}
	
	@Override
	public void onResume(Context context) {
		super.onResume(context);
		refreshPasswordStatus();
	}
	
	/**
	 * The request is handed to addCancelTag. On success the agreement text opens in an HtmlPage.
	 */
	private void openPrivacyPolicy(final Context context) {
		showLoading();
		addCancelTag(AccountApi.getPrivacyPolicy(new RequestCallback() {
			
			@Override
			public void onComplete(NetRequest request, boolean succeed, Object result, Object error) {
				hideLoading();
				if (succeed) {
					TextContent content = (TextContent)result;
					// The page is built with the holder's context but opened with the context
					// passed to openPrivacyPolicy.
					HtmlPage htmlPage = new HtmlPage(ActivityHolder.getContext(), content.getContent(), null);
					openPage(context, htmlPage);
				} else {
					ErrorHandler.handle(error);
				}
			}
		}));
	}
	
	/**
	 * The edit indicator uses the same feature test as getClickableIds, so it is visible exactly
	 * when nicknameRow is clickable.
	 */
	private void refreshNickname() {
		if (LoginManager.isLoggedIn()) {
			View editIndicator = getContentView().findViewById(IdRes.nicknameEditIndicator);
			if (editIndicator != null) {
				editIndicator.setVisibility(LanvotecFeatureManager.hasFeature(65536L) ? View.VISIBLE : View.GONE);
			}
			TextView nicknameText = (TextView) getContentView().findViewById(IdRes.nicknameText);
			nicknameText.setText(LoginManager.getCurrentUser().nickname);
		}
	}
	
	private void refreshGender() {
		if (LoginManager.isLoggedIn()) {
			User user = LoginManager.getCurrentUser();
			
			TextView genderText = (TextView) getContentView().findViewById(IdRes.genderText);
			// Starts from notSet, so any gender other than 1 or 2 (for example the 0 sent by
			// showGenderDialog's third branch) shows "not set".
			int txtResId = StringResources.notSet;
			switch (user.gender) {
			case 1:
				txtResId = StringResources.genderMale;
				break;
			
			case 2:
				txtResId = StringResources.genderFemale;
				break;
			default:
				break;
			}
			genderText.setText(txtResId);
		}
	}
	
	/**
	 * Nothing opens unless the login check passes. For choices 1 and 2 a request is sent only when
	 * the gender differs from the current one. Every other choice sends changeGender(0), even when
	 * the gender is already 0.
	 */
	private void showGenderDialog() {
		if (!ErrorHandler.checkLogin(this)) {
			return;
		}
		final User user = LoginManager.getCurrentUser();
		DialogUtil.showChoiceDialog((Activity) getPageContext(), SelectionItems.genders(), false, true,
				new DialogUtil.OnChoiceListener() {
					@Override
					public void onChoice(int gender, String genderStr) {
						if (gender == 1) {
							if (user.gender != 1)
								changeGender(1);
						} else if (gender == 2){
							if (user.gender != 2)
								changeGender(2);
						} else {
							changeGender(0);
						}
					}
				});
	}
	private  View passwordRow;
	/**
	 * Picks the cached bitmap first. It falls back to the default drawable only when there is
	 * neither a bitmap nor a headUrl.
	 */
	private void refreshAvatar() {
		if (LoginManager.isLoggedIn()) {
			User user = LoginManager.getCurrentUser();
			ImageView avatarView = (ImageView) getContentView().findViewById(IdRes.avatarImage);
			Bitmap bitmap = user.getAvatar();
			// If there is no bitmap but headUrl is non-empty, the current image is left as it
			// is.
			if (bitmap != null) {
				avatarView.setImageBitmap(bitmap);
			} else if (TextUtils.isEmpty(user.headUrl)){
				avatarView.setImageResource(DrawableRes.defaultAvatar);
			}
		}
	}
	
	private void refreshPasswordStatus() {
		if (LoginManager.isLoggedIn()) {
	        Context context = getPageContext();
			TextView textView = (TextView) getContentView().findViewById(IdRes.passwordStatusText);
	        // The password counts as set when passwordSet > 0. The same test picks the edit type in
	        // onClick.
	        if (isPasswordSet()) {
	        	textView.setText(context.getString(StringResources.passwordSet));
	        } else {
	        	textView.setText(context.getString(StringResources.notSet));
	        }
		}
    }
	
	/**
	 * Unlike the other refresh methods this one has no login check. When bound, it shows the
	 * email, hides the arrow and bind prompt, and shows passwordRow. When unbound, the title
	 * depends on whether Tools.getBindingInfo returns non-null.
	 */
	private void refreshEmailBinding() {
		View root = getContentView();
		Context context = getPageContext();
	    TextView emailTxt = (TextView) root.findViewById(IdRes.emailText);
	    LinearLayout bindEmailLayout = (LinearLayout) root.findViewById(IdRes.bindEmailLayout);
	    
	    if (isEmailBound()) {
	    	if (this.passwordRow!=null)this.passwordRow.setVisibility(View.VISIBLE);
        	root.findViewById(IdRes.emailArrow).setVisibility(View.GONE);
	    	emailTxt.setText(LoginManager.getCurrentUser().email);
	    	bindEmailLayout.setVisibility(View.GONE);
	    	TextView titleTxt  = (TextView) root.findViewById(IdRes.emailTitleText);
			titleTxt.setText(context.getString(StringResources.emailTitle));
	    } else {
	    	root.findViewById(IdRes.emailArrow).setVisibility(View.VISIBLE);
	    	bindEmailLayout.setVisibility(View.VISIBLE);
	    	emailTxt.setText(context.getString(StringResources.emailNotBound));
	    	TextView titleTxt  = (TextView) root.findViewById(IdRes.emailTitleText);
	    	if (Tools.getBindingInfo() != null) {
	    		titleTxt.setText(context.getString(StringResources.emailTitle));
	    	} else {
	    		titleTxt.setText(context.getString(StringResources.bindEmailTitle));
	    	}
	    }
	}
	
	/**
	 * A null or empty email counts as not bound.
	 */
	private boolean isEmailBound() {
		User user = LoginManager.getCurrentUser();
		return !TextUtils.isEmpty(user.email);
	}
	
	private boolean isPasswordSet() {
		User user = LoginManager.getCurrentUser();
		return user.passwordSet > 0;
	}
	
	/**
	 * The two arrays differ only in nicknameRow, which is clickable only when the feature test
	 * passes.
	 */
	@Override
    public int[] getClickableIds() {
		return LanvotecFeatureManager.hasFeature(65536L)
		       ? new int[] { IdRes.accountRow, IdRes.settingsRow, IdRes.avatarRow, IdRes.passwordRow, IdRes.emailRow, IdRes.logoutButton,
				IdRes.genderText, IdRes.genderRow, IdRes.protocolRow, IdRes.nicknameRow }
			: new int[] { IdRes.accountRow, IdRes.settingsRow, IdRes.avatarRow, IdRes.passwordRow, IdRes.emailRow, IdRes.logoutButton,
				IdRes.genderText, IdRes.genderRow, IdRes.protocolRow };
    }
	
	@Override
	protected View createHeaderView(Context context) {
		ViewBuilder.Options options = new ViewBuilder.Options();
		options.showBackButton = true;
		options.title = context.getString(StringResources.accountSettingsTitle);
		return ViewBuilder.build(context, this, options);
	}
	
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the new-message checkbox is handled. When no one is logged in the toggle is not
		// saved and no notification is posted.
		if (buttonView.getId() == IdRes.newMessageTipCheckbox) {
			if (LoginManager.isLoggedIn()) {
				User user = LoginManager.getCurrentUser();
				user.receiveNewStatus = isChecked;
				LoginManager.saveUser(ActivityHolder.getContext());
				NotificationCenter.post("com.elmetia.notification.newmsgtip.switch.changed");
			}
		}
    }

	@Override
	public void onClick(View view) {
		int id = view.getId();
		final Activity activity = (Activity) getPageContext();
		final User user = LoginManager.getCurrentUser();
		
		// The callback is stored in the static PhotoCallbackHolder before the activity starts, so
		// GetPhotoActivity can deliver the picked image. The image is sent as JPEG at quality 60.
		// The isDestroyed check skips saving and toasts once this page is gone.
		if (id == IdRes.avatarRow) {//change user avatar
			Intent intent = new Intent();
			intent.setClass(activity, GetPhotoActivity.class);
			intent.putExtra("need_crop", true);
			PhotoCallbackHolder.callback = new PhotoCallback() {
				
				@Override
				public void onPhotoPicked(Bitmap bmp, String path) {
					if (bmp != null) {
						AccountApi.modifyProfile(user.copy(), null, BitmapUtil.bitmapToJpeg(bmp, 60), new RequestCallback() {
							
							@Override
							public void onComplete(NetRequest request, boolean succeed, Object result, Object error) {
								if (!isDestroyed()) {
									if (succeed) {
										User updatedUser = (User)result;
										// The avatar URL is taken from the server's returned user,
										// not from the copy that was sent.
										LoginManager.updateAvatar(updatedUser.headUrl);
										LoginManager.saveUser(getPageContext());
										ToastUtil.show(StringResources.modifySuccess);
									} else {
										ErrorHandler.handle(error);
									}
								}
							}
						});
					}
				}
			};
			activity.startActivity(intent);
		} else if (id == IdRes.passwordRow) {
			Intent intent=new Intent();
			// passwordSet > 0 opens edit type 0, otherwise type 3.
			if (isPasswordSet()) {
				intent.putExtra("type", 0);
				AccountEditPage editPage = new AccountEditPage(ActivityHolder.getContext(), intent);
				openPage(ActivityHolder.getContext(), editPage);
			}else {
				intent.putExtra("type", 3);
				AccountEditPage editPage = new AccountEditPage(ActivityHolder.getContext(), intent);
				openPage(ActivityHolder.getContext(), editPage);
			}
		} else if (id == IdRes.emailRow) {
			// Tapping the email row when an email is already bound does nothing.
			if (!isEmailBound()) {
				Intent intent=new Intent();
				intent.putExtra("type", 2);
				AccountEditPage editPage = new AccountEditPage(ActivityHolder.getContext(), intent);
				openPage(ActivityHolder.getContext(), editPage);
			}
		} else if (id == IdRes.logoutButton) {
				// Without a bound email, a warning dialog is shown and the user stays logged in;
				// only a bound account logs out here.
				if (!isEmailBound()) {
					DialogHelper.showDialog(activity, activity.getString(StringResources.logoutWarningTitle),
							StringResources.logoutWarningMessage, StringResources.logoutWarningButton, null, false);
				} else {
					// Logs out, then leaves the page; the logout tells the other pages.
					LoginManager.logout();
					goBack(getPageContext());
				}
		} else if (id == IdRes.genderRow) {//change gender
			showGenderDialog();
		} else if (id == IdRes.protocolRow) {
			openPrivacyPolicy(activity);
		} else if (id == IdRes.nicknameRow) {
			// Type 1 opens AccountEditPage for the nickname; the result comes back through the
			// nickname notification.
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			AccountEditPage editPage = new AccountEditPage(ActivityHolder.getContext(), intent);
			openPage(ActivityHolder.getContext(), editPage);
		} 
	}

}
