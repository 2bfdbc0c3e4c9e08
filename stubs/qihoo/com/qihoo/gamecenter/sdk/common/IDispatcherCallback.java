// Stand-in for the game-center SDK, which can't be had here: the callback its calls answer
// through. Only what the bridge calls.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    /** The call's answer, as JSON text. */
    void onFinished(String data);
}
