// Stand-in for the Google Play licensing library. Its licence server can't be had here, so every
// check is refused.
package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

public class LicenseChecker {

	// the reason given with each refusal: no server answered
	private static final int NO_SERVER_RESPONSE = 1;

	public LicenseChecker(Context context, APKExpansionPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		Log.w("LicenseChecker", "no licence server: access refused");
		callback.dontAllow(NO_SERVER_RESPONSE);
	}
}
