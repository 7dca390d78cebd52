// Stand-in for the Tapjoy ad and virtual currency service: receives the point balance.
package com.tapjoy;

public interface TapjoyNotifier {

	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
