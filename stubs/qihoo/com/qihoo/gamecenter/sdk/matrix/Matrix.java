// Stand-in for the game-center SDK, which can't be had here: its entry point. It shows no screen,
// reaches no service, holds no key and checks nothing. Every call answers its callback, later on
// the main thread, with a failure, unless a test's own call to setAnswer has set the answer for
// the intent's function_code. Only what the bridge calls.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;
import java.util.Map;

public final class Matrix {
    /** The answer to a call with no answer set. */
    private static final String FAILURE = "{\"errno\":-1,\"errmsg\":\"no answer set in the stand-in\"}";

    private static final Map<Integer, String> answers = new HashMap<>();

    private Matrix() {
    }

    /** A fresh start: the answers set so far are forgotten. */
    public static synchronized void init(Activity activity) {
        answers.clear();
    }

    public static void destroy(Activity activity) {
    }

    /** What the calls with this function_code answer from now on. */
    public static synchronized void setAnswer(int functionCode, String answer) {
        answers.put(functionCode, answer);
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        answer(intent, callback);
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        answer(intent, callback);
    }

    private static synchronized void answer(Intent intent, IDispatcherCallback callback) {
        int functionCode = intent.getIntExtra("function_code", 0);
        String answer = answers.getOrDefault(functionCode, FAILURE);
        Log.i("Matrix", "function " + functionCode + " answers " + answer);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onFinished(answer));
        }
    }
}
