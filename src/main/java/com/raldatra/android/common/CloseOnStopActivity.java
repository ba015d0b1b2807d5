/*
 * Activity that finishes itself as soon as it stops.
 */
package com.raldatra.android.common;

import android.app.Activity;

public class CloseOnStopActivity extends Activity {
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
}
