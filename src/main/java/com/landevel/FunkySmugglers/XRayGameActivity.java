/*
 * Game activity base that owns a FacebookHelper and exposes its operations, plus two availability
 * checks and a package check, as static methods. onCreate stores the instance in a static field,
 * initialises the native interface and builds the helper. The static methods therefore may only be
 * called after some instance's onCreate has run. Activity results go to the helper first so a
 * Facebook login can complete.
 */
package com.landevel.FunkySmugglers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.Game11Bits.GameActivity;

public abstract class XRayGameActivity extends GameActivity 
{	
	FacebookHelper mFacebookHelper;
	
	/**
	 * Set in onCreate and read by every static method, so the most recently created instance
	 * serves all of them.
	 */
	protected static XRayGameActivity mActivity;
	
	public native void initNativeInterface();
	
	public native String getPurchaseDelegateName();
	
	public static native float getVersionNumber();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		mActivity = this;
		// Runs after mActivity is assigned, so any static method reached during native
		// initialisation already finds this instance.
		initNativeInterface();
		mFacebookHelper = new FacebookHelper("YOUR_FACEBOOK_APP_ID",this);
	}
	
	public static boolean tapjoyAvailable() 
	{
		return mActivity.tapjoyAvailableInternal();
	}
	
	public static boolean moreGamesAvailable() 
	{
		return mActivity.moreGamesAvailableInternal();
	}	
		
	/**
	 * Returns false here. Subclasses may override it, and the static tapjoyAvailable dispatches to
	 * the current instance's version; moreGamesAvailable works the same way.
	 */
	public boolean tapjoyAvailableInternal() 
	{
		return false;
	}
	
	public boolean moreGamesAvailableInternal() 
	{
		return false;
	}
	
	public static void loginFacebook() 
	{
		mActivity.mFacebookHelper.login();
	}
	
	public static void sendCallForSupportPost(int eventId, boolean groupWall, String message, String imgUrl, String lnkUrl) 
	{
		mActivity.mFacebookHelper.sendCallForSupportPost(eventId, groupWall, message, imgUrl, lnkUrl);
	}
	
	public static String getCallForSupportResult() 
	{
		return mActivity.mFacebookHelper.getCallForSupportResult();
	}
	
	public static boolean isPostingIdle() 
	{
		return mActivity.mFacebookHelper.isPostingIdle();
	}
	
	public static boolean isPostingCompleted() 
	{
		return mActivity.mFacebookHelper.isPostingCompleted();
	}
	
	public static boolean isLikingIdle() 
	{
		return mActivity.mFacebookHelper.isLikingIdle();
	}
	
	public static boolean isLikingCompletedSuccessfully() 
	{
		return mActivity.mFacebookHelper.isLikingCompletedSuccessfully();
	}
	
	public static boolean isLikingCompleted() 
	{
		return mActivity.mFacebookHelper.isLikingCompleted();
	}
	
	public static void resetPosting() 
	{
		mActivity.mFacebookHelper.resetPosting();
	}
	
	public static void requestLikesCountForPost(String postId) 
	{
		mActivity.mFacebookHelper.getPostLikesCount(postId);
	}
	
	public static boolean isLikesCountRequestCompleted() 
	{
		return mActivity.mFacebookHelper.isLikesCountRequestCompleted();
	}

	public static String getLikesCountRequestResult() 
	{
		return mActivity.mFacebookHelper.getLikesCountRequestResult();
	}
	
	public static void likeFacebookPost(String postId) 
	{
		mActivity.mFacebookHelper.likeFacebookPost(postId);
	}
	
	public static void resetLiking() 
	{
		mActivity.mFacebookHelper.resetLiking();
	}
		
	/**
	 * The helper sees the result before super, so every result reaches the Facebook authorize
	 * flow.
	 */
	public void onActivityResult(int requestCode, int 	resultCode, Intent data ) 
	{
		mFacebookHelper.authorizeCallback(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	// True if either edition of Anomaly Warzone Earth is installed
	public static boolean isAnomalyInstalled()
	{
		// True if either of two packages is installed; the second is checked only when looking up
		// the first throws.
		boolean present = true;
		try
		{
			mActivity.getPackageManager().getApplicationInfo("com.landevel.AnomalyWarzoneEarthHD", 0 );
		}
		catch( PackageManager.NameNotFoundException e )
		{
			try
			{
				mActivity.getPackageManager().getApplicationInfo("com.landevel.AnomalyWarzoneEarthHDNM", 0 );
			}
			catch( PackageManager.NameNotFoundException ee )
			{
				present = false;
			}
		}	
		
		return present;
	}
}
