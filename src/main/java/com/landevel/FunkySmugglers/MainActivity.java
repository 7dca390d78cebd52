/*
 * Entry activity that requests rendering features and starts an Apsalar session before the base
 * activity's own creation, and sends the Game state to XRayGameActivity.
 */
package com.landevel.FunkySmugglers;

import android.content.Intent;
import android.os.Bundle;

import com.android.Game11Bits.BaseActivity;
import com.android.Game11Bits.BaseActivityState;
import com.android.Game11Bits.GameLib;
import com.apsalar.sdk.Apsalar;

public class MainActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle icicle)
	{
		// Both calls precede super.onCreate, so they take effect before the base activity sets
		// itself up.
		GameLib.requestRenderingFeatures(true, false);
		Apsalar.startSession(this, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
		super.onCreate(icicle);
	}
	
	@Override
	protected Intent getActivityForState(BaseActivityState state) {
		// Only the Game state is redirected; every other state gets the base class's intent.
		if(state == BaseActivityState.Game)
			return new Intent(this, XRayGameActivity.class);
	
		return super.getActivityForState(state);
	}
}
