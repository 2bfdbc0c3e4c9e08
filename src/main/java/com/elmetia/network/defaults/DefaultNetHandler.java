/*
 * Checks and decorates outgoing requests before the network dispatcher sends them, and
 * post-processes their results. fetch runs its checks in a fixed order: connectivity, base info,
 * feature enabled, then login. On the first failure it returns one of four lazily built, shared
 * canned error responses; otherwise it adds game, session, token and signature parameters and
 * returns null. When base info is missing, fetch blocks the calling thread until a base-info load
 * finishes and then starts over. onResponse localizes failure messages, logs the user out on three
 * error codes unless the URL is on a silent list, and merges fresh data for the current user into
 * the saved login.
 */
package com.elmetia.network.defaults;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lanvotec.net.NetRequest;
import com.lanvotec.net.NetResponse;
import com.lanvotec.net.RequestCallback;
import com.lanvotec.net.RequestHandler;
import com.lanvotec.net.ResponseObserver;
import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.util.HashUtils;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.elmetia.core.ActivityHolder;
import com.elmetia.login.LoginManager;
import com.elmetia.model.BaseInfo;
import com.elmetia.model.User;
import com.elmetia.open.KTError;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Runs before each request goes out and after each response arrives. fetch returns null
 * to let the request proceed, or one of the shared canned responses below.
 */
public class DefaultNetHandler implements RequestHandler, ResponseObserver {

    /**
     * Written by the baseinfo callback and polled by the thread waiting in fetch.
     */
    static class CallbackState {
        /**
         * Volatile so the writes made on the callback thread become visible to the thread polling
         * in fetch without any lock.
         */
        volatile boolean done;
        volatile boolean succeeded;
    }

    /**
     * Each canned response is created at most once by its synchronized accessor and then handed to
     * every caller as the same instance. If building the body throws, the exception is only
     * logged, and the response without a body is kept and reused.
     */
    private static NetResponse networkUnavailableResponse;
    private static NetResponse needLoginResponse;
    private static NetResponse featureDisabledResponse;
    private static NetResponse errorResponse;

    private synchronized static NetResponse networkUnavailableResponse() {
        if (networkUnavailableResponse == null) {
            networkUnavailableResponse = new NetResponse();
            try {
                JSONObject json = new JSONObject();
                json.put("error_code", 10101);
                networkUnavailableResponse.setBody(json.toString().getBytes("utf-8"));
            } catch (Exception e) {
                KTLog.d("KTNetDefaultHandler", "", e);
            }
        }
        return networkUnavailableResponse;
    }

    private synchronized static NetResponse needLoginResponse() {
        if (needLoginResponse == null) {
            needLoginResponse = new NetResponse();
            try {
                JSONObject json = new JSONObject();
                json.put("error_code", 11101);
                json.put("error", "Need Login");
                needLoginResponse.setBody(json.toString().getBytes("utf-8"));
            } catch (Exception e) {
                KTLog.d("KTNetDefaultHandler", "", e);
            }
        }
        return needLoginResponse;
    }

    private synchronized static NetResponse featureDisabledResponse() {
        if (featureDisabledResponse == null) {
            featureDisabledResponse = new NetResponse();
            try {
                JSONObject json = new JSONObject();
                json.put("error_code", 11102);
                json.put("error", "ElmeTia features is disabled in portal side");
                featureDisabledResponse.setBody(json.toString().getBytes("utf-8"));
            } catch (Exception e) {
                KTLog.d("KTNetDefaultHandler", "", e);
            }
        }
        return featureDisabledResponse;
    }

    private synchronized static NetResponse errorResponse() {
        if (errorResponse == null) {
            errorResponse = new NetResponse();
            try {
                JSONObject json = new JSONObject();
                json.put("error_code", 10104);
                // The message comes from ErrorMessages, which maps 10104 to the localized
                // network-error string, so ActivityHolder must hold a Context the first time this
                // runs.
                json.put("error", ErrorMessages.getErrorMessage(10104, null));
                errorResponse.setBody(json.toString().getBytes("utf-8"));
            } catch (Exception e) {
                KTLog.d("KTNetDefaultHandler", "", e);
            }
        }
        return errorResponse;
    }

    /**
     * Matched by substring against the request URL in onResponse. A failure with code 150101,
     * 150102 or 150104 on a matching URL skips the forced logout.
     */
    private static final String errorSilentPaths[] = new String[] { "game/msgbox/latest", "friendlist/friendship_requests/check", "query/state/messages" };

    /**
     * Matched by substring in fetch, so a base-info request is never held waiting for base info to
     * load.
     */
    private static final String baseInfoPaths[] = new String[] { "game/general/baseinfo" };

