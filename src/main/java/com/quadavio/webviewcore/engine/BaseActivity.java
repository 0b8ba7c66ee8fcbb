package com.quadavio.webviewcore.engine;

import android.app.Activity;

/**
 * The base of the web view core's activities.
 */
public class BaseActivity extends Activity {
}
