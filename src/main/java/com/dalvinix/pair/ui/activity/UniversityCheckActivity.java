package com.dalvinix.pair.ui.activity;

import android.app.Activity;

/**
 * Declares the activity with no behaviour of its own.
 */
public class UniversityCheckActivity extends Activity {
}
