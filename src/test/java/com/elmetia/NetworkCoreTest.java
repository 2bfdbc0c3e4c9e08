/*
 * Tests the request layer: the signed common parameters, delivery on the main thread, and the
 * fetching, saving and reloading of base info. It also covers the error codes for logged-out,
 * offline, disabled and HTTP-error cases, along with cancellation, response caching and duplicate
 * callbacks. send, await and errorOf from SdkTestBase work through Outcome callbacks, and
 * server.hits counts requests per path.
 */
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
import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.lanvotec.util.PreferenceUtils;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

public class NetworkCoreTest extends SdkTestBase {

    @Test
    public void signedRequestCarriesCommonParamsAndArrivesOnMainThread() {
        assertTrue(send(cb -> AccountApi.registerByNickname("alice", "secret1", cb)).success);
        // No callback is given here, so the test polls isLoggedIn instead.
        LoginManager.loginWithAccount("alice", "secret1", null);
        await(LoginManager::isLoggedIn);
        User change = new User();
        change.nickname = "alice2";
        Outcome modified = send(cb -> AccountApi.modifyNickname(change, cb));

        assertTrue(String.valueOf(modified.error), modified.success);
        assertTrue(modified.onMainThread);
        assertEquals("alice2", ((User) modified.result).nickname);
        // Every request carries the game id "101" from base info, the session state, the user's
        // token, the app key and a signature.
        assertEquals("101", modified.request.getParam("game_id"));
        assertEquals(BaseInfo.sessionState, modified.request.getParam("s_s"));
        assertEquals(LoginManager.getCurrentUser().token, modified.request.getParam("user_token"));
        assertEquals(APP_KEY, modified.request.getParam("app_key"));
        assertNotNull(modified.request.getParam("signature"));
        // Register, login and modify all ran, yet base info was fetched only once.
        assertEquals(1, server.hits("game/general/baseinfo"));
    }

    @Test
    public void wrongSecretGivesABadSignature() {
        // After restarting with a different secret, the server rejects the request's signature
        // with 10002.
        ActivityHolder.start(activity, APP_KEY, "not-the-secret", ApiUrls.buildUrl(""));
        assertEquals(10002, errorOf(send(cb -> AccountApi.registerByNickname("bob", "pw", cb))).code);
    }

    @Test
    public void baseInfoIsFetchedFirstSavedAndReadBackAtNextStart() throws Exception {
        // A fresh start has no base info. The first request fetches it and saves it under
        // kt_app_baseinfo.
        assertFalse(BaseInfo.isLoaded());
        assertTrue(send(AccountApi::getPrivacyPolicy).success);
        assertNotNull(PreferenceUtils.getPreferences(activity).getString("kt_app_baseinfo", null));

        // After forgetBaseInfo, a restart must restore base info from the saved preference, so the
        // hit count stays 1.
        forgetBaseInfo();
        ActivityHolder.start(activity, APP_KEY, APP_SECRET, ApiUrls.buildUrl(""));
        assertTrue(BaseInfo.isLoaded());
        assertEquals(101, BaseInfo.gameId);
        assertTrue(send(AccountApi::getPrivacyPolicy).success);
        assertEquals(1, server.hits("game/general/baseinfo"));
    }

    @Test
    public void baseInfoWithoutStoreTriggerLocationsStillLoads() {
        // An empty store_config must not stop parsing, and the analytics key is still read.
        BaseInfo.parseBaseInfo("{\"store_config\":{},\"thirdparty_keys\":{\"analytics_game\":\"game-key\"}}");
        assertTrue(BaseInfo.isLoaded());
        assertEquals("game-key", BaseInfo.analyticsKeyForGame);
    }

    @Test
    public void twoFirstRequestsAtOnceBothWaitForTheBaseInfo() {
        // Both requests are sent before either answers, and both must succeed while base info is
        // still being fetched.
        Outcome first = new Outcome();
        Outcome second = new Outcome();
        AccountApi.getPrivacyPolicy(first);
        AccountApi.getPrivacyPolicy(second);
        assertTrue(await(first).success && await(second).success);
    }

