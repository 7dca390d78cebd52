// Stand-in for the Google Play licensing library's expansion file policy. No licence server has
// answered, so it holds no expansion file.
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy {

	public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
	}

	public String getExpansionFileName(int index) {
		return null;
	}

	public String getExpansionURL(int index) {
		return null;
	}

	public long getExpansionFileSize(int index) {
		return -1;
	}
}
