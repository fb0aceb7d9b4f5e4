/*
 * Declares an activity with no members beyond Activity's own.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;

public class ImageFilterActivity extends Activity {
}
