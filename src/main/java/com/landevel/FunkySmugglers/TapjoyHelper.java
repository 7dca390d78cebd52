/*
 * Keeps a cached Tapjoy point balance for XRayGameActivity: the constructor connects and requests
 * the balance, callbacks store it, and the game reads and spends it. Each request opens a window
 * by setting a flag, and each read closes it, so later callbacks are ignored until the next
 * request. Spending zeroes the cache at once, and success or failure both trigger a fresh balance
 * request.
 */
package com.landevel.FunkySmugglers;

import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

public class TapjoyHelper implements TapjoyNotifier, TapjoySpendPointsNotifier {

	/**
	 * Zero means no known balance; hasTapPoints reports it as having no points.
	 */
	int mCurrentTapPoints = 0;
	boolean mTapPointsUpdateValid;
	XRayGameActivity mActivity;
	
	public TapjoyHelper(String tapjoySDKKey, String tapjoySecretKey, XRayGameActivity activity)
	{
    	TapjoyConnect.requestTapjoyConnect(activity.getApplicationContext(), tapjoySDKKey, tapjoySecretKey, null);
        
    	requestTapPointsUpdate();
	}
	protected void onDestroy() {
		TapjoyConnect.getTapjoyConnectInstance().sendShutDownEvent();    
    }
	
	public synchronized void requestOfferwall() 
	{
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}
	
	public synchronized void requestTapPointsUpdate() 
	{
		// Set before getTapPoints so the callback's check lets the result through.
		mTapPointsUpdateValid = true;

		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
	}
	
	public synchronized int getCurrentTapPoints() 
	{
		mTapPointsUpdateValid = false;
		return mCurrentTapPoints;
	}

	public synchronized void spendTapPoints(int amount) 
	{
		// Cleared before the server call so hasTapPoints returns false until the follow-up update
		// arrives.
		mCurrentTapPoints = 0;
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(amount, this);
	}

	public boolean hasTapPoints() 
	{
		return (mCurrentTapPoints != 0);
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// updates arriving after the value was read are ignored until a new request
		if(mTapPointsUpdateValid)
		{
			Log.w("TAPJOY", "Update Points \"" + currencyName + "\": " + pointTotal); 
			mCurrentTapPoints = pointTotal;
		}
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		Log.w("TAPJOY", "Update Points Failed: " + error);
	}

	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		Log.w("TAPJOY", "Points Spent \"" + currencyName + "\": " + pointTotal);
		requestTapPointsUpdate();
	}

	@Override
	public void getSpendPointsResponseFailed(String error) {
		Log.w("TAPJOY", "Spend Points Failed: " + error);
		requestTapPointsUpdate();
	}
}
