/*
 * Adds a Tapjoy helper to the game activity, made in onCreate and shut in onDestroy. Its static
 * methods, which the engine calls, reach that helper through the activity held in the static
 * mActivity. They forward each request to the helper without change.
 */
package com.landevel.FunkySmugglers;

import android.os.Bundle;

/**
 * The Google Play game: the Tapjoy offerwall and points are available here.
 */
public class XRayGooglePlayGameActivity extends XRayGameActivity
{
	TapjoyHelper mTapjoyHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mTapjoyHelper = new TapjoyHelper("YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY", this);
	}

	@Override
	protected void onDestroy() 
	{
		// The helper is shut down before the superclass tears the activity down.
		mTapjoyHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean tapjoyAvailableInternal() 
	{
		return true;
	}

	private static TapjoyHelper getTapjoyHelper() 
	{
		// mActivity must hold an instance of this class, or the cast throws ClassCastException. If
		// its onCreate has not run, the helper is null.
		return ((XRayGooglePlayGameActivity) mActivity).mTapjoyHelper;
	}

	public static void requestOfferwall() 
	{
		getTapjoyHelper().requestOfferwall();
	}

	public static void requestTapPointsUpdate() 
	{
		getTapjoyHelper().requestTapPointsUpdate();
	}

	public static int getCurrentTapPoints() 
	{
		return getTapjoyHelper().getCurrentTapPoints();
	}

	public static void spendTapPoints(int amount) 
	{
		getTapjoyHelper().spendTapPoints(amount);
	}

	public static boolean hasTapPoints() 
	{
		return getTapjoyHelper().hasTapPoints();
	}
}
