/*
 * Runs a simulated blood pressure reading while a finger rests on the scanner view; the numbers
 * are drawn at random, not measured. On touch-down it picks random SYS, DIA and pulse targets from
 * the gender flag in the intent, and AnimationHandler counts the shown numbers up by one every 25
 * ms until all three reach their targets. Message codes on the shared handler drive each step: 1
 * counts, 2 stops the count and the wave, 3 finishes with a sound, a rating dialog and an ad
 * request, 6 runs the once-a-second tick, vibration and heart blink, and 7 stops that beat.
 * Lifting the finger or dragging it off the scanner sends 2 and 7 early. Sound, vibration and
 * power toggles gate these effects, and the MediaPlayers are created lazily and released and
 * nulled around each run.
 */
package com.cyralin.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class BloodActivity extends Activity 
{
	/**
	 * Static, so it is shared by every instance; the vote button listeners dismiss it, and
	 * onDestroy dismisses it only when this activity owns it.
	 */
	static AlertDialog alertDialog = null;
	private InterstitialAd mInterstitialAd;
	protected Vibrator vibrator;
	/**
	 * Indices 0 to 5 are label views in Roboto, 6 to 8 are background digits, and 9 to 11 are the
	 * SYS, DIA and pulse numbers rewritten on each count step.
	 */
	protected TextView[] textViewArray;
	/**
	 * Nine color bars indexed by SYS/10, capped at 8; they are hidden at touch-down and revealed
	 * one by one as SYS climbs.
	 */
	protected ImageView[] imageViewArray;
	protected ImageView soundOn;
	protected ImageView vibrateOn;
	protected ImageView ivHeart;
	protected ImageView ivWave;
	protected ImageView powerOn;
	protected Scanf scanf;
	protected Handler handler;
	protected WaveAnimation waveAnimation;
	protected boolean soundOnFlag;
	protected boolean vibrateOnFlag;
	protected boolean powerOnFlag;
	protected MediaPlayer powerMediaPlayer;
	protected MediaPlayer tickMediaPlayer;
	/**
	 * Set only when a count reaches all targets; touch-down clears it, and while it is true a
	 * later lift plays no end sound and requests no ad.
	 */
	protected boolean finishFlag;
	/**
	 * Keeps the end sound to once per touch, since both a move outside the view and the final
	 * ACTION_UP run the same stop path.
	 */
	protected boolean endSoundPlayed;
	protected MediaPlayer beginMediaPlayer;
	protected MediaPlayer endMediaPlayer;
	protected MediaPlayer finishMediaPlayer;
	protected View.OnClickListener bloodActivityClickListenerCallBack = new BloodActivityClickListenerCallBack(this);
	protected View.OnTouchListener touchListenerCallBack = new TouchListenerCallBack(this);
	protected MediaPlayer.OnErrorListener errorListenerCallback = new ErrorListenerCallback(this);
	protected MediaPlayer.OnCompletionListener completeListenerCallback = new CompleteListenerCallback(this);
	protected int sysIndex;
	protected boolean heartFlag;
	/**
	 * Each shown value rises by one per message 1 and is clamped at its matching target below.
	 */
	protected int tvSYSValue;
	protected int tvSYSValueTarget;
	protected int tvDIAValue;
	protected int tvDIAValueTarget;
	protected int tvPULValue;
	protected int tvPULValueTarget;
	/**
	 * Read from the intent; only 1 and 2 choose targets, so any other value leaves the targets as
	 * they were (0 before the first touch), and the count then ends at the first step.
	 */
	protected int genderType;
	
	/**
	 * Sixteen frames handed to WaveAnimation in onCreate, before any touch can post the wave
	 * runnable.
	 */
	private static final int[] waveDrawableList = {R.drawable.wave0,R.drawable.wave1,R.drawable.wave2,R.drawable.wave3,R.drawable.wave4,R.drawable.wave5,
		R.drawable.wave6,R.drawable.wave7,R.drawable.wave8,R.drawable.wave9,R.drawable.wave10,R.drawable.wave11,R.drawable.wave12,
		R.drawable.wave13,R.drawable.wave14,R.drawable.wave15};

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood);
		
		// Filled from index 8 down; each index matches its ivColorN id, which is what the SYS/10
		// lookup relies on.
		imageViewArray = new ImageView[9];
		imageViewArray[8] = (ImageView)findViewById(R.id.ivColor8);
		imageViewArray[7] = (ImageView)findViewById(R.id.ivColor7);
		imageViewArray[6] = (ImageView)findViewById(R.id.ivColor6);
		imageViewArray[5] = (ImageView)findViewById(R.id.ivColor5);
		imageViewArray[4] = (ImageView)findViewById(R.id.ivColor4);
		imageViewArray[3] = (ImageView)findViewById(R.id.ivColor3);
		imageViewArray[2] = (ImageView)findViewById(R.id.ivColor2);
		imageViewArray[1] = (ImageView)findViewById(R.id.ivColor1);
		imageViewArray[0] = (ImageView)findViewById(R.id.ivColor0);
		sysIndex = 0;
		
		ivHeart = (ImageView)findViewById(R.id.ivHeart);
		heartFlag = true;
		
		Typeface tfRobotoMedium = Typeface.createFromAsset(this.getAssets(), "Roboto-Medium.ttf" );  
		Typeface tfHereWeGo = Typeface.createFromAsset(this.getAssets(), "HEREWEGO.ttf" );  
		
		textViewArray = new TextView[12];
		textViewArray[0] = (TextView)findViewById(R.id.tvStr11);
		textViewArray[1] = (TextView)findViewById(R.id.tvStr21);
		textViewArray[2] = (TextView)findViewById(R.id.tvStr31);
		
		textViewArray[3] = (TextView)findViewById(R.id.tvStr12);
		textViewArray[4] = (TextView)findViewById(R.id.tvStr22);
		textViewArray[5] = (TextView)findViewById(R.id.tvStr32);
		
		textViewArray[6] = (TextView)findViewById(R.id.tvSYSBg);
		textViewArray[7] = (TextView)findViewById(R.id.tvDIABg);
		textViewArray[8] = (TextView)findViewById(R.id.tvPULBg);
		
		textViewArray[9] = (TextView)findViewById(R.id.tvSYSFg);
		textViewArray[10] = (TextView)findViewById(R.id.tvDIAFg);
		textViewArray[11] = (TextView)findViewById(R.id.tvPULFg);
		
		// Indices 0 to 5 get Roboto Medium and the rest get the HEREWEGO face, following the index
		// layout of textViewArray.
		for(int i = 0;i < textViewArray.length;i++)
		{
			if(i <= 5)
				textViewArray[i].setTypeface(tfRobotoMedium);  
			else
				textViewArray[i].setTypeface(tfHereWeGo);
		}
				
		ivWave = (ImageView)findViewById(R.id.ivWave);
		ivWave.setImageResource(R.drawable.wave_on);

		waveAnimation = WaveAnimation.getInstance(ivWave);
		waveAnimation.setWaveImageView(ivWave);
		waveAnimation.setWavesImageList(waveDrawableList);
		
		soundOn = (ImageView)findViewById(R.id.ivSound);
		soundOn.setOnClickListener(bloodActivityClickListenerCallBack);
		soundOnFlag = true;
		
		vibrateOn = (ImageView)findViewById(R.id.ivVibrate);
		vibrateOn.setOnClickListener(bloodActivityClickListenerCallBack);
		vibrateOnFlag = true;
		
		powerOn = (ImageView)findViewById(R.id.ivPower);
		powerOn.setOnClickListener(bloodActivityClickListenerCallBack);
		powerOnFlag = true;
		
		scanf = (Scanf)findViewById(R.id.scanner);
		scanf.setOnTouchListener(touchListenerCallBack);
		
		// Created on the main thread, so the count, beat and stop messages all run there in the
		// order they were sent.
		handler = new AnimationHandler(this);
		
		tvSYSValue = 0;
		tvDIAValue = 0;
		tvPULValue = 0;
		
		// The activity expects to be started with a "GenderFlag" int extra.
		Bundle bundle = getIntent().getExtras();
		genderType = bundle.getInt("GenderFlag");
		
		vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
		finishFlag = false;
		endSoundPlayed = false;
		
		// Created here but loaded only after a reading ends; onAdListener shows it as soon as it
		// has loaded.
		mInterstitialAd = new InterstitialAd(this, this.getResources().getString(R.string.face_ads));
	    mInterstitialAd.setAdListener(new onAdListener());
		
	}
	
	protected void onDestroy()
	{
		// The sounds, the ad and a rating dialog still open go with the screen. Messages still
		// queued would reach the released players, so they go first.
		handler.removeCallbacksAndMessages(null);
		BloodActivity.releaseBeginMediaPlayer(this);
		BloodActivity.releaseEndMediaPlayer(this);
		BloodActivity.releaseFinishMediaPlayer(this);
		BloodActivity.releaseTickMediaPlayer(this);
		releasePowerMediaPlayer();
		mInterstitialAd.destroy();
		// The dialog field is static, so the owner check keeps one instance from dismissing a
		// dialog that belongs to another.
		if(alertDialog != null && alertDialog.getOwnerActivity() == this)
		{
			alertDialog.dismiss();
			alertDialog = null;
		}
		super.onDestroy();
	}
	
	protected void onPause()
	{
		// Sending the stop codes ends any reading in progress when the screen leaves the
		// foreground; the messages run from the queue after onPause returns.
		handler.sendEmptyMessage(2);
		handler.sendEmptyMessage(7);
		super.onPause();
	}
	
	protected void onResume()
	{
		super.onResume();
	}
	
	private void displayInterstitial() 
	{
	    // Shows nothing unless loading has finished; onAdLoaded is the only caller.
	    if (mInterstitialAd.isAdLoaded()) 
	    {
	        mInterstitialAd.show();
	        
	    }
	}
	
	private void requestNewInterstitial()
	{
		// Exceptions from loading are printed and swallowed, and the result arrives later through
		// onAdListener.
		try
		{
			mInterstitialAd.loadAd();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private class TouchListenerCallBack implements View.OnTouchListener
	{
		final BloodActivity bloodActivity;
		
		TouchListenerCallBack(BloodActivity acticity)
		{
			bloodActivity = acticity;
		}

		/**
		 * Returns true for ACTION_DOWN and in-bounds moves so the view keeps receiving the
		 * gesture, and false once the finger lifts or leaves.
		 */
		public final boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					bloodActivity.finishFlag = false;
					bloodActivity.endSoundPlayed = false;
					if(bloodActivity.genderType == 1)
					{
						// Truncation gives whole values in a 30-wide range: SYS 90 to 119 here and
						// 85 to 114 for type 2, e.g. Math.random() 0.5 gives 105.
						bloodActivity.tvSYSValueTarget = (int) (Math.random() * 30 + 90);
						bloodActivity.tvDIAValueTarget = (int) (Math.random() * 30 + 60);
						bloodActivity.tvPULValueTarget = (int) (Math.random() * 30 + 60);
					}
					else if(bloodActivity.genderType == 2)
					{
						bloodActivity.tvSYSValueTarget = (int) (Math.random() * 30 + 85);
						bloodActivity.tvDIAValueTarget = (int) (Math.random() * 30 + 55);
						bloodActivity.tvPULValueTarget = (int) (Math.random() * 30 + 55);
					}
					
					// Starts the wave frames and the count loop; message 1 then reschedules
					// itself.
					bloodActivity.waveAnimation.postWaveAnimationRunnable();
					bloodActivity.handler.sendEmptyMessage(1);
					
					// Every player is released and nulled before initMediaPLayer, so each touch
					// gets newly created players; the completion listener releases a player after
					// it has played.
					BloodActivity.releaseBeginMediaPlayer(bloodActivity);
					BloodActivity.releaseEndMediaPlayer(bloodActivity);
					BloodActivity.releaseFinishMediaPlayer(bloodActivity);
					bloodActivity.releasePowerMediaPlayer();
					
					bloodActivity.initMediaPLayer();
					if(bloodActivity.soundOnFlag ==  true)
					{
						bloodActivity.beginMediaPlayer.start();
					}
					// Starts the beat at once instead of waiting a second for the first tick.
					bloodActivity.handler.sendEmptyMessage(6);
					
					int maxValue = bloodActivity.tvSYSValueTarget >= bloodActivity.tvDIAValueTarget ? bloodActivity.tvSYSValueTarget : bloodActivity.tvDIAValueTarget;
					
					if(maxValue < bloodActivity.tvPULValueTarget)
					{
						
					}
					
					// The scanner view gets its animation data and starts; message 7 stops it.
					bloodActivity.scanf.setAnimData(606);
					bloodActivity.scanf.startAnimation();
					
					// Bars are hidden so the count can reveal them one by one from the lowest.
					for(ImageView iv:bloodActivity.imageViewArray)
                    { 
						iv.setVisibility(View.INVISIBLE); 
                    }
					
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					// A move outside the view's bounds counts as lifting the finger: the same stop
					// as ACTION_UP, but without the ad request.
					if ((event.getX() < 0) || (event.getX() > v.getWidth()) || (event.getY() < 0) || (event.getY() > v.getHeight()))
					{
						bloodActivity.handler.sendEmptyMessage(2);
						bloodActivity.handler.sendEmptyMessage(7);
						
						BloodActivity.releaseTickMediaPlayer(bloodActivity);
						
						if(bloodActivity.finishFlag ==  false && bloodActivity.soundOnFlag == true)
						{
							if(bloodActivity.endSoundPlayed ==  false)
							{
								bloodActivity.endMediaPlayer.start();
								bloodActivity.endSoundPlayed = true;
							}
							
							bloodActivity.finishFlag = false;
						}
						
						return false;
					}
					break;
				}
				// Stops the count and the beat; if the reading had not finished and sound is on,
				// plays the end sound once. The ad request sits inside that sound check, so with
				// sound off an early lift loads no ad.
				case MotionEvent.ACTION_UP:
				{
					bloodActivity.handler.sendEmptyMessage(2);
					bloodActivity.handler.sendEmptyMessage(7);
					BloodActivity.releaseTickMediaPlayer(bloodActivity);
					if(bloodActivity.finishFlag ==  false && bloodActivity.soundOnFlag == true)
					{
						if(bloodActivity.endSoundPlayed ==  false)
						{
							bloodActivity.endMediaPlayer.start();
							bloodActivity.endSoundPlayed = true;
						}
						
						bloodActivity.finishFlag = false;
						BloodActivity.this.requestNewInterstitial();
					}
					return false;
				}
			}
			
			// Reached for ACTION_DOWN, for moves that stay inside the view, and for any other
			// action.
			return true;
		}
	} 
	
	private class ErrorListenerCallback implements MediaPlayer.OnErrorListener
	{
		final BloodActivity bloodActivity;
		
		ErrorListenerCallback(BloodActivity acticity)
		{
			bloodActivity = acticity;
		}
		
		
		@Override
		public final boolean onError(MediaPlayer mp, int what, int extra)
		{
			try
			{
				mp.release();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return false;
		}
		
	}
	
	private class CompleteListenerCallback implements MediaPlayer.OnCompletionListener
	{
		final BloodActivity bloodActivity;
		
		CompleteListenerCallback(BloodActivity acticity)
		{
			bloodActivity = acticity;
		}
		
		/**
		 * Releases each player after it has played once, which is why every start site recreates
		 * its player first.
		 */
		public final void onCompletion(MediaPlayer mediaPlayer)
		{
			try
			{
				mediaPlayer.release();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
	private class AnimationHandler extends Handler
	{
		final BloodActivity bloodActivity;
		
		AnimationHandler(BloodActivity acticity)
		{
			bloodActivity = acticity;
		}
		
		@Override
		public final void handleMessage(Message message)
		{
			super.handleMessage(message);
			if (message.what == 1)
			{
				BloodActivity.updateScreenValue(bloodActivity);
				// Reschedules itself every 25 ms; a SYS target of 105 takes 105 steps, about 2.6
				// seconds. Message 2 removes the queued 1 to end the loop.
				bloodActivity.handler.sendEmptyMessageDelayed(1, 25);
			}
			else if(message.what == 2)
			{
				// Power off shows wave_off; a stop handled after it must not bring wave_on back.
				bloodActivity.ivWave.setImageResource(bloodActivity.powerOnFlag ? R.drawable.wave_on : R.drawable.wave_off);
				bloodActivity.waveAnimation.stopWaveAnimation();
				bloodActivity.handler.removeMessages(1);
				// Values go back to 0 so the next touch counts up from zero.
				bloodActivity.tvSYSValue = 0;
				bloodActivity.tvDIAValue = 0;
				bloodActivity.tvPULValue = 0;
			}
			else if(message.what == 3)
			{
				
				// Sent after 2 and 7, so it runs once the count and the beat have stopped; it sets
				// finishFlag and shows every bar before the dialog.
				BloodActivity.startFinishMediaPLayer(bloodActivity);
				BloodActivity.showCompleteDialog(bloodActivity);
				BloodActivity.this.requestNewInterstitial();
				
			}
			
			if (message.what == 6)
			{
				if(bloodActivity.soundOnFlag == true)
				{
					// The tick player is recreated on each beat, since the completion listener
					// releases it after it plays.
					BloodActivity.releaseTickMediaPlayer(bloodActivity);
					BloodActivity.initTickMediaPlayer(bloodActivity);
					bloodActivity.tickMediaPlayer.start();
				}
				
				if(bloodActivity.vibrateOnFlag == true)
				{
					// Cancelling first keeps a 350 ms buzz from overlapping the one before it.
					bloodActivity.vibrator.cancel();
					bloodActivity.vibrator.vibrate(350);
				}
				
				bloodActivity.heartFlag = !bloodActivity.heartFlag;
				
				if(bloodActivity.heartFlag)
				{
					bloodActivity.ivHeart.setImageResource(R.drawable.heart);
				}
				else
				{
					bloodActivity.ivHeart.setImageResource(0);
				}
				
				// Beats once a second until message 7 removes the pending 6.
				bloodActivity.handler.sendEmptyMessageDelayed(6, 1000);
			}
			else if(message.what == 7)
			{
				bloodActivity.handler.removeMessages(6);
				
				bloodActivity.scanf.stopAnimation();
				bloodActivity.vibrator.cancel();
				
				// The stop leaves the heart shown, whatever phase the blink was in.
				bloodActivity.heartFlag = true;
				bloodActivity.ivHeart.setImageResource(R.drawable.heart);
			}
			
		}
	}
	
	private class BloodActivityClickListenerCallBack implements View.OnClickListener 
	{
		final BloodActivity bloodActivity;
		
		BloodActivityClickListenerCallBack(BloodActivity acticity)
		{
			bloodActivity = acticity;
		}
		
		/**
		 * The sound and vibrate toggles only change flags and icons, which the beat and sound code
		 * read on their next use; the power toggle switches the whole screen.
		 */
		public final void onClick(View view)
		{
			if(view.getId() == R.id.ivSound)
			{
				bloodActivity.soundOnFlag  = !bloodActivity.soundOnFlag;
				if(bloodActivity.soundOnFlag == true)
				{
					bloodActivity.soundOn.setImageResource(R.drawable.sound_on);
				}
				else
				{
					bloodActivity.soundOn.setImageResource(R.drawable.sound_off);
				}
			}
			
			if(view.getId() == R.id.ivVibrate)
			{
				bloodActivity.vibrateOnFlag  = !bloodActivity.vibrateOnFlag;
				if(bloodActivity.vibrateOnFlag == true)
				{
					bloodActivity.vibrateOn.setImageResource(R.drawable.vibrate_on);
				}
				else
				{
					bloodActivity.vibrateOn.setImageResource(R.drawable.vibrate_off);
				}
			}
			
			if(view.getId() == R.id.ivPower)
			{
				bloodActivity.powerOnFlag = !bloodActivity.powerOnFlag;
				if(bloodActivity.powerOnFlag == true)
				{
					BloodActivity.setPowerOnState(bloodActivity);
				}
				else
				{
					BloodActivity.setPowerOffState(bloodActivity);
				}
			}
			
		}
	}
	
	private static class VoteClickListenerCancelCallBack implements DialogInterface.OnClickListener
	{
		private final Activity activity;
		
		VoteClickListenerCancelCallBack(Activity activity)
		{
			this.activity = activity;
		}
		
		/**
		 * The positive button carries the vote_cancel label; it stores "rate" true, so
		 * showCompleteDialog skips the dialog from then on.
		 */
		public final void onClick(DialogInterface dialog, int which) 
		{
			 Utilities.saveToSharedSharedPreferences(activity, "rate", true);
			 alertDialog.dismiss();
		}
		
	}
	
	private static class VoteClickListenerYesCallback implements DialogInterface.OnClickListener
	{
		private final Activity activity;
		
		VoteClickListenerYesCallback(Activity activity)
		{
			this.activity = activity;
		}
		
		/**
		 * The negative button carries vote_yes; it also stores "rate" true before opening the
		 * store.
		 */
		public final void onClick(DialogInterface dialog, int which) 
		{
			alertDialog.dismiss();
			Utilities.saveToSharedSharedPreferences(activity, "rate", true);
			Utilities.openPlayStore(activity);	
		}
	}
	
	/**
	 * Restores what power off hid and re-enables the controls; each icon is set from its flag,
	 * which power off left unchanged.
	 */
	static void setPowerOnState(BloodActivity acticity)
	{
		for(ImageView imageview : acticity.imageViewArray)
        { 
			imageview.setVisibility(View.VISIBLE); 
        }
		
		for(TextView tv : acticity.textViewArray)
		{
			tv.setVisibility(View.VISIBLE);
		}
		
		// The shown numbers reset to zero, matching the values message 2 already cleared.
		acticity.textViewArray[9].setText("0");
		acticity.textViewArray[10].setText("0");
		acticity.textViewArray[11].setText("0");
		
		acticity.ivHeart.setVisibility(View.VISIBLE);
		acticity.ivWave.setImageResource(R.drawable.wave_on);
		
		if(acticity.soundOnFlag ==  true)
		{
			acticity.soundOn.setImageResource(R.drawable.sound_on);
			// The power player is released and recreated so that start always runs on a newly
			// created player.
			acticity.releasePowerMediaPlayer();
			acticity.initMediaPLayer();
			acticity.powerMediaPlayer.start();
		}
		
		if(acticity.vibrateOnFlag ==  true)
		{
			acticity.vibrateOn.setImageResource(R.drawable.vibrate_on);
		}
		
		acticity.powerOn.setImageResource(R.drawable.power_on);
		
		acticity.soundOn.setEnabled(true);
		acticity.vibrateOn.setEnabled(true);
		acticity.scanf.setEnabled(true);
	}
	
	/**
	 * Sends the stop codes before hiding the views so a reading in progress ends; disabling the
	 * scanner keeps a new reading from starting while off.
	 */
	static void setPowerOffState(BloodActivity acticity)
	{
		acticity.handler.sendEmptyMessage(2);
		acticity.handler.sendEmptyMessage(7);
		for(ImageView imageview : acticity.imageViewArray)
		{ 
			imageview.setVisibility(View.INVISIBLE); 
		}
		        	
		for(TextView tv : acticity.textViewArray)
		{
			tv.setVisibility(View.INVISIBLE);
		}
		acticity.ivHeart.setVisibility(View.INVISIBLE);
		acticity.ivWave.setImageResource(R.drawable.wave_off);
		// Only the icons switch to off; soundOnFlag and vibrateOnFlag stay as they were so power
		// on can restore them.
		acticity.soundOn.setImageResource(R.drawable.sound_off);
		acticity.vibrateOn.setImageResource(R.drawable.vibrate_off);
		acticity.powerOn.setImageResource(R.drawable.power_off);
		 	    
		acticity.soundOn.setEnabled(false);
		acticity.vibrateOn.setEnabled(false);
		acticity.scanf.setEnabled(false);
	}
	
	/**
	 * One count step: each value rises by one and is clamped at its target, so all three hold once
	 * reached and the run ends when the largest target is reached.
	 */
	static void updateScreenValue(BloodActivity acticity)
	{
		acticity.tvSYSValue++;
		acticity.tvDIAValue++;
		acticity.tvPULValue++;
		
		if(acticity.tvSYSValue > acticity.tvSYSValueTarget)
		{
			acticity.tvSYSValue = acticity.tvSYSValueTarget;
		}
		
		if(acticity.tvDIAValue > acticity.tvDIAValueTarget)
		{
			acticity.tvDIAValue = acticity.tvDIAValueTarget;
		}
		
		if(acticity.tvPULValue > acticity.tvPULValueTarget)
		{
			acticity.tvPULValue = acticity.tvPULValueTarget;
		}
		
		acticity.textViewArray[9].setText(String.valueOf(acticity.tvSYSValue));
		acticity.textViewArray[10].setText(String.valueOf(acticity.tvDIAValue));
		acticity.textViewArray[11].setText(String.valueOf(acticity.tvPULValue));
		
		// Bar index is the SYS tens digit, capped at 8: SYS 57 gives 5 and SYS 105 gives 10, then
		// 8. Since SYS rises by one each step, each lower bar is revealed as the count passes it.
		acticity.sysIndex = acticity.tvSYSValue / 10;	
		if(acticity.sysIndex > 8)
		{
			acticity.sysIndex = 8;    	
		}
		
		if(acticity.imageViewArray[acticity.sysIndex].getVisibility() == View.INVISIBLE)
		{	  				
			acticity.imageViewArray[acticity.sysIndex].setVisibility(View.VISIBLE);	
		}
		
		// Sends 2, 7 and then 3, so the finish runs after both loops have stopped; message 2
		// resets the values, and the shown text keeps the final numbers.
		if(acticity.tvSYSValue == acticity.tvSYSValueTarget && 
	       acticity.tvDIAValue == acticity.tvDIAValueTarget && 
		   acticity.tvPULValue == acticity.tvPULValueTarget)
		{
			acticity.handler.sendEmptyMessage(2);
			acticity.handler.sendEmptyMessage(7);
			acticity.handler.sendEmptyMessage(3);
		}
	}
	
	/**
	 * The field is nulled after release so initTickMediaPlayer creates a new player next time.
	 */
	static void releaseTickMediaPlayer(BloodActivity acticity)
	{
		if(acticity.tickMediaPlayer !=  null)
		{
			try
			{
				acticity.tickMediaPlayer.release();
				acticity.tickMediaPlayer = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	static void initTickMediaPlayer(BloodActivity acticity)
	{
		// Creates a player only when the field is null; the raw resource is found by its name,
		// "tick".
		if(acticity.tickMediaPlayer ==  null)
		{
			acticity.tickMediaPlayer = MediaPlayer.create(acticity, acticity.getResources().getIdentifier("tick", "raw", acticity.getPackageName()));
			acticity.tickMediaPlayer.setOnErrorListener(acticity.errorListenerCallback);
			acticity.tickMediaPlayer.setOnCompletionListener(acticity.completeListenerCallback);
		}
	}
	
	/**
	 * Creates each of the four players only if its field is null; the touch-down and power-on
	 * paths release them first so they are always rebuilt.
	 */
	protected void initMediaPLayer()
	{
		if(beginMediaPlayer ==  null)
		{
			beginMediaPlayer = MediaPlayer.create(this, this.getResources().getIdentifier("begin", "raw",this.getPackageName()));
			beginMediaPlayer.setOnErrorListener(errorListenerCallback);
			beginMediaPlayer.setOnCompletionListener(completeListenerCallback);
		}
		
		if(endMediaPlayer ==  null)
		{
			endMediaPlayer = MediaPlayer.create(this, this.getResources().getIdentifier("end", "raw",this.getPackageName()));
			endMediaPlayer.setOnErrorListener(errorListenerCallback);
			endMediaPlayer.setOnCompletionListener(completeListenerCallback);
		}
		
		if(finishMediaPlayer ==  null)
		{
			finishMediaPlayer = MediaPlayer.create(this, this.getResources().getIdentifier("finish", "raw",this.getPackageName()));
			finishMediaPlayer.setOnErrorListener(errorListenerCallback);
			finishMediaPlayer.setOnCompletionListener(completeListenerCallback);
		}
		
		if(powerMediaPlayer ==  null)
		{
			powerMediaPlayer = MediaPlayer.create(this, this.getResources().getIdentifier("power", "raw",this.getPackageName()));
			powerMediaPlayer.setOnErrorListener(errorListenerCallback);
			powerMediaPlayer.setOnCompletionListener(completeListenerCallback);
		}
	}
	
	/**
	 * Same release-and-null pattern as the tick player; touch-down and onDestroy call it.
	 */
	static void releaseBeginMediaPlayer(BloodActivity acticity)
	{
		if(acticity.beginMediaPlayer !=  null)
		{
			try
			{
				acticity.beginMediaPlayer.release();
				acticity.beginMediaPlayer = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	static void releaseEndMediaPlayer(BloodActivity acticity)
	{
		if(acticity.endMediaPlayer !=  null)
		{
			try
			{
				acticity.endMediaPlayer.release();
				acticity.endMediaPlayer = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	static void releaseFinishMediaPlayer(BloodActivity acticity)
	{
		if(acticity.finishMediaPlayer !=  null)
		{
			try
			{
				acticity.finishMediaPlayer.release();
				acticity.finishMediaPlayer = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Instance form of the same pattern, used by touch-down, setPowerOnState and onDestroy.
	 */
	protected void releasePowerMediaPlayer()
	{
		if(powerMediaPlayer !=  null)
		{
			try
			{
				powerMediaPlayer.release();
				powerMediaPlayer = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Setting finishFlag makes the following lift skip the end sound and a second ad request; the
	 * finish player was created at touch-down.
	 */
	static void startFinishMediaPLayer(BloodActivity acticity)
	{
		acticity.finishFlag = true;
		acticity.ivWave.setImageResource(R.drawable.wave_on);
		for(ImageView imageview : acticity.imageViewArray)
        { 
			imageview.setVisibility(View.VISIBLE); 
        }
		
		if(acticity.soundOnFlag ==  true)
		{
			acticity.finishMediaPlayer.start();
		}
	}
	
	/**
	 * Returns false without showing anything if the activity is finishing, the user has already
	 * rated, or there is no network; otherwise it returns true, even if building or showing the
	 * dialog threw.
	 */
	public static boolean showCompleteDialog(final Activity activity)
	{
		if(activity.isFinishing() == true)
			return false;
		
		if(Utilities.getRateValue(activity))
			return false;
		
		if(Utilities.isConnectedToNetWork(activity) ==  false)
			return false;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setTitle(R.string.app_name);
	    StringBuilder alertDialogMessage = new StringBuilder();
	    alertDialogMessage.append(activity.getResources().getString(R.string.scanning_sucesss));
	    alertDialogMessage.append(activity.getResources().getString(R.string.vote_content));
	    builder.setMessage(alertDialogMessage.toString());
	    // The positive slot holds the vote_cancel label and the negative slot vote_yes; the color
	    // filter below tints the negative one, the yes button.
	    builder.setPositiveButton(R.string.vote_cancel ,new VoteClickListenerCancelCallBack(activity));
	    builder.setNegativeButton(R.string.vote_yes,new VoteClickListenerYesCallback(activity));
	    
	    try
	    {
	    	// The finishing state is checked again just before creating the dialog, which is
	    	// stored in the static field so the vote listeners can dismiss it.
	    	if(activity.isFinishing() != true)
		    {
	    		alertDialog = builder.create();
				alertDialog.setOwnerActivity(activity);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
				// getButton is called after show, once the dialog has built its buttons.
				alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getBackground().setColorFilter(activity.getResources().getColor(R.color.dialog_rate_color), PorterDuff.Mode.MULTIPLY);
		    }
	    }
	    catch(Exception e)
	    {
	    	
	    }
	    
	    return true;
	}

	/**
	 * Only onAdLoaded acts: it shows the interstitial as soon as it loads; every other callback
	 * does nothing.
	 */
	private class onAdListener implements InterstitialAdListener 
	{
		@Override
		public void onAdLoaded(Ad ad) 
		{
			BloodActivity.this.displayInterstitial();
		}

		@Override
		public void onError(Ad ad, AdError adError) 
		{
			
		}

		@Override
		public void onAdClicked(Ad ad) 
		{
			
		}

		@Override
		public void onLoggingImpression(Ad ad) 
		{
			
		}

		@Override
		public void onInterstitialDisplayed(Ad ad) 
		{
			
		}

		@Override
		public void onInterstitialDismissed(Ad ad) 
		{
			
		}
	}
}
