// Stand-in for the Humble Bundle store's update service, which can't be had here: it finds no update.
package com.humblebundle.update;

import android.app.Activity;
import android.util.Log;

public class HumbleBundleUpdater {

	private final Activity mActivity;

	public HumbleBundleUpdater(Activity activity) {
		mActivity = activity;
	}

	public void checkForUpdate() {
		Log.i("HumbleBundleUpdater", "no update found for " + mActivity.getPackageName());
	}
}
