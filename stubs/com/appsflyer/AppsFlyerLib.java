// Stand-in for the AppsFlyer SDK: no analytics service is rebuilt here; tracking sends nothing.
package com.appsflyer;

import android.app.Application;

public class AppsFlyerLib {

	private static final AppsFlyerLib instance = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void startTracking(Application application, String devKey) {
	}
}
