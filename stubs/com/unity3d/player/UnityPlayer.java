// Stand-in for the Unity engine's UnityPlayer, which no registry serves: it only holds the current
// activity, which the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
