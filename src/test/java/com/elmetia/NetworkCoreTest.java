package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.ApiUrls;
import com.elmetia.login.LoginManager;
import com.elmetia.model.BaseInfo;
import com.elmetia.model.TextContent;
import com.elmetia.model.User;
import com.elmetia.network.defaults.DefaultResponseParser;
import com.elmetia.network.defaults.NetRequestSender;
import com.elmetia.open.KTError;
import com.lanvotec.net.CacheableRequest;
import com.lanvotec.net.JsonParser;
import com.lanvotec.util.PreferenceUtils;

import org.junit.Test;

public class NetworkCoreTest extends SdkTestBase {

    @Test
    public void signedRequestCarriesCommonParamsAndArrivesOnMainThread() {
        assertTrue(send(cb -> AccountApi.registerByNickname("alice", "secret1", cb)).success);
        LoginManager.loginWithAccount("alice", "secret1", null);
        await(LoginManager::isLoggedIn);
        User change = new User();
        change.nickname = "alice2";
        Outcome modified = send(cb -> AccountApi.modifyNickname(change, cb));

        assertTrue(String.valueOf(modified.error), modified.success);
        assertTrue(modified.onMainThread);
        assertEquals("alice2", ((User) modified.result).nickname);
        assertEquals("101", modified.request.getParam("game_id"));
        assertEquals(BaseInfo.sessionState, modified.request.getParam("s_s"));
        assertEquals(LoginManager.getCurrentUser().token, modified.request.getParam("user_token"));
        assertEquals(APP_KEY, modified.request.getParam("app_key"));
        assertNotNull(modified.request.getParam("signature"));
        assertEquals(1, server.hits("game/general/baseinfo"));
    }

    @Test
    public void wrongSecretGivesABadSignature() {
        ActivityHolder.start(activity, APP_KEY, "not-the-secret", ApiUrls.buildUrl(""));
        assertEquals(10002, errorOf(send(cb -> AccountApi.registerByNickname("bob", "pw", cb))).code);
    }

    @Test
    public void baseInfoIsFetchedFirstSavedAndReadBackAtNextStart() throws Exception {
        assertFalse(BaseInfo.isLoaded());
        assertTrue(send(AccountApi::getPrivacyPolicy).success);
        assertNotNull(PreferenceUtils.getPreferences(activity).getString("kt_app_baseinfo", null));

        forgetBaseInfo();
        ActivityHolder.start(activity, APP_KEY, APP_SECRET, ApiUrls.buildUrl(""));
        assertTrue(BaseInfo.isLoaded());
        assertEquals(101, BaseInfo.gameId);
        assertTrue(send(AccountApi::getPrivacyPolicy).success);
        assertEquals(1, server.hits("game/general/baseinfo"));
    }

    @Test
    public void twoFirstRequestsAtOnceBothWaitForTheBaseInfo() {
        Outcome first = new Outcome();
        Outcome second = new Outcome();
        AccountApi.getPrivacyPolicy(first);
        AccountApi.getPrivacyPolicy(second);
        assertTrue(await(first).success && await(second).success);
    }

    @Test
    public void loggedOutAndOfflineRequestsAnswerTheirCodes() {
        KTError loggedOut = errorOf(send(cb -> AccountApi.resetPassword("a", "b", cb)));
        assertEquals(11101, loggedOut.code);
        assertEquals("Please log in first.", loggedOut.description);
        assertEquals(0, server.hits("user/account/resetpwd"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        KTError offline = errorOf(send(AccountApi::getPrivacyPolicy));
        assertEquals(10101, offline.code);
        assertEquals(activity.getString(com.elmetia.res.R.string.networkError), offline.description);
    }

    @Test
    public void featuresSwitchedOffInBaseInfoAnswer11102() {
        server.setEnabled(false);
        assertEquals(11102, errorOf(send(AccountApi::getPrivacyPolicy)).code);
        assertEquals(0, server.hits("user/account/privacypolicy"));
    }

    @Test
    public void cancelledRequestDeliversNothing() {
        send(AccountApi::getPrivacyPolicy);
        Outcome cancelled = new Outcome();
        NetRequestSender.cancel(AccountApi.getPrivacyPolicy(cancelled));
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        assertFalse(cancelled.done);
    }

    @Test
    public void cacheableRequestIsAnsweredFromCacheTheSecondTime() {
        Outcome[] outcomes = { new Outcome(), new Outcome() };
        for (Outcome each : outcomes) {
            CacheableRequest request = new CacheableRequest(1, 60000);
            request.setUrl(ApiUrls.buildUrl("user/account/privacypolicy"));
            request.addParam("app_key", APP_KEY);
            request.setParser(JsonParser.getInstance());
            request.setHandler(DefaultResponseParser.getInstance());
            request.setResponseType(TextContent.class);
            request.addCallback(each);
            NetRequestSender.send(request);
            assertTrue(await(each).success);
        }
        assertEquals(((TextContent) outcomes[0].result).getContent(), ((TextContent) outcomes[1].result).getContent());
        assertEquals(1, server.hits("user/account/privacypolicy"));
    }
}
