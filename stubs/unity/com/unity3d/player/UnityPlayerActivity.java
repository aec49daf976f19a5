// Stand-in for the Unity engine's UnityPlayerActivity: the engine is not part of this project, so the
// game's activity is a plain Activity here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
