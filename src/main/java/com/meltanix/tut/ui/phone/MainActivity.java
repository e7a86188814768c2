package com.meltanix.tut.ui.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The lifecycle methods only call their superclass; the click handler has an empty body.
 */
public class MainActivity extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

	public void onDateSelectedButtonClick(View v) {
    }
}
