/*
 * Static helpers that a screen calls with itself as the context. They store booleans in a private
 * preferences file named after the package and read the "rate" flag back from that file. They also
 * report whether an active network is connected and open the app's store page.
 */
package com.cyralin.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class Utilities {

	static void saveToSharedSharedPreferences(Activity activity, String key, boolean value)
	{
		activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}
	
	static boolean getRateValue(Activity activity)
	{
		// Reads false until something saves true under "rate".
		return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("rate", false);
	}
	
	static boolean isConnectedToNetWork(Activity activity)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}
	
	static void openPlayStore(Activity activity)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
