package com.android.Game11Bits;

/**
 * The states of the launcher activity; each maps to the activity that BaseActivity starts for it.
 */
public enum BaseActivityState {
	Loading,
	Game
}
