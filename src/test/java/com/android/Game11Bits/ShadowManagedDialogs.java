/*
 * When installed as Activity's shadow, this class routes showDialog, dismissDialog and
 * removeDialog straight to Android's own Activity code. The framework's managed dialog path then
 * runs in tests and reaches the loader's onCreateDialog(int, Bundle). Without it, the loader's
 * dialogs would not be built.
 */
package com.android.Game11Bits;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

/**
 * Plays Android's part for managed dialogs: Robolectric's own shadow calls only
 * onCreateDialog(int), and LoaderActivity overrides onCreateDialog(int, Bundle).
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

	/**
	 * The activity being shadowed, which receives each direct call.
	 */
	@RealObject
	private Activity realActivity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ManagedDialogs.class, realActivity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(ManagedDialogs.class, realActivity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(ManagedDialogs.class, realActivity).removeDialog(id);
	}

	/**
	 * direct = true calls Activity's real method, not the shadowed one, which would lead back into
	 * this class.
	 */
	@ForType(value = Activity.class, direct = true)
	interface ManagedDialogs {

		boolean showDialog(int id, Bundle args);

		void dismissDialog(int id);

		void removeDialog(int id);
	}
}
