/*
 * Finds a string resource by its name at run time, then returns its text or that text parsed as an
 * int.
 */
package com.android.Game11Bits;

import android.content.Context;

/**
 * Looks the app's string resources up by name.
 */
public class GLHelper {

	public static String getStringResource(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	public static int getIntResource(Context context, String name) {
		// Throws NumberFormatException when the resource text is not a decimal integer.
		return Integer.parseInt(getStringResource(context, name));
	}
}
