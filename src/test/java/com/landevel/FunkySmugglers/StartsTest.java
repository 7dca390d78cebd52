/*
 * Checks which activity each edition's launcher starts first, and how the Google Play launcher
 * moves from Loading to Game. A successful loading starts the game, and the game's result then
 * closes the launcher. A failed loading closes the launcher with nothing more started.
 */
package com.landevel.FunkySmugglers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.Game11Bits.BaseActivity;
import com.android.Game11Bits.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartsTest {

	private static String nextStarted(Activity activity) {
		// Takes the next queued intent off the activity, so repeated calls walk the queue in
		// order.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void googlePlayStartLoadsThenPlaysAndClosesWithTheGame() {
		Activity main = Robolectric.setupActivity(XRayGooglePlayMainActivity.class);
		assertEquals(LoaderActivity.class.getName(), nextStarted(main));

		// Reports the loader's outcome through the static callback, which acts on the launcher
		// created most recently.
		BaseActivity.OnChildActivityFinished(true);
		Intent game = shadowOf(main).getNextStartedActivity();
		assertEquals(XRayGooglePlayGameActivity.class.getName(), game.getComponent().getClassName());
		assertFalse(main.isFinishing());

		// Any result for the Game request code, the state's ordinal 1, finishes the launcher.
		// RESULT_OK plays no part in that.
		shadowOf(main).receiveResult(game, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void googlePlayStartClosesWhenLoadingFails() {
		Activity main = Robolectric.setupActivity(XRayGooglePlayMainActivity.class);
		assertEquals(LoaderActivity.class.getName(), nextStarted(main));

		// A failure from Loading finishes the launcher instead of starting the game.
		BaseActivity.OnChildActivityFinished(false);
		assertTrue(main.isFinishing());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void otherVersionsStartTheirGames() {
		// These editions start their game activity directly, without the loader.
		assertEquals(XRayAndroidBaseGameActivity.class.getName(),
				nextStarted(Robolectric.setupActivity(XRayAndroidBaseMainActivity.class)));
		assertEquals(XRayHumbleBundleGameActivity.class.getName(),
				nextStarted(Robolectric.setupActivity(XRayHumbleBundleMainActivity.class)));
		assertEquals(XRayGameActivity.class.getName(),
				nextStarted(Robolectric.setupActivity(MainActivity.class)));

		// Creating these game activities checks only that they start without throwing.
		Robolectric.setupActivity(XRayAndroidBaseGameActivity.class);
		Robolectric.setupActivity(XRayHumbleBundleGameActivity.class);
	}
}
