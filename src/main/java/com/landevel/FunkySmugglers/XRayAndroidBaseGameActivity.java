/*
 * Concrete game activity that inherits all of XRayGameActivity's behaviour unchanged.
 */
package com.landevel.FunkySmugglers;

public class XRayAndroidBaseGameActivity extends XRayGameActivity
{
}
