package com.dalvinix.library.image.choose;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the image choosing screens: an AppCompatActivity, for the support fragments and the
 * Toolbar they use.
 */
public class MonitoredActivity extends AppCompatActivity {
}