    @Override
    public NetResponse fetch(NetRequest request) {
        // Stays null unless a check fails, and null tells the dispatcher to send the request. The
        // do-while(false) lets each check break straight to the single return.
        NetResponse response = null;

        do {
            Context context = ActivityHolder.getContext();
            //if network is not available, return a predefined error response
            if (!SysUtils.isNetworkAvailable(context)) {
                response = DefaultNetHandler.networkUnavailableResponse();
                break;
            }

            //if baseinfo is not loaded and this request is not for getting baseinfo, we request it and wait for the callback
            if (BaseInfo.isLoaded() == false) {
                boolean isBaseInfoRequest = false;
                if (!TextUtils.isEmpty(request.url)) {
                    for (int i = 0; i < DefaultNetHandler.baseInfoPaths.length; ++i)
                        if (request.url.indexOf(DefaultNetHandler.baseInfoPaths[i]) != -1) {
                            isBaseInfoRequest = true;
                            break;
                        }
                }
                if (isBaseInfoRequest == false) {
                    final CallbackState state = new CallbackState();
                    ActivityHolder.autoUpdateBaseInfo(ActivityHolder.getContext(), new RequestCallback() {
                        @Override
                        public void onComplete(NetRequest req, boolean success, Object result, Object error) {
                            state.done = true;
                            state.succeeded = success;
                        }
                    });
                    // The calling thread polls every 50 ms until the callback marks it done. An
                    // interruption keeps the thread's interrupt flag and stops the wait, as a
                    // failure.
                    while (state.done == false) {
                        try {
                            Thread.sleep(50l);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    if (state.succeeded) {
                        NotificationCenter.post("com.elmetia.notification.baseinfo.autoupdated");
                        // Reruns every check from the top, including connectivity, now that the
                        // load has succeeded; the recursive result is returned unchanged.
                        return DefaultNetHandler.this.fetch(request);
                    } else {
                        response = DefaultNetHandler.errorResponse();
                        break;
                    }
                }
            }

            //if ElmeTia is not enabled and this request does not skip that check, we return a predefined error response
            if (!request.getOption("skip-ktenabled-check", false) && !BaseInfo.isEnabled()) {
                response = DefaultNetHandler.featureDisabledResponse();
                break;
            }

            // A gameId of 0 adds no game_id parameter.
            if (BaseInfo.gameId != 0) {
                request.addParam("game_id", "" + BaseInfo.gameId);
            }

            if (!TextUtils.isEmpty(BaseInfo.sessionState)) {
                request.addParam("s_s", BaseInfo.sessionState);
            }

            //if this request requires auth and the use is not logged in, we return a predefined error response
            if (request.getOption("auth-required", false) && !LoginManager.isLoggedIn()) {
                response = DefaultNetHandler.needLoginResponse();
                break;
            }

            // this user is logged in, we append access token to request
            if (LoginManager.isLoggedIn()) {
                request.addParam("user_token", LoginManager.getCurrentUser().token);
            }

            // need signature
            if (request.getOption("sign-required", false)) {
                // Must stay after every other addParam in fetch, because the signature covers the
                // parameter set as it stands at this point.
                request.addParam("signature", DefaultNetHandler.computeSignature(request));
            }
        } while (false);
        return response;
    }

    /**
     * Sorts the request's parameter names and leaves out s_s and any name that is also a body
     * part. It joins the rest as percent-encoded name=value pairs and hashes the app secret
     * followed by that string. Example: params b=2, a=1 and s_s=x give a%3D1%26b%3D2, and the
     * result is HashUtils.hash(secret + "a%3D1%26b%3D2"). Values are inserted without encoding.
     */
    private final static String computeSignature(NetRequest request) {
        String computedString = "";
        String appSecret = ActivityHolder.getAppSecret();
        Set<String> paramNames = request.getParamNames();
        // The TreeSet is a copy in ascending String order, so the removals below leave the
        // request's own name set untouched.
        Set<String> sortedParamNames = new TreeSet<String>(paramNames);

        if (sortedParamNames.contains("s_s")) {
            sortedParamNames.remove("s_s");
        }
        Set<String> bodyNames = request.getBodyPartNames();
        if (bodyNames != null) {
            for (String bodyName : bodyNames) {
                sortedParamNames.remove(bodyName);
            }
        }

        boolean first = true;
        for (String name : sortedParamNames) {
            computedString += (first ? "" : "%26");
            computedString += name + "%3D" + request.getParam(name);
            first = false;
        }

        return HashUtils.hash(appSecret + computedString);
    }

    @Override
    public void onResponse(NetRequest request, NetResponse response, Object data, boolean success, Object finalData, Object finalError) {
        // The cast requires finalError to be a KTError, which is what
        // DefaultResponseParser.buildError produces.
        if (success == false && finalError != null) {
            KTError error = (KTError) finalError;
            // The server's text is saved in failureReason before description is replaced by the
            // localized message, which falls back to that same text when no resource matches.
            error.failureReason = error.description;
            error.description = ErrorMessages.getErrorMessage(error.code, error.description);
            try {
                switch (error.code) {
                    case 150101:
                    case 150102:
                    case 150104: {
                        boolean silent = false;

                        if (!TextUtils.isEmpty(request.url)) {
                            for (int i = 0; i < DefaultNetHandler.errorSilentPaths.length; ++i) {
                                if (request.url.indexOf(DefaultNetHandler.errorSilentPaths[i]) != -1) {
                                    silent = true;
                                    break;
                                }
                            }
                        }

                        if (!silent) {
                            error.description = null;
                            // The logout and the expiry notification are posted to the main
                            // looper, so they run later on the UI thread whatever thread delivered
                            // this response.
                            Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    LoginManager.logout();
                                    NotificationCenter.post(new Event("com.elmetia.notification.usertoken.expired"));
                                    return false;
                                }
                            });
                            handler.sendEmptyMessage(0);
                        }
                    }
                    break;
                    default:
                        break;
                }

            } catch (Exception ex) {
                KTLog.d("KTNetDefaultHandler", "", ex);
            }
        }

        // A successful response that parsed into the logged-in user's own User model refreshes the
        // stored current user in place and persists it; User data for other users is ignored.
        if (LoginManager.isLoggedIn() && success && finalData != null && finalData instanceof User) {
            User newUser = (User) finalData;
            User currentUser = LoginManager.getCurrentUser();
            if (newUser.isCurrentUser()) {
                currentUser.copyFrom(newUser);
                LoginManager.saveUser(ActivityHolder.getContext());
            }
        }
    }

}
