// Stand-in for the game-center SDK, which can't be had here: the activity its screens would run
// in. The stand-in shows no screens; the bridge only names this class in its intents.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
