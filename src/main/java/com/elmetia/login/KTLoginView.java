package com.elmetia.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elmetia.r.res.IdRes;

/**
 * Lays out its children once, then sizes the top and action containers' top padding from the
 * measured heights of the login buttons and logo.
 */
public class KTLoginView extends FrameLayout {
	private boolean layoutDone;

	public KTLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Padding is computed on the first layout only. Later layouts keep it even if the sizes
		// change.
		if(layoutDone){
			return;
		}
		
		View logoView = findViewById(IdRes.logo);
		View loginButtons = findViewById(IdRes.loginButtons);
		View topContainer = findViewById(IdRes.topContainer);
		
		// Measured heights are available here because measuring always finishes before onLayout
		// runs.
		int buttonsHeight = loginButtons.getMeasuredHeight();
		int logoHeight = logoView.getMeasuredHeight();
		int paddingTop = buttonsHeight / 2;
		boolean alignBottom = true;
		// Half the button height, less the logo height, floored at 0. Example: buttonsHeight 300 and logo 100
		// give 150 - 100 = 50.
		if(alignBottom){
			paddingTop -=  logoHeight;
			if(paddingTop < 0){
				paddingTop = 0;
			}
		}
		topContainer.setPadding(topContainer.getPaddingLeft(), paddingTop, topContainer.getPaddingRight(), topContainer.getPaddingBottom());
		// Without a logo the action padding is two thirds of the top padding: buttonsHeight 300 gives 150 * 2
		// / 3 = 100. With a logo it is replaced by buttonsHeight / 3, also 100 for buttonsHeight 300.
		paddingTop =  paddingTop * 2 / 3;
		if(logoHeight > 0 && alignBottom){
			paddingTop = buttonsHeight / 3;
		}
		View actionView = findViewById(IdRes.actionContainer);
		actionView.setPadding(actionView.getPaddingLeft(), paddingTop, actionView.getPaddingRight(), actionView.getPaddingBottom());
		layoutDone = true;
	}
}
