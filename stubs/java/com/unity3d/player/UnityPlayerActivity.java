// Stand-in for the Unity engine's player activity (com.unity3d.player): a plain Activity that
// UnityWrapper extends; the engine itself is not part of this build.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
