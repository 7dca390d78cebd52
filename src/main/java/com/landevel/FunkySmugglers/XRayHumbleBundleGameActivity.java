/*
 * Game activity that checks for an update through HumbleBundleUpdater before running the base
 * onCreate.
 */
package com.landevel.FunkySmugglers;

import android.os.Bundle;

import com.humblebundle.update.HumbleBundleUpdater;

public class XRayHumbleBundleGameActivity extends XRayGameActivity
{	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		HumbleBundleUpdater updater = new HumbleBundleUpdater (this);
		updater.checkForUpdate();
		
		super.onCreate(savedInstanceState);
	}	
}
