// Stand-in for the Unity engine's UnityPlayerNativeActivity, which no registry serves: an Activity
// that makes itself the current one when created, as the engine's activity is.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
