// Stand-in for Unity's player activity. Unity is the game's engine and host and is not rebuilt
// here: this plain Activity only lets StartActivity hand over to it and the game's calls run on it.
package com.unity3d.player;

import android.app.Activity;

/**
 * The body here is empty, whereas Unity's starts its player on create.
 */
public class UnityPlayerActivity extends Activity
{
}
