package com.meltanix.tut.ui.phone;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only calls the superclass onCreate; no layout is set.
 */
public class SecondActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
