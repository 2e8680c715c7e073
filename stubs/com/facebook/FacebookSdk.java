// Stand-in for the Facebook SDK: no analytics service is rebuilt here, so setting it up sends nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	public static void sdkInitialize(Context context) {
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
	}
}
