// Stand-in for the Apsalar analytics service, which can't be had here: it logs the session start.
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

public class Apsalar {

	public static void startSession(Context context, String apiKey, String secret) {
		Log.i("Apsalar", "session started for " + context.getPackageName());
	}
}
