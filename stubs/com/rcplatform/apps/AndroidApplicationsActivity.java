package com.rcplatform.apps;

import android.app.Activity;

/**
 * Stand-in for the maker's more-apps screen, whose list comes from the maker's server. Here it
 * is an empty screen.
 */
public class AndroidApplicationsActivity extends Activity {
}
