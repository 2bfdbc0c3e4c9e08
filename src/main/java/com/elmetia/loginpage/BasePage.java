/*
 * Abstract base for stack-hosted pages, built from an optional header and a body. createView
 * stacks the header (id 1000) above the body in a vertical LinearLayout, or uses the body alone.
 * It wraps the result in a FrameLayout when getExtraParams is non-null and gives the outermost
 * view id 2000. setupView then hides the keyboard, sets the refresh listener, binds click
 * listeners, adds the more-game entry and applies page-type styling. Events observed while the
 * page is paused wait in pendingEvents until onResume replays them. onDestroy detaches listeners,
 * releases adapters, drops queued events and cancels every request tag added through addCancelTag.
 */
package com.elmetia.loginpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.KeyboardUtil;
import com.elmetia.analytics.Analytics;
import com.elmetia.anim.LoadingAnimator;
import com.elmetia.core.AdapterHelper;
import com.elmetia.core.ui.ModuleRouter;
import com.elmetia.network.defaults.NetRequestSender;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;
import com.elmetia.ui.list.ListPage;
import com.elmetia.widget.PageStack;
import com.elmetia.widget.PageTouchListener;
import com.elmetia.widget.PageView;
import com.elmetia.widget.PullRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

/**
 * Page基本样式，这里头部设计为动态UI，由子类处理；
 * 在中间制定LayoutId，由子类处理；
 * 提供加载中等功能。
 */
