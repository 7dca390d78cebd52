/*
 * Base main activity that requests rendering features before the base activity is created, and
 * maps the Game state to XRayGameActivity while leaving other states to BaseActivity.
 */
package com.landevel.FunkySmugglers;

import android.content.Intent;
import android.os.Bundle;

import com.android.Game11Bits.BaseActivity;
import com.android.Game11Bits.BaseActivityState;
import com.android.Game11Bits.GameLib;

public class XRayMainActivity extends BaseActivity 
{		
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		// Requested ahead of super.onCreate, so the features are in place before the base activity
		// starts.
		GameLib.requestRenderingFeatures(true, false, false);
		super.onCreate(savedInstanceState);
	}
	
	protected Intent getActivityForState(BaseActivityState state)
	{
		Intent intent;
		
		if (state == BaseActivityState.Game)
		{
			intent = new Intent(this, XRayGameActivity.class);
		}
		else
		{
			intent = super.getActivityForState(state);
		}
		
		return intent;
	}
}
