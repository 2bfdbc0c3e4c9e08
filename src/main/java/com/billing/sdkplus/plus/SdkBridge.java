/*
 * Wraps the Matrix SDK's account, social, ranking, forum and sharing functions behind one shared
 * object. Most public requests first pass checkReadyState. It reports a failure code straight to
 * the caller's ResultCallback. The request then builds an Intent with a function_code and its
 * extras and hands it to Matrix.execute or Matrix.invokeActivity, together with a callback class
 * for that function. The shared state is the singleton and the userInfo field, which
 * UserInfoCallback fills after requestUserInfo trades an access token. Requests gated by
 * checkReadyState therefore proceed only once that record holds an id. The static helpers at the
 * end parse the SDK's JSON replies for the callback classes.
 */
package com.billing.sdkplus.plus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.billing.sdkplus.account.AccountManager;
import com.billing.sdkplus.callback.ResultCallback;
import com.billing.sdkplus.entity.UserInfo;
import com.billing.sdkplus.util.DialogUtil;
import com.billing.sdkplus.util.Logger;
import com.billing.sdkplus.util.NetworkUtil;
import com.billing.sdkplus.util.PrefsReader;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkBridge {

    /**
     * Package-visible so the callback classes log under the same tag, as FriendRankCallback and
     * UserInfoCallback do.
     */
    static final String TAG = SdkBridge.class.getName();
    private static SdkBridge instance;
    /**
     * Package-visible because UserInfoCallback writes it on a successful fetch. checkReadyState
     * treats null, or a record without an id, as not logged in.
     */
    UserInfo userInfo;

    /**
     * Creates the shared instance lazily, with a second null check inside the lock on the class
     * object. If construction throws, the exception is logged and the current value of instance is
     * returned, which may be null.
     */
    public static SdkBridge getInstance() {
        try {
            if (instance == null) {
                synchronized (SdkBridge.class) {
                    if (instance == null) {
                        instance = new SdkBridge();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "实例化失败！");
        }
        return instance;
    }

    /**
     * Static, so the Activity can be passed to Matrix.init before getInstance has ever been
     * called.
     */
    public static void init(Activity activity) {
        Logger.log(TAG, "QihooSDK onCreate()");
        Logger.log(TAG, "奇虎初始化!");
        Matrix.init(activity);
    }

    public static void destroy(Activity activity) {
        Logger.log(TAG, "QihooSDK onDestroy");
        Matrix.destroy(activity);
    }

    /**
     * Builds the same extras that login() sets inline: function_code 257 plus the display flags
     * listed below. It names ContainerActivity as the target, so it needs a Context.
     */
    private static Intent buildLoginIntent(Context context, boolean screenOrientation) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("screen_orientation", screenOrientation);
        intent.putExtra("function_code", 257);
        intent.putExtra("login_show_close_icon", true);
        intent.putExtra("support_offline", false);
        intent.putExtra("show_autologin_switch", true);
        intent.putExtra("hide_wellcom", false);
        intent.putExtra("autologin_noui", false);
        intent.putExtra("show_dlg_on_failed_autologin", false);
        return intent;
    }

    /**
     * Sets no target component and only the function_code extra, the same Intent that logout()
     * builds.
     */
    private static Intent buildLogoutIntent() {
        Intent intent = new Intent();
        intent.putExtra("function_code", 265);
        return intent;
    }

    /**
     * Like the login Intent, but with function_code 258 and without the three autologin-related
     * extras or show_autologin_switch.
     */
    private static Intent buildSwitchAccountIntent(Context context, boolean screenOrientation) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("screen_orientation", screenOrientation);
        intent.putExtra("function_code", 258);
        intent.putExtra("login_show_close_icon", true);
        intent.putExtra("support_offline", false);
        intent.putExtra("hide_wellcom", false);
        return intent;
    }

    /**
     * start and count are passed through as strings with no range check, so paging values are
     * whatever the caller supplies.
     */
    private static Intent buildLocalContactsIntent(String start, String count, boolean screenOrientation) {
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", screenOrientation);
        intent.putExtra("function_code", 518);
        intent.putExtra("start", start);
        intent.putExtra("count", count);
        return intent;
    }

    /**
     * The four strings are stored without checks, so a null argument becomes a null extra under
     * its key.
     */
    private static Intent buildInviteFriendIntent(String nickName, String phone, String qid, String sms, boolean screenOrientation) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 517);
        intent.putExtra("nick_name", nickName);
        intent.putExtra("phone", phone);
        intent.putExtra("qid", qid);
        intent.putExtra("sms", sms);
        intent.putExtra("screen_orientation", screenOrientation);
        return intent;
    }

    /**
     * Produces the same extras that shareWithBackground sets inline, including the conditional
     * background key.
     */
    private static Intent buildShareIntent(String title, String description, String picture, String icon, String backgroundPicture, boolean screenOrientation) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 2069);
        intent.putExtra("screen_orientation", screenOrientation);
        // The key is left out when backgroundPicture is null or empty, not sent as an empty value.
        if (!TextUtils.isEmpty(backgroundPicture)) {
            intent.putExtra("ui_background_pictrue", backgroundPicture);
        }
        intent.putExtra("share_title", title);
        intent.putExtra("share_desc", description);
        intent.putExtra("share_pic", picture);
        intent.putExtra("share_icon", icon);
        return intent;
    }

    private static Intent buildUserInfoIntent(String qid) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 515);
        intent.putExtra("qid", qid);
        return intent;
    }

    /**
     * Targets ContainerActivity, unlike buildInviteFriendIntent, which leaves the component unset.
     */
    private static Intent buildInviteSmsIntent(Context context, String sms, boolean screenOrientation) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("function_code", 526);
        intent.putExtra("screen_orientation", screenOrientation);
        intent.putExtra("sms", sms);
        return intent;
    }

    /**
     * Used by fetchFriendRank. The topnid and orderby keys are the same ones buildGlobalRankIntent
     * sends.
     */
    private static Intent buildFriendRankIntent(String start, String count, String topnId, String orderBy) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 522);
        intent.putExtra("start", start);
        intent.putExtra("count", count);
        intent.putExtra("topnid", topnId);
        intent.putExtra("orderby", orderBy);
        return intent;
    }

    private static Intent buildRankUiIntent(Context context, boolean screenOrientation) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("function_code", 527);
        intent.putExtra("screen_orientation", screenOrientation);
        return intent;
    }

    /**
     * Puts the extras in through a Bundle rather than putExtra. screen_orientation is stored as a
     * boolean and function_code as an int, as in the other builders.
     */
    private static Intent buildForumIntent(Context context, boolean screenOrientation) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", screenOrientation);
        bundle.putInt("function_code", 2049);
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * score and topnId stay strings; no numeric conversion or check is done here.
     */
    private static Intent buildUploadScoreIntent(String score, String topnId) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 516);
        intent.putExtra("score", score);
        intent.putExtra("topnid", topnId);
        return intent;
    }

    private static Intent buildGlobalRankIntent(String topnId, String orderBy) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 521);
        intent.putExtra("topnid", topnId);
        intent.putExtra("orderby", orderBy);
        return intent;
    }

    /**
     * Shows a progress dialog, then asks AccountManager to exchange the access token for a
     * UserInfo. The dialog is handed to UserInfoCallback, which dismisses it and stores the record
     * in userInfo. The caller learns the outcome only through callback, with "3" or "4".
     */
    void requestUserInfo(Context context, String accessToken, ResultCallback callback) {
        AccountManager accountManager = AccountManager.getInstance();
        ProgressDialog dialog = DialogUtil.showProgressDialog(context, "获取用户信息", "正在请求应用服务器,请稍候……");
        Logger.log(TAG, "请求应用服务器，用AccessToken换取UserInfo");
        accountManager.fetchUserInfo(accessToken, new UserInfoCallback(this, dialog, callback));
    }

    /**
     * Applies the same test as the logged-in branch of checkReadyState, but reports to no
     * callback.
     */
    private boolean isLoggedIn() {
        boolean loggedIn;
        if (userInfo != null && userInfo.hasId()) {
            loggedIn = true;
        } else {
            Logger.log(TAG, userInfo == null ? "用户未登录!" : "用户ID为空!");
            loggedIn = false;
        }
        return loggedIn;
    }

    // Reports "1" when offline and "2" when no user with an id is logged in.
    private boolean checkReadyState(Context context, ResultCallback callback) {
        // Order matters. A null callback is checked first so the later branches can safely call
        // it. The network check comes before login state, so an offline device reports "1" even
        // when nobody is logged in. With a null callback nothing is reported and false is
        // returned.
        boolean result;
        if (callback == null) {
            Logger.log(TAG, "奇虎回调函数为空!");
            result = false;
        } else if (!NetworkUtil.isNetworkConnected(context)) {
            Logger.log(TAG, "网络未连接!");
            callback.onResult("1");
            result = false;
        } else {
            // An int flag: 1 for a user with an id, 0 otherwise. Only 0 leads to "2".
            int loggedIn;
            if (userInfo != null && userInfo.hasId()) {
                loggedIn = 1;
            } else {
                Logger.log(TAG, userInfo == null ? "用户未登录!" : "用户ID为空!");
                loggedIn = 0;
            }
            if (loggedIn == 0) {
                callback.onResult("2");
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Uses only the callback and network checks, not checkReadyState, so it runs while userInfo is
     * still null. A null callback just logs, and an offline device gets "1". The reply goes to
     * LoginCallback, which also receives the Context.
     */
    public void login(Context context, ResultCallback callback) {
        if (callback == null) {
            Logger.log(TAG, "奇虎回调函数为空!");
        } else if (!NetworkUtil.isNetworkConnected(context)) {
            Logger.log(TAG, "网络未连接!");
            callback.onResult("1");
        } else {
            Logger.log(TAG, "请求登录");
            // Read from stored preferences on every call, so a changed orientation setting applies
            // to the next request.
            boolean screenOrientation = isOrientationEnabled(context);
            Intent intent = new Intent(context, ContainerActivity.class);
            intent.putExtra("screen_orientation", screenOrientation);
            intent.putExtra("function_code", 257);
            intent.putExtra("login_show_close_icon", true);
            intent.putExtra("support_offline", false);
            intent.putExtra("show_autologin_switch", true);
            intent.putExtra("hide_wellcom", false);
            intent.putExtra("autologin_noui", false);
            intent.putExtra("show_dlg_on_failed_autologin", false);
            Matrix.execute(context, intent, new LoginCallback(this, callback, context));
        }
    }

    /**
     * Needs a logged-in user. On any failed gate checkReadyState has already reported to the
     * callback, so only a log line is added here.
     */
    public void logout(Context context, ResultCallback callback) {
        if (!checkReadyState(context, callback)) {
            Logger.log(TAG, "取消注销账号请求");
        } else {
            Logger.log(TAG, "请求注销账号");
            Intent intent = new Intent();
            intent.putExtra("function_code", 265);
            Matrix.execute(context, intent, new LogoutCallback(this, callback));
        }
    }

    /**
     * Like login, it is gated only by the callback and network checks. It launches through
     * Matrix.invokeActivity, with SwitchAccountCallback receiving the result.
     */
    public void switchAccount(Context context, ResultCallback callback) {
        if (callback == null) {
            Logger.log(TAG, "奇虎回调函数为空!");
        } else if (!NetworkUtil.isNetworkConnected(context)) {
            Logger.log(TAG, "网络未连接!");
            callback.onResult("1");
        } else {
            Logger.log(TAG, "请求切换账号");
            boolean screenOrientation = isOrientationEnabled(context);
            Intent intent = new Intent(context, ContainerActivity.class);
            intent.putExtra("screen_orientation", screenOrientation);
            intent.putExtra("function_code", 258);
            intent.putExtra("login_show_close_icon", true);
            intent.putExtra("support_offline", false);
            intent.putExtra("hide_wellcom", false);
            Matrix.invokeActivity(context, intent, new SwitchAccountCallback(this, callback, context));
        }
    }

    /**
     * Has no gate at all: it runs offline and with a null callback, which is passed unchecked to
     * ExitCallback. Function code 2050 is packed through a Bundle, as in openForum.
     */
    public final void exitApp(Context context, ResultCallback callback) {
        Logger.log(TAG, "退出应用");
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isOrientationEnabled(context));
        bundle.putInt("function_code", 2050);
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(context, intent, new ExitCallback(this, callback));
    }

    public void openForum(Context context, ResultCallback callback) {
        if (!checkReadyState(context, callback)) {
            Logger.log(TAG, "取消登录论坛请求!");
        } else {
            Logger.log(TAG, "登录论坛请求!");
            boolean screenOrientation = isOrientationEnabled(context);
            Bundle bundle = new Bundle();
            bundle.putBoolean("screen_orientation", screenOrientation);
            bundle.putInt("function_code", 2049);
            Intent intent = new Intent(context, ContainerActivity.class);
            intent.putExtras(bundle);
            // No SDK callback is registered here; null is passed.
            Matrix.invokeActivity(context, intent, null);
            // "3" is sent right after the activity launch, so it means the forum request was
            // started, not that the forum finished.
            callback.onResult("3");
        }
    }

    /**
     * nickName, phone, qid and sms are sent as given. The reply comes back through
     * InviteFriendCallback via Matrix.execute, not invokeActivity.
     */
    public void inviteFriend(Context context, String nickName, String phone, String qid, String sms, ResultCallback callback) {
        if (!checkReadyState(context, callback)) {
            Logger.log(TAG, "取消邀请朋友请求!");
        } else {
            Logger.log(TAG, "邀请朋友请求");
            boolean screenOrientation = isOrientationEnabled(context);
            Intent intent = new Intent();
            intent.putExtra("function_code", 517);
            intent.putExtra("nick_name", nickName);
            intent.putExtra("phone", phone);
            intent.putExtra("qid", qid);
            intent.putExtra("sms", sms);
            intent.putExtra("screen_orientation", screenOrientation);
            Matrix.execute(context, intent, new InviteFriendCallback(this, callback));
        }
    }

    /**
     * Sets the same extras as buildShareIntent, including leaving out ui_background_pictrue when
     * backgroundPicture is empty. The Intent is launched with invokeActivity, and ShareCallback
     * receives the result.
     */
    public void shareWithBackground(Context context, String title, String description, String picture, String icon, String backgroundPicture, ResultCallback callback) {
        if (!checkReadyState(context, callback)) {
            Logger.log(TAG, "取消分享请求!");
        } else {
            Logger.log(TAG, "分享");
            boolean screenOrientation = isOrientationEnabled(context);
            Intent intent = new Intent();
            intent.putExtra("function_code", 2069);
            intent.putExtra("screen_orientation", screenOrientation);
            if (!TextUtils.isEmpty(backgroundPicture)) {
                intent.putExtra("ui_background_pictrue", backgroundPicture);
            }
            intent.putExtra("share_title", title);
            intent.putExtra("share_desc", description);
            intent.putExtra("share_pic", picture);
            intent.putExtra("share_icon", icon);
            Matrix.invokeActivity(context, intent, new ShareCallback(this, callback));
        }
    }

    /**
     * Unlike inviteFriend, this Intent names ContainerActivity and carries only the sms text, not
     * a target nick name, phone or qid.
     */
    public void openInviteSmsUi(Context context, String sms, ResultCallback callback) {
        if (!checkReadyState(context, callback)) {
            Logger.log(TAG, "取消邀请朋友请求!");
        } else {
            Logger.log(TAG, "邀请朋友,有界面");
            boolean screenOrientation = isOrientationEnabled(context);
            Intent intent = new Intent(context, ContainerActivity.class);
            intent.putExtra("function_code", 526);
            intent.putExtra("screen_orientation", screenOrientation);
            intent.putExtra("sms", sms);
            Matrix.invokeActivity(context, intent, new InviteSmsCallback(this, callback));
        }
    }

    /**
     * The cancel branch and the proceed branch log the same message, so it is checkReadyState's
     * own log line that shows why a request stopped.
     */
    public void fetchInvitableFriends(Context context, String start, String count, ResultCallback callback) {
        if (!checkReadyState(context, callback)) {
            Logger.log(TAG, "获取本地通讯录可邀请的好友请求!");
        } else {
            Logger.log(TAG, "获取本地通讯录可邀请的好友请求!");
            boolean screenOrientation = isOrientationEnabled(context);
            Intent intent = new Intent();
            intent.putExtra("screen_orientation", screenOrientation);
            intent.putExtra("function_code", 518);
            intent.putExtra("start", start);
            intent.putExtra("count", count);
            Matrix.execute(context, intent, new InvitableFriendsCallback(this, callback));
        }
    }

    /**
     * Sends no screen_orientation extra, unlike the invite and share requests.
     */
    public void uploadScore(Context context, String score, String topnId, ResultCallback callback) {
        if (!checkReadyState(context, callback)) {
            Logger.log(TAG, "取消上传分数请求!");
        } else {
            Logger.log(TAG, "上传分数请求!");
            Intent intent = new Intent();
            intent.putExtra("function_code", 516);
            intent.putExtra("score", score);
            intent.putExtra("topnid", topnId);
            Matrix.execute(context, intent, new UploadScoreCallback(this, callback));
        }
    }

    /**
     * Builds its Intent with buildFriendRankIntent. FriendRankCallback maps the reply to "3" or
     * "4".
     */
    public void fetchFriendRank(Context context, String start, String count, String topnId, String orderBy, ResultCallback resultCallback) {
        if (!checkReadyState(context, resultCallback)) {
            Logger.log(TAG, "取消获取好友排行榜请求!");
        } else {
            Logger.log(TAG, "获取好友排行榜请求");
            Matrix.execute(context, buildFriendRankIntent(start, count, topnId, orderBy), new FriendRankCallback(this, resultCallback));
        }
    }

    /**
     * Takes no paging or board arguments. The Intent targets ContainerActivity with function_code
     * 527 and the orientation flag only.
     */
    public void fetchFriendRankWithUi(Context context, ResultCallback callback) {
        if (!checkReadyState(context, callback)) {
            Logger.log(TAG, "取获取好友排行榜请求!");
        } else {
            Logger.log(TAG, "获取好友排行榜,有界面显示");
            boolean screenOrientation = isOrientationEnabled(context);
            Intent intent = new Intent(context, ContainerActivity.class);
            intent.putExtra("function_code", 527);
            intent.putExtra("screen_orientation", screenOrientation);
            Matrix.invokeActivity(context, intent, new FriendRankUiCallback(this, callback));
        }
    }

    /**
     * Sends only topnid and orderby, with no start or count; GlobalRankCallback handles the reply.
     */
    public void fetchGlobalRank(Context context, String topnId, String orderBy, ResultCallback callback) {
        if (!checkReadyState(context, callback)) {
            Logger.log(TAG, "取消全球排行榜请求!");
        } else {
            Logger.log(TAG, "获取全球排行榜");
            Intent intent = new Intent();
            intent.putExtra("function_code", 521);
            intent.putExtra("topnid", topnId);
            intent.putExtra("orderby", orderBy);
            Matrix.execute(context, intent, new GlobalRankCallback(this, callback));
        }
    }

    /**
     * The qid identifies the user to look up and may differ from the logged-in user's id.
     * QueryUserInfoCallback receives the reply.
     */
    public void getUserInfoByQid(Context context, String qid, ResultCallback resCallback) {
        if (!checkReadyState(context, resCallback)) {
            Logger.log(TAG, "取消获取用户信息请求!");
        } else {
            Logger.log(TAG, "获取用户信息请求");
            Intent intent = new Intent();
            intent.putExtra("function_code", 515);
            intent.putExtra("qid", qid);
            Matrix.execute(context, intent, new QueryUserInfoCallback(this, resCallback));
        }
    }

    /**
     * Reads data.access_token from a JSON reply; for example {"data":{"access_token":"t"}} gives
     * "t". Malformed JSON, or a missing data object or key, is caught and yields null, so callers
     * must handle null.
     */
    static String extractAccessToken(String result) {
        String accessToken;
        try {
            accessToken = new JSONObject(result).getJSONObject("data").getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
            accessToken = null;
        }
        return accessToken;
    }

    // The stored value "1" turns the SDK's screen_orientation flag off.
    private static boolean isOrientationEnabled(Context context) {
        // Any other stored value, including null, yields true, because equals is called on the
        // literal.
        return !"1".equals(new PrefsReader(context).getOrientation());
    }

    /**
     * True only when errno is present and equals 0. A missing errno defaults to -1, and
     * unparseable text is caught, so both give false.
     */
    static boolean isResultOk(String result) {
        try {
            if (new JSONObject(result).optInt("errno", -1) == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares data.status as a string. {"data":{"status":"1"}} gives true, and a numeric 1 also
     * passes because optString turns it into "1". A missing data object throws JSONException,
     * which is caught, giving false.
     */
    static boolean isStatusSuccess(String result) {
        try {
            if ("1".equals(new JSONObject(result).getJSONObject("data").optString("status"))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Applies the same data.status equals "1" test as isStatusSuccess, with the same false result
     * for a missing data object or bad JSON.
     */
    static boolean isUserInfoSuccess(String result) {
        try {
            if ("1".equals(new JSONObject(result).getJSONObject("data").optString("status"))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Treats a reply with errno -1, or with no errno at all since optInt defaults to -1, as an
     * error and logs it through Logger.logError. Text that fails to parse is not counted as an
     * error and returns false.
     */
    static boolean isErrorResponse(String result) {
        try {
            if (-1 == new JSONObject(result).optInt("errno", -1)) {
                Logger.logError(result);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Accepts errno 0 or 1. For example {"errno":1} gives true, while {"errno":2} or a reply
     * without errno gives false.
     */
    static boolean isErrnoSuccessOrPending(String result) {
        try {
            int errno = new JSONObject(result).optInt("errno", -1);
            if (errno == 0 || 1 == errno) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same errno equals 0 test as isResultOk; FriendRankCallback relies on it to choose between
     * "3" and "4".
     */
    static boolean isFriendRankOk(String result) {
        try {
            if (new JSONObject(result).optInt("errno", -1) == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same errno equals 0 test as isResultOk, with false for a missing errno or unparseable text.
     */
    static boolean isSubmitOk(String result) {
        try {
            if (new JSONObject(result).optInt("errno", -1) == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same errno equals 0 test as isResultOk, with false for a missing errno or unparseable text.
     */
    static boolean isQueryOk(String result) {
        try {
            if (new JSONObject(result).optInt("errno", -1) == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads a top-level invite_count and defaults to 0 when the key is missing or cannot be read
     * as a number. A parse failure also yields 0, so a 0 result cannot tell no invites apart from
     * a bad reply.
     */
    static int parseInviteCount(String result) {
        int inviteCount;
        try {
            inviteCount = new JSONObject(result).optInt("invite_count", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            inviteCount = 0;
        }
        return inviteCount;
    }
}
