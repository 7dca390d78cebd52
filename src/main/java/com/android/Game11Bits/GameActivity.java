package com.android.Game11Bits;

import android.app.Activity;

/**
 * The activity that hosts the engine.
 */
public class GameActivity extends Activity {

	static {
		System.loadLibrary("Game11Bits");
	}

	public void pause() {
		GameLib.pause();
	}

	public void resume() {
		GameLib.resume();
	}
}
