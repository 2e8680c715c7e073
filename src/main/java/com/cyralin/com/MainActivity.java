/*
 * Main menu screen where three image buttons share one click listener. The male and female buttons
 * open BloodActivity with a GenderFlag extra, and the info button opens InfoActivity. Each press
 * also requests an interstitial ad, and the ad listener shows it once loading completes, after the
 * next screen has been started. Pressing back asks for confirmation and then finishes the activity
 * and exits the process. Ad and event logging setup happens in onCreate.
 */
package com.cyralin.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class MainActivity extends Activity {

	private InterstitialAd mInterstitialAd;
	private ImageButton btnMale, btnFemale, btnInfo;

	/**
	 * One shared listener instance; it keeps its own reference to this activity and dispatches on
	 * the clicked view's id.
	 */
	private View.OnClickListener clickLisnterCallBack = new ClickListenerCallBack(
			this);

	@Override
	public void onBackPressed() {
		// The negative button has no listener, so choosing No only dismisses the dialog.
		new AlertDialog.Builder(MainActivity.this)
				.setTitle(getString(R.string.sureexit))
				.setPositiveButton(getString(R.string.yes),
						new onbackPressedListner()).setNegativeButton(getString(R.string.no),
								null)
								.show();
	}

	private class onbackPressedListner implements
			DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			// finish closes this screen, then System.exit ends the whole process, including any
			// other activities of the app still in the back stack.
			MainActivity.this.finish();
			System.exit(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		btnMale = (ImageButton) findViewById(R.id.btnMale);
		btnMale.setOnClickListener(clickLisnterCallBack);

		btnFemale = (ImageButton) findViewById(R.id.btnFemale);
		btnFemale.setOnClickListener(clickLisnterCallBack);

		btnInfo = (ImageButton) findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(clickLisnterCallBack);

		// The ad is created here but not loaded; loading waits for the first button press through
		// requestNewInterstitial.
		mInterstitialAd = new InterstitialAd(this, getResources().getString(R.string.face_ads));
		mInterstitialAd.setAdListener(new onAdListener());
		FacebookSdk.sdkInitialize(getApplicationContext());
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
	}

	/**
	 * Called only from onAdLoaded; the isAdLoaded check keeps show from running when no ad is
	 * ready.
	 */
	private void displayInterstitial() {
		// If Ads are loaded, show Interstitial else show nothing.
		if (mInterstitialAd.isAdLoaded()) {
			mInterstitialAd.show();
		}
	}

	private void requestNewInterstitial() {
		// Exceptions from loadAd are printed and swallowed, so a failed request does not undo the
		// navigation already started.
		try {
			mInterstitialAd.loadAd();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class onAdListener implements InterstitialAdListener {

		/**
		 * Showing the ad as soon as it loads means each button press can lead to an ad; errors and
		 * the other events are ignored.
		 */
		public void onAdLoaded(Ad ad) {
			displayInterstitial();
		}

		public void onAdClicked(Ad ad) {
		}

		public void onLoggingImpression(Ad ad) {
		}

		public void onInterstitialDisplayed(Ad ad) {
		}

		public void onInterstitialDismissed(Ad ad) {
		}

		public void onError(Ad ad, AdError adError) {
		}

	}

	private class ClickListenerCallBack implements View.OnClickListener {

		final MainActivity mainActivity;

		ClickListenerCallBack(MainActivity activity) {
			mainActivity = activity;
		}

		public final void onClick(View v) {
			// Ids other than the three buttons fall through to default and do nothing.
			switch (v.getId()) {
			case R.id.btnMale:
				mainActivity.onClickMaleButton();
				break;
			case R.id.btnFemale:
				mainActivity.onClickFemaleButton();
				break;
			case R.id.btnInfo:
				mainActivity.onClickInfoButton();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the ad before teardown; it is created in onCreate, so it is set here.
		mInterstitialAd.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected final void onClickFemaleButton() {
		Intent intent = new Intent();
		intent.setClass(this, BloodActivity.class);
		// The female handler passes GenderFlag 2 and the male handler passes 1.
		intent.putExtra("GenderFlag", 2);
		this.startActivity(intent);
		// Requested after the new screen is started; the loaded ad is then shown by onAdLoaded.
		requestNewInterstitial();
	}

	protected final void onClickMaleButton() {
		Intent intent = new Intent();
		intent.setClass(this, BloodActivity.class);
		intent.putExtra("GenderFlag", 1);
		this.startActivity(intent);
		requestNewInterstitial();
	}
	
	protected final void onClickInfoButton() {
		Intent intent = new Intent();
		intent.setClass(this, InfoActivity.class);
		this.startActivity(intent);
		requestNewInterstitial();
	}
}
