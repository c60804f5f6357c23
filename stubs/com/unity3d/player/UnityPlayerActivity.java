// Stand-in for the Unity engine's player activity, which is not rebuilt here: a plain Activity
// so that GameActivity, the Unity entry, compiles and opens. It renders nothing.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity
{
}
