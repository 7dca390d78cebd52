package com.android.Game11Bits;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The launcher: starts the activity of each state in turn, first initialState, then Game once
 * Loading ends well. It finishes when a state ends otherwise or the game activity ends.
 */
public class BaseActivity extends Activity {

	// the running launcher, which OnChildActivityFinished moves on
	private static BaseActivity mActivity;

	protected BaseActivityState initialState = BaseActivityState.Game;

	// handed to the engine when a subclass sets it before onCreate
	protected String mainOBBPath;

	private BaseActivityState mState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		if (mainOBBPath != null) {
			GameLib.setMainOBBPath(mainOBBPath);
		}
		startState(initialState);
	}

	protected Intent getActivityForState(BaseActivityState state) {
		if (state == BaseActivityState.Loading) {
			return new Intent(this, LoaderActivity.class);
		}
		return new Intent(this, GameActivity.class);
	}

	private void startState(BaseActivityState state) {
		mState = state;
		startActivityForResult(getActivityForState(state), state.ordinal());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the game has ended, and the app with it
		if (requestCode == BaseActivityState.Game.ordinal()) {
			finish();
		}
	}

	public int getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Called by the activity of the current state when it ends: the game follows a successful
	 * Loading state, anything else closes the app.
	 */
	public static void OnChildActivityFinished(boolean success) {
		if (success && mActivity.mState == BaseActivityState.Loading) {
			mActivity.startState(BaseActivityState.Game);
		} else {
			mActivity.finish();
		}
	}
}