    @Test
    public void loggedOutAndOfflineRequestsAnswerTheirCodes() {
        // The logged-out call is answered on the client: 11101, with no hit on the server.
        KTError loggedOut = errorOf(send(cb -> AccountApi.resetPassword("a", "b", cb)));
        assertEquals(11101, loggedOut.code);
        assertEquals("Please log in first.", loggedOut.description);
        assertEquals(0, server.hits("user/account/resetpwd"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the request answers 10101 with the networkError text.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        KTError offline = errorOf(send(AccountApi::getPrivacyPolicy));
        assertEquals(10101, offline.code);
        assertEquals(activity.getString(com.elmetia.res.R.string.networkError), offline.description);
    }

    @Test
    public void featuresSwitchedOffInBaseInfoAnswer11102() {
        // With the server's switch off, requests answer 11102 and never reach the endpoint.
        server.setEnabled(false);
        assertEquals(11102, errorOf(send(AccountApi::getPrivacyPolicy)).code);
        assertEquals(0, server.hits("user/account/privacypolicy"));
    }

    @Test
    public void cancelledRequestDeliversNothing() {
        // This first request loads base info, so the cancelled request below is the only one in
        // flight.
        send(AccountApi::getPrivacyPolicy);
        Outcome cancelled = new Outcome();
        NetRequestSender.cancel(AccountApi.getPrivacyPolicy(cancelled));
        long end = System.currentTimeMillis() + 500;
        // Half a second is allowed for any late delivery. The cancelled callback must still not be
        // done.
        await(() -> System.currentTimeMillis() > end);
        assertFalse(cancelled.done);
    }

    @Test
    public void cacheableRequestIsAnsweredFromCacheTheSecondTimeUntilItExpires() {
        // Both calls use a 60 second cache on the same URL, so the second is served from cache and
        // the server sees one hit.
        Outcome[] outcomes = { sendCacheable("user/account/privacypolicy", 60000), sendCacheable("user/account/privacypolicy", 60000) };
        assertEquals(((TextContent) outcomes[0].result).getContent(), ((TextContent) outcomes[1].result).getContent());
        assertEquals(1, server.hits("user/account/privacypolicy"));

        // A different URL with a 1 ms lifetime expires within the 20 ms wait, so both calls reach
        // the server: 1 + 2 = 3 hits on the path.
        sendCacheable("user/account/privacypolicy?expiring=1", 1);
        long end = System.currentTimeMillis() + 20;
        await(() -> System.currentTimeMillis() > end);
        sendCacheable("user/account/privacypolicy?expiring=1", 1);
        assertEquals(3, server.hits("user/account/privacypolicy"));
    }

    private Outcome sendCacheable(String path, long cacheDuration) {
        Outcome outcome = new Outcome();
        CacheableRequest request = new CacheableRequest(1, cacheDuration);
        request.setUrl(ApiUrls.buildUrl(path));
        request.addParam("app_key", APP_KEY);
        request.setParser(JsonParser.getInstance());
        request.setHandler(DefaultResponseParser.getInstance());
        request.setResponseType(TextContent.class);
        request.addCallback(outcome);
        NetRequestSender.send(request);
        assertTrue(await(outcome).success);
        return outcome;
    }

    @Test
    public void anErrorStatusIsAFailureWhateverItsBody() throws Exception {
        // A local server on a free port answers 503 with a parseable body. The request must still
        // fail with 10104.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            byte[] body = "{\"content\":\"Down for maintenance\"}".getBytes("utf-8");
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        down.start();
        try {
            // Base info is loaded from the test server first, so the request below goes straight
            // to the local server.
            assertTrue(send(AccountApi::getPrivacyPolicy).success);
            Outcome outcome = new Outcome();
            NetRequest request = NetRequestSender.buildRequest("http://127.0.0.1:" + down.getAddress().getPort() + "/user/account/privacypolicy", false, outcome);
            request.setResponseType(TextContent.class);
            NetRequestSender.send(request);
            assertEquals(10104, errorOf(await(outcome)).code);
        } finally {
            down.stop(0);
        }
    }

    @Test
    public void aCallbackAddedTwiceIsToldOnce() {
        int[] calls = new int[2];
        RequestCallback first = (request, success, result, error) -> calls[0]++;
        RequestCallback second = (request, success, result, error) -> calls[1]++;
        // first is added at build time and again below, while second is added once.
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("user/account/privacypolicy"), false, first);
        request.addCallback(second);
        request.addCallback(first);
        NetRequestSender.send(request);
        // Once second has run once, first must also have run exactly once.
        await(() -> calls[1] == 1);
        assertEquals(1, calls[0]);
    }
}
