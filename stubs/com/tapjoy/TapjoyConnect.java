// Stand-in for the Tapjoy ad and virtual currency service, which can't be had here: a local point
// balance that starts at 0, as nothing has been earned; the offerwall and shutdown are logged.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TapjoyConnect {

	private static final String CURRENCY_NAME = "points";

	private static TapjoyConnect instance;

	private int tapPoints = 0;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey, Map<String, String> flags) {
		Log.i("TapjoyConnect", "connected " + context.getPackageName());
		instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY_NAME, tapPoints);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount > tapPoints) {
			notifier.getSpendPointsResponseFailed("balance of " + tapPoints + " is less than " + amount);
			return;
		}
		tapPoints -= amount;
		notifier.getSpendPointsResponse(CURRENCY_NAME, tapPoints);
	}

	public void showOffers() {
		Log.i("TapjoyConnect", "offerwall shown");
	}

	public void sendShutDownEvent() {
		Log.i("TapjoyConnect", "shut down");
	}
}
