/*
 * Starts a fresh backend and a fresh SDK for every test, and offers helpers that wait for
 * asynchronous results by running the main looper. Before each test a new BackendServer starts and
 * returns its base URL, the process-wide BaseInfo is reset, a plain activity is built and the SDK
 * is started on it. After each test the user is logged out and the server stops. The usual path is
 * send then await: an API call gets a new Outcome as its callback, and the test loops until that
 * outcome is done.
 */
package com.elmetia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elmetia.core.ActivityHolder;
import com.elmetia.login.LoginManager;
import com.elmetia.model.BaseInfo;
import com.elmetia.open.KTError;
import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.ToIntFunction;

import stubserver.BackendServer;

/**
 * Starts the stand-in server and the SDK, as a game would, in a fresh state for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String APP_KEY = "test-key";
    protected static final String APP_SECRET = "test-secret";

    protected BackendServer server;
    protected Activity activity;

    /** What a request's callback was told, and on which thread. */
    protected static class Outcome implements RequestCallback {
        /**
         * Written last in onComplete; because it is volatile, a thread that sees it true also sees
         * the fields set before it.
         */
        public volatile boolean done;
        public boolean success;
        public boolean onMainThread;
        public Object result;
        public Object error;
        public NetRequest request;

        @Override
        public void onComplete(NetRequest request, boolean success, Object result, Object error) {
            this.request = request;
            this.success = success;
            this.result = result;
            this.error = error;
            // Records whether the callback ran on the main thread, for tests that check this.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    @Before
    public void startSdk() throws Exception {
        server = new BackendServer(APP_KEY, APP_SECRET);
        String baseUrl = server.start();
        // The reset must come before the SDK starts, or the SDK would keep the previous test's
        // base info.
        forgetBaseInfo();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHolder.start(activity, APP_KEY, APP_SECRET, baseUrl);
    }

    @After
    public void stopServer() {
        // Logs out while the server is still running.
        LoginManager.logout();
        server.stop();
    }

    /** Base info is process-wide: a new start begins with none, as a fresh process does. */
    protected static void forgetBaseInfo() throws Exception {
        // loaded is private, so reflection clears it; the public fields are reset directly.
        Field loaded = BaseInfo.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        BaseInfo.gameId = 0;
        BaseInfo.sessionState = null;
        BaseInfo.analyticsKeyForKt = null;
        BaseInfo.analyticsKeyForGame = null;
    }

    /** Runs the main looper until the condition holds, as the game's main thread would. */
    protected static void await(BooleanSupplier condition) {
        // A wait fails after 15 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs posted main-thread work such as callbacks, and the short sleep lets
            // background threads make progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static Outcome await(Outcome outcome) {
        await(() -> outcome.done);
        return outcome;
    }

    /** Makes one API call with a fresh callback and waits for its outcome. */
    protected static Outcome send(ToIntFunction<Outcome> call) {
        Outcome outcome = new Outcome();
        // The int the call returns is ignored; only the callback matters.
        call.applyAsInt(outcome);
        return await(outcome);
    }

    protected static KTError errorOf(Outcome outcome) {
        // Fails the test if the call succeeded, then casts the error to KTError.
        assertFalse("expected a failure", outcome.success);
        return (KTError) outcome.error;
    }
}
