// Stand-in for the Tapjoy ad and virtual currency service: receives the outcome of spending points.
package com.tapjoy;

public interface TapjoySpendPointsNotifier {

	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
