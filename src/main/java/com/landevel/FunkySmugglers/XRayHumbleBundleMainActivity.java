/*
 * Main activity variant that starts an Apsalar analytics session before the base onCreate and
 * launches XRayHumbleBundleGameActivity for the Game state; other states go to XRayMainActivity.
 */
package com.landevel.FunkySmugglers;

import android.content.Intent;
import android.os.Bundle;

import com.android.Game11Bits.BaseActivityState;
import com.apsalar.sdk.Apsalar;

public class XRayHumbleBundleMainActivity extends XRayMainActivity
{	
	protected Intent getActivityForState(BaseActivityState state)
	{
		Intent intent;
		
		if (state == BaseActivityState.Game)
		{
			intent = new Intent(this, XRayHumbleBundleGameActivity.class);
		}
		else
		{
			intent = super.getActivityForState(state);
		}
		
		return intent;
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		Apsalar.startSession(this, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
		super.onCreate(savedInstanceState);
	}
	
}
