/*
 * Main activity variant that launches XRayAndroidBaseGameActivity for the Game state and passes
 * every other state to XRayMainActivity.
 */
package com.landevel.FunkySmugglers;

import android.content.Intent;

import com.android.Game11Bits.BaseActivityState;

public class XRayAndroidBaseMainActivity extends XRayMainActivity 
{	
	protected Intent getActivityForState(BaseActivityState state)
	{
		Intent intent;
		
		if (state == BaseActivityState.Game)
		{
			intent = new Intent(this, XRayAndroidBaseGameActivity.class);
		}
		else
		{
			intent = super.getActivityForState(state);
		}
		
		return intent;
	}
}
