package com.meltanix.tut.ui.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Both lifecycle methods and the click handler have empty bodies.
 */
public class MainActivity extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }
    
    @Override
    protected void onStop() {
    }

	public void onDateSelectedButtonClick(View v) {
    }
}