public abstract class BasePage extends PageView implements Handler.Callback,
		View.OnClickListener, PullRefreshView.RefreshListener, Observer {

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 意图，可能为null
	 */
	private Intent intent;
	/**
	 * Explicit stack set by setPageStack. When it is null, getPageStack falls back to
	 * getHostStack.
	 */
	private PageStack pageStack;
	/**
	 * 加载中进度框
	 */
	private LoadingAnimator loadingAnimator;
	/**
	 * 主线程 Handler，用于处理加载中消息
	 */
	private Handler handler;
	/**
	 * PageView是否显示了LoadingDialog
	 */
	private boolean loadingShown;
	/**
	 * 是否隐藏头部
	 */
	protected boolean hideTitle;
	/**
	 * 在Page销毁时，这些标记对应的请求会被取消。
	 */
	private ArrayList<Integer> cancelTags;
	/**
	 * Page暂停时收到的事件，等待 onResume 时处理。
	 */
	protected ArrayList<Event> pendingEvents;

	/**
	 * 统一构造器
	 * 
	 * @param context
	 *            {@link #context}
	 * @param intent
	 *            {@link #intent}
	 */
	public BasePage(Context context, Intent intent) {
		// Delegates with null extraParams, so intent may be null.
		this(context, intent, null);
	}

	/**
	 * extraParams is accepted but not stored here; subclasses read it themselves.
	 */
	public BasePage(Context context, Intent intent, HashMap<String, Object> extraParams) {
		super(context);
		this.context = context;
		this.intent = intent;
	}

	public BasePage(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * hideTitle is assigned after the one-argument constructor has already run super(context).
	 */
	public BasePage(Context context, boolean hideTitle) {
		this(context);
		this.hideTitle = hideTitle;
	}

	protected abstract int getLayoutId();

	protected abstract int[] getClickableIds();

	/**
	 * A non-null result enables three things: the FrameLayout wrapper in createView, the more-game
	 * entry, and the entry's cleanup in onDestroy.
	 */
	protected Hashtable<String, Object> getExtraParams() {
		return null;
	}

	/**
	 * Returning null makes createView use the body alone, with no id-1000 header.
	 */
	protected View createHeaderView(Context context) {
		return null;
	}
	/**
	 * Passed to setupViewsByType as the last step of setupView. 0 by default.
	 */
	protected int getPageType(){
		return 0;
	}
	@Override
	protected View createView(Context context) {
		View headerView = createHeaderView(context);
		View contentView =null;
		if (headerView != null) {
			// 1000：头部 id
			headerView.setId(1000);
			LinearLayout headerAndBody = new LinearLayout(context);
			headerAndBody.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			headerAndBody.setOrientation(LinearLayout.VERTICAL);
			headerAndBody.addView(headerView);
			headerAndBody.addView(buildBodyView(context));
			contentView = headerAndBody;
		}else{
			contentView = buildBodyView(context);
		}
		// Because of this wrapper layer, reloadHeader steps into child 0 whenever the root is a
		// FrameLayout.
		if (getExtraParams() != null) {
			FrameLayout container = new FrameLayout(context);
			container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			container.addView(contentView);
			contentView = container;
		}
		// 2000：页面容器 id
		contentView.setId(2000);
		return contentView;
	}

	/**
	 * A layout id of 0 means the body comes from createContentView instead. Otherwise the layout
	 * is inflated with no parent, so it gets no parent layout params.
	 */
	protected View buildBodyView(Context context) {
		View bodyView = null;
		if (getLayoutId() != 0) {
			// Inflation needs the context to be an Activity.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			bodyView = inflater.inflate(getLayoutId(), null);
		} else {
			bodyView = createContentView(context);
		}
		return bodyView;
	}

	protected View createContentView(Context context) {
		return null;
	}

	/**
	 * The order matters: clickable views must exist before they are bound, and type styling runs
	 * last so it can restyle views already set up.
	 */
	@Override
	protected void setupView(Context context, View contentView) {
		super.setupView(context, contentView);
		hideKeyboard();
		PullRefreshView prv = getRefreshView();
		if (prv != null) {
			prv.setRefreshListener(this);
		}
		bindClickListeners(contentView);
		addMoreGameEntry(contentView);
		setupViewsByType(context, contentView, getPageType());
	}
	protected void setupViewsByType(Context context,View contentView,int type){
		
	}
	/**
	 * 补充跳转更多游戏
	 * 
	 * @param bodyView
	 */
	protected void addMoreGameEntry(View bodyView) {
		// bodyView must be a ViewGroup. The entry is inflated against it for layout params but
		// attached by addView. Its id 3000 is how onDestroy finds it to clear the click listener.
		if (getExtraParams() != null) {
			ViewGroup viewGroup = (ViewGroup) bodyView;
			Activity activity = (Activity) getPageContext();
			View moreGame = activity.getLayoutInflater().inflate(LayoutRes.more_game_entry, viewGroup, false);
			// 3000：更多游戏入口 id
			moreGame.setId(3000);
			viewGroup.addView(moreGame);
			moreGame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Context context = getPageContext();
					Analytics.trackEvent(context, "elmetia_community_more_game_click", null);
					// Opening through openPageInContext applies the same duplicate-page check as
					// other navigation.
					ListPage moreGamePage = new ListPage(context, null);
					openPageInContext(context, moreGamePage);
				}
			});
			moreGame.setOnTouchListener(new PageTouchListener());
		}
	}

	/**
	 * Looks up main_listview in the page view. When it is absent the result is null and no refresh
	 * listener is set or cleared.
	 */
	protected PullRefreshView getRefreshView() {
		return (PullRefreshView) getView().findViewById(
				IdRes.main_listview);
	}

	/**
	 * Ids not found in the layout are skipped. Each found view gets this page as click listener
	 * and its own new PageTouchListener.
	 */
	private void bindClickListeners(View contentView) {
		final int[] viewIds = getClickableIds();
		if (viewIds != null) {
			for (int length = viewIds.length, i = 0; i < length; i++) {
				View view = contentView.findViewById(viewIds[i]);
				if (view != null) {
					view.setOnClickListener(this);
					view.setOnTouchListener(new PageTouchListener());
				}
			}
		}
	}

	/**
	 * Returns the page container (id 2000), which holds the header and the body.
	 */
	protected View getContentView() {
		return getView().findViewById(2000);
	}

	public int[] getAdapterViewIds() {
		return null;
	}

	/**
	 * 当前页在栈顶时带动画出栈，否则从栈中移除
	 * 
	 * @param context
	 * @param enterAnimation
	 * @param exitAnimation
	 */
	public void switchPage(Context context, Animation enterAnimation,
			Animation exitAnimation) {
		// Without a host stack nothing happens. A page that is not on top is removed without
		// animation; dismiss and goBack both pass null animations anyway.
		PageStack ps = getHostStack();
		if (ps != null) {
			PageView topPage = ps.getTopPage();
			if (topPage == this) {
				ps.pop(context, enterAnimation, exitAnimation);
			} else {
				ps.remove(context, this);
			}
		}
	}

	protected Context getPageContext() {
		return context;
	}

	/**
	 * Identical to openPageInContext: it pushes with no animations, and only after canOpenPage
	 * agrees.
	 */
	public void openPage(Context context, PageView page) {
		if (canOpenPage(page)) {
			getPageStack().push(context, page, null, null);
		}
	}

	public void openPageInContext(Context context, PageView page) {
		if (canOpenPage(page)) {
			getPageStack().push(context, page, null, null);
		}
	}

	/**
	 * The flag lets hideLoading skip ModuleRouter when this page never showed loading. Shows are
	 * not counted, so two shows followed by one hide clear it.
	 */
	public void showLoading() {
		loadingShown = true;
		ModuleRouter.showLoading();
	}

	public void hideLoading() {
		if (loadingShown) {
			ModuleRouter.hideLoading();
			loadingShown = false;
		}
	}

	/**
	 * Created lazily on the main looper, with this page as its callback, so messages reach
	 * handleMessage.
	 */
	protected Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper(), this);
		}
		return handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		int id = msg.what;
		switch (id) {
		// 显示加载中
		case 1001:
			// The animator is created on the first show message. A hide stops it and drops it, so
			// the next show creates a new one.
			if (loadingAnimator == null) {
				loadingAnimator = new LoadingAnimator();
			}
			loadingAnimator.start();
			break;
		// 隐藏加载中
		case 1002:
			if (loadingAnimator != null) {
				loadingAnimator.stop();
				loadingAnimator = null;
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, as Handler.Callback
		// defines.
		return false;
	}

	public void dismiss(Context context) {
		switchPage(context, null, null);
	}

	public void goBack(Context context) {
		switchPage(context, null, null);
	}

	protected void onPendingEvent(final Event event) {
	}

	// 页面暂停时先缓存观察到的事件，恢复后再处理
	@Override
	public void update(Observable observable, Object data) {
		if (!isDestroyed()) {
			if (data != null && data instanceof Event) {
				Event evt = (Event) data;
				if (isPaused()) {
					if (pendingEvents == null) {
						pendingEvents = new ArrayList<Event>();
					}
					// The list is locked on itself, the same lock taken by flushPendingEvents and
					// onDestroy.
					synchronized (pendingEvents) {
						pendingEvents.add(evt);
					}
				} else {
					onPendingEvent(evt);
				}
			}
		}
	}

	@Override
	public void onDestroy(Context context) {
		// Removing the observer first keeps events from arriving while the page is being torn
		// down.
		NotificationCenter.removeObserver(this);
		hideLoading();
		hideKeyboard();
		PullRefreshView prv = getRefreshView();
		if (prv != null) {
			prv.setRefreshListener(null);
		}
		final int[] ids = getClickableIds();
		if (ids != null) {
			final View contentView = getView();
			int length = ids.length;
			View v = null;
			for (int idx = 0; idx < length; idx++) {
				v = contentView.findViewById(ids[idx]);
				if (v != null) {
					v.setOnClickListener(null);
					v.setOnTouchListener(null);
				}
			}
		}
		clearTopListeners();
		if (getExtraParams() != null) {
			final View view = getView();
			View moreGame = view.findViewById(3000);
			if (moreGame != null) {
				moreGame.setOnClickListener(null);
			}
		}

		final int[] adapterViewIds = getAdapterViewIds();
		if (adapterViewIds != null) {
			final View view = getView();
			AdapterView<?> adapterView = null;
			AdapterHelper adapterHelper = null;
			for (int i = 0, length = adapterViewIds.length; i < length; i++) {
				adapterView = (AdapterView<?>) view.findViewById(adapterViewIds[i]);
				if (adapterView != null) {
					// Each adapter view found has its helper released and its adapter cleared.
					adapterHelper = AdapterHelper.from(adapterView);
					if (adapterHelper != null) {
						adapterHelper.release();
					}
					adapterView.setAdapter(null);
				}
			}
		}
		// Queued events are discarded, not replayed, when the page is destroyed.
		if (this.pendingEvents != null) {
			synchronized (pendingEvents) {
				pendingEvents.clear();
			}
			pendingEvents = null;
		}
		if (cancelTags != null) {
			synchronized (cancelTags) {
				Integer tag = null;
				for (Iterator<Integer> iterator = cancelTags.iterator(); iterator.hasNext();) {
					tag = iterator.next();
					// Every tag recorded by addCancelTag is cancelled here, including tags for
					// requests that have already finished.
					NetRequestSender.cancel(tag);
					if (KTLog.isLogOn()) {
						KTLog.v(this.getClass().getSimpleName(), "KTNet-CancelFromController(tag="
								+ tag + ",thread=" + Thread.currentThread().getName() + ")");
					}
				}
			}
		}
		super.onDestroy(context);
	}

	public void hideKeyboard() {
		KeyboardUtil.hideKeyboard(getView());
	}

	private void clearTopListeners() {
		// Looks inside the id-2000 container and clears listeners on the three tag and go-top
		// views when they are present.
		final View contentView = getContentView();
		if (contentView != null) {
			View v = contentView.findViewById(IdRes.hot_tag_complex);
			if (v != null) {
				v.setOnTouchListener(null);
				v.setOnClickListener(null);
			}
			v = contentView.findViewById(IdRes.new_tag);
			if (v != null) {
				v.setOnTouchListener(null);
				v.setOnClickListener(null);
			}
			v = contentView.findViewById(IdRes.go_top);
			if (v != null) {
				v.setOnTouchListener(null);
				v.setOnClickListener(null);
			}
		}
	}

	public void pushPage(PageView page) {
		if (canOpenPage(page)) {
			getPageStack().push(getPageContext(), page, null, null);
		}
	}

	/**
	 * Refuses a null page, a page with no stack to go on, and any page of the same class as the
	 * current top, so a second tap cannot stack two copies of the same page.
	 */
	private boolean canOpenPage(PageView page) {
		boolean can = false;
		if (page != null) {
			PageStack ps = getPageStack();
			if (ps != null) {
				PageView pageTop = ps.getTopPage();
				// Classes are compared exactly, so a subclass counts as different. For example,
				// with an AccountInfoPage on top, pushing another AccountInfoPage is refused.
				if (pageTop == null || (pageTop.getClass() != page.getClass())) {
					can = true;
				}
			} else {
				can = false;
			}
		}
		return can;
	}

	private PageStack getPageStack() {
		return pageStack != null ? pageStack : getHostStack();
	}

	public void setPageStack(PageStack ps) {
		pageStack = ps;
	}

	@Override
	public void onResume(Context context) {
		super.onResume(context);
		// Queued events replay after the superclass has resumed the page.
		flushPendingEvents();
	}

	/**
	 * Does nothing when there is no id-1000 header. If createHeaderView now returns null, the old
	 * header is removed and nothing replaces it. Otherwise the new header goes in at index 0,
	 * above the body.
	 */
	protected void reloadHeader() {
		final View view = getView();
		View oldHeader = view.findViewById(1000);
		if (oldHeader != null) {
			ViewGroup container = (ViewGroup) getView();
			if (container instanceof FrameLayout) {
				container = (ViewGroup) container.getChildAt(0);
			}
			container.removeView(oldHeader);
			View header = createHeaderView(getPageContext());
			if (header != null) {
				header.setId(1000);
				container.addView(header, 0);
			}
		}
	}

	/**
	 * If the page is destroyed mid-replay, the loop stops and the list is left uncleared. The
	 * remaining events are never delivered.
	 */
	private void flushPendingEvents() {
		if (pendingEvents != null) {
			synchronized (pendingEvents) {
				for (Iterator<Event> iterator = pendingEvents.iterator(); iterator
						.hasNext();) {
					if (isDestroyed()) {
						break;
					} else {
						onPendingEvent(iterator.next());
					}
				}
				if (!isDestroyed()) {
					pendingEvents.clear();
				}
			}
		}
	}

	/**
	 * The list is created on first use. Each tag added here is cancelled in onDestroy.
	 */
	protected synchronized void addCancelTag(int tag) {
		if (cancelTags == null) {
			cancelTags = new ArrayList<Integer>();
		}
		cancelTags.add(tag);
	}

	@Override
	public void onBackPressed(Context context) {
		super.onBackPressed(context);
		goBack(context);
	}

	@Override
	public void onPause(Context context) {
		// The keyboard is hidden before the superclass pauses the page.
		hideKeyboard();
		super.onPause(context);
	}

	@Override
	public void onPageReady() {
	}

	/** The list was pulled to refresh; pages with lists reload. */
	@Override
	public void onRefresh() {
	}
}
