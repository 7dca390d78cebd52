/*
 * Google Play main activity that starts in the Loading state, which maps to LoaderActivity, and
 * begins an Apsalar session. It sets mainOBBPath to the expansion file for the current version.
 * Game maps to XRayGooglePlayGameActivity, and other states go to XRayMainActivity.
 */
package com.landevel.FunkySmugglers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.android.Game11Bits.BaseActivityState;
import com.android.Game11Bits.LoaderActivity;
import com.apsalar.sdk.Apsalar;

public class XRayGooglePlayMainActivity extends XRayMainActivity 
{	
	protected Intent getActivityForState(BaseActivityState state)
	{
		Intent intent;

		if (state == BaseActivityState.Game)
		{
			intent = new Intent(this, XRayGooglePlayGameActivity.class);
		} 
		else if (state == BaseActivityState.Loading)
		{
			intent = new Intent(this, LoaderActivity.class);
		}
		else
		{
			intent = super.getActivityForState(state);
		}
		
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Set before super.onCreate runs. For example, version 5 gives
		// ".../main.5.com.landevel.FunkySmugglers.obb".
		mainOBBPath = Environment.getExternalStorageDirectory() + "/Android/obb/com.landevel.FunkySmugglers/main." + getVersion() + ".com.landevel.FunkySmugglers.obb";			
		
		Apsalar.startSession(this, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
		
		// getActivityForState above maps this initial state to LoaderActivity.
		initialState = BaseActivityState.Loading;
		
		super.onCreate(savedInstanceState);
	}
}
