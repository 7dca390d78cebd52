/*
 * Starts the Google Play game activity under Robolectric and calls the static methods the engine
 * uses. It checks Facebook sign-in, call for support posts, likes, routing of activity results,
 * Tapjoy points, detection of an installed Anomaly package, and the native calls. The Facebook and
 * Tapjoy classes here answer synchronously, so each result can be checked on the very next line.
 */
package com.landevel.FunkySmugglers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.android.Game11Bits.GameLib;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * The Google Play game through the static bridges that the engine calls.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private static XRayGooglePlayGameActivity startGame() {
		return Robolectric.setupActivity(XRayGooglePlayGameActivity.class);
	}

	@Test
	public void loginSavesTheSessionThatTheNextStartRestores() {
		XRayGooglePlayGameActivity game = startGame();
		// A fresh start has no saved session.
		assertFalse(game.mFacebookHelper.getFacebook().isSessionValid());

		// Facebook.authorize completes at once. The test expects the token and its expiry in the
		// activity's private preferences afterwards.
		XRayGameActivity.loginFacebook();
		SharedPreferences saved = game.getPreferences(Context.MODE_PRIVATE);
		String token = saved.getString("access_token", null);
		assertNotNull(token);
		// The expiry is the sign-in time plus SESSION_MILLIS, 3,600,000 ms, so it lies about an
		// hour ahead.
		assertTrue(saved.getLong("access_expires", 0) > System.currentTimeMillis());

		// A second activity reads the saved values back and gets a valid session with the same
		// token.
		XRayGooglePlayGameActivity restarted = startGame();
		assertTrue(restarted.mFacebookHelper.getFacebook().isSessionValid());
		assertEquals(token, restarted.mFacebookHelper.getFacebook().getAccessToken());
	}

	@Test
	public void callForSupportPostSignsInAndPosts() {
		startGame();
		// The feed dialog stores the post and returns its id at once, so posting is already idle
		// and complete.
		XRayGameActivity.sendCallForSupportPost(7, true, "Help me", "http://127.0.0.1/i.png", "http://127.0.0.1/");
		assertTrue(XRayGameActivity.isPostingIdle());
		assertTrue(XRayGameActivity.isPostingCompleted());
		assertNotNull(XRayGameActivity.getCallForSupportResult());

		// resetPosting clears both the completed flag and the result.
		XRayGameActivity.resetPosting();
		assertFalse(XRayGameActivity.isPostingCompleted());
		assertNull(XRayGameActivity.getCallForSupportResult());
	}

	@Test
	public void likingAPostCountsOneLike() throws Exception {
		startGame();
		XRayGameActivity.sendCallForSupportPost(1, false, "Help me", null, null);
		// The result is the id of the stored post, formed as the app id, an underscore and the
		// store's size plus one, such as _1 after the app id for the first post.
		String post = XRayGameActivity.getCallForSupportResult();
		XRayGameActivity.requestLikesCountForPost(post);
		assertTrue(XRayGameActivity.isLikesCountRequestCompleted());
		// A new post has no likes, so GET answers an empty data array.
		assertEquals("{\"data\":[]}", XRayGameActivity.getLikesCountRequestResult());

		// POST adds the current access token to the post's set of likes, so each token counts only
		// once.
		XRayGameActivity.likeFacebookPost(post);
		assertTrue(XRayGameActivity.isLikingIdle());
		assertTrue(XRayGameActivity.isLikingCompletedSuccessfully());
		XRayGameActivity.requestLikesCountForPost(post);
		// The like count is the length of the data array, which is 1 after one like.
		assertEquals(1, new org.json.JSONObject(XRayGameActivity.getLikesCountRequestResult()).getJSONArray("data").length());
	}

	@Test
	public void likingAnUnknownPostFails() {
		startGame();
		// A path such as /no_such_post/likes splits into three parts, but no stored post has that
		// id. The runner therefore reports a FacebookError, and liking ends completed but
		// unsuccessful.
		XRayGameActivity.likeFacebookPost("no_such_post");
		assertTrue(XRayGameActivity.isLikingCompleted());
		assertFalse(XRayGameActivity.isLikingCompletedSuccessfully());

		// resetLiking clears the completed flag.
		XRayGameActivity.resetLiking();
		assertFalse(XRayGameActivity.isLikingCompleted());
	}

	@Test
	public void activityResultsReachTheFacebookSessionFirst() {
		startGame().onActivityResult(1, 0, null);
		// The first message under the FACEBOOK tag must be the authorize callback log. The
		// Facebook class here logs nothing itself.
		assertEquals("Authorize Callback", ShadowLog.getLogsForTag("FACEBOOK").get(0).msg);
	}

	@Test
	public void tapjoyPointsAreReadOncePerRequestAndRefreshedAfterSpending() throws Exception {
		XRayGooglePlayGameActivity game = startGame();
		assertTrue(XRayGameActivity.tapjoyAvailable());
		// This edition offers Tapjoy but not more games.
		assertFalse(XRayGameActivity.moreGamesAvailable());
		// the service credits 5 earned points
		Field balance = TapjoyConnect.class.getDeclaredField("tapPoints");
		// tapPoints is private to the connection instance, and the class has no way to earn
		// points, so the balance is set by reflection.
		balance.setAccessible(true);
		balance.setInt(TapjoyConnect.getTapjoyConnectInstance(), 5);

		// getTapPoints answers through the notifier at once, so the balance is known right after
		// the request.
		XRayGooglePlayGameActivity.requestTapPointsUpdate();
		assertTrue(XRayGooglePlayGameActivity.hasTapPoints());
		assertEquals(5, XRayGooglePlayGameActivity.getCurrentTapPoints());
		// A later notifier call with 9 leaves the count at 5, the value read for the request.
		game.mTapjoyHelper.getUpdatePoints("points", 9);
		assertEquals(5, XRayGooglePlayGameActivity.getCurrentTapPoints());

		// Spending 3 of 5 leaves 2, the balance the connection reports back.
		XRayGooglePlayGameActivity.spendTapPoints(3);
		assertEquals(2, XRayGooglePlayGameActivity.getCurrentTapPoints());
		// Spending 10 against a balance of 2 fails in the connection, so the count stays at 2.
		XRayGooglePlayGameActivity.spendTapPoints(10);
		assertEquals(2, XRayGooglePlayGameActivity.getCurrentTapPoints());
		// The offerwall only logs here, so the call passes as long as it does not throw.
		XRayGooglePlayGameActivity.requestOfferwall();
	}

	@Test
	public void anomalyIsInstalledWhenEitherEditionIs() {
		XRayGooglePlayGameActivity game = startGame();
		assertFalse(XRayGameActivity.isAnomalyInstalled());

		PackageInfo anomaly = new PackageInfo();
		anomaly.packageName = "com.landevel.AnomalyWarzoneEarthHDNM";
		anomaly.applicationInfo = new ApplicationInfo();
		anomaly.applicationInfo.packageName = anomaly.packageName;
		// Installing this one package name is enough for isAnomalyInstalled to turn true.
		shadowOf(game.getPackageManager()).installPackage(anomaly);
		assertTrue(XRayGameActivity.isAnomalyInstalled());
	}

	@Test
	public void theEngineIsReached() {
		XRayGooglePlayGameActivity game = startGame();
		GameLib.requestRenderingFeatures(true, false);
		// The two-flag and three-flag forms both reach the native method.
		GameLib.requestRenderingFeatures(true, false, true);
		game.pause();
		game.resume();
		assertNotNull(game.getPurchaseDelegateName());
		// The result is not checked, so the call passes as long as it does not throw.
		XRayGameActivity.getVersionNumber();
	}
}
