// Stands in for com.crashlytics.android.Crashlytics (a crash-report service, not served here): a plain
// stand-in that does nothing; crashes are not reported anywhere.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

	private Crashlytics() {
	}

	public static void start(Context context) {
	}
}
