package com.cyralin.com;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Single shared instance that cycles drawables into one ImageView through a Handler, one frame
 * every 150 ms.
 */
public final class WaveAnimation {
	
	private class WaveAnimationRunnable implements Runnable{

		final WaveAnimation waveAnimation;
		
		WaveAnimationRunnable(WaveAnimation waveAnimation){
			this.waveAnimation = waveAnimation;		
		}

		public final void run() {
			// A cleared soft reference stops the loop just as flag1 being false does.
			ImageView imageView = (ImageView)waveAnimation.softReference.get();
			
			// flage2 marks a running loop; clearing it lets postWaveAnimationRunnable start a
			// fresh one.
			if(!waveAnimation.flag1 || imageView == null){
				waveAnimation.flage2 = false;
				return;
			}
			
			waveAnimation.flage2 = true;
			
			// While the view is not shown, nothing is rescheduled and flage2 is cleared, so the
			// next postWaveAnimationRunnable starts the loop again.
			if(imageView.isShown()){
				
				WaveAnimationCalculation waveAnimationCalculation = WaveAnimation.getWaveAnimationCalculation(waveAnimation);
				
				new WaveAnimationAsyncTask(waveAnimation, imageView).execute(new Integer[]{
						Integer.valueOf(waveAnimationCalculation.getWaveImageIndex())
				});
				
				waveAnimation.handler.postDelayed(this, (long)waveAnimationCalculation.getWaveImageConstant());
			
			}
			else
				waveAnimation.flage2 = false;
		}
		
		class WaveAnimationAsyncTask extends AsyncTask<Integer, Integer, Integer>{

			final WaveAnimation waveAnimation;
			
			private ImageView imageView;
			
			WaveAnimationAsyncTask(WaveAnimation waveAnimation, ImageView imageView){
				this.waveAnimation = waveAnimation;
				
				this.imageView = imageView;
			}
			
			protected Integer doInBackground(Integer... integers) {
				// The id is only passed through; the drawable is loaded and set on the UI thread
				// in onPostExecute.
				return integers[0];
			}
			
			protected void onPostExecute(Integer integer) {
				Drawable drawable = imageView.getContext().getResources().getDrawable(integer.intValue());
				
				super.onPostExecute(integer);
				if(drawable != null)
					imageView.setImageDrawable(drawable);
				
				if(waveAnimation.tempInterface == null)
					return;
			}
		}
	}
	
	interface TempInterface{

	}
	
	private class WaveAnimationCalculation{

		final WaveAnimation waveAnimation;
		private int waveImageConstant = 150;
		private int waveImageIndex;

		WaveAnimationCalculation(WaveAnimation waveAnimation, int index){
			this.waveAnimation = waveAnimation;
			waveImageIndex = index;
		}

		final int getWaveImageIndex(){
			return waveImageIndex;
		}

		final int getWaveImageConstant(){
			return waveImageConstant;
		}
	}
	
	private TempInterface tempInterface;
	
	private SoftReference softReference;
	
	private Handler handler;
	
	private ArrayList waveListImage;
	private int waveImageIndex;
	
	private boolean flag1;
	private boolean flage2;
	
	private static WaveAnimation waveAnimation;
	
	private WaveAnimation(ImageView imageView){
		setWaveImageView(imageView);
	}
	
	// Advances to the next frame, wrapping around at the end of the list
	private static WaveAnimationCalculation getWaveAnimationCalculation(WaveAnimation waveAnimation)
    {
          // Index starts at -1, so with three frames it runs 0, 1, 2, 0. An empty list makes the
          // get throw.
          waveAnimation.waveImageIndex++;
          if(waveAnimation.waveImageIndex >= waveAnimation.waveListImage.size())
              waveAnimation.waveImageIndex = 0;
          return (WaveAnimationCalculation)waveAnimation.waveListImage.get(waveAnimation.waveImageIndex);
    }
	
	/**
	 * The first ImageView wins; later arguments are ignored, so use setWaveImageView to switch
	 * views.
	 */
	static WaveAnimation getInstance(ImageView imageView){
		if(waveAnimation == null)
			waveAnimation = new WaveAnimation(imageView);
		return waveAnimation;
	}
	
	final synchronized void postWaveAnimationRunnable()
    {
        // flag1 is set before checking flage2, so a running loop simply continues and a second
        // loop is never posted.
        flag1 = true;
        if(!flage2)
            handler.post(new WaveAnimationRunnable(this));
    }
	
	/**
	 * Appends one frame per id, in order, to the existing list; setWaveImageView empties it.
	 */
	final void setWavesImageList(int drawableIdList[])
    {
        int i = 0;
        for(int j = drawableIdList.length; i < j; i++)
        {
            WaveAnimationCalculation waveAnimationCalculation = new WaveAnimationCalculation(this, drawableIdList[i]);
            waveListImage.add(waveAnimationCalculation);
        }

    }
	
	final synchronized void setFlag1()
    {
        flag1 = false;
    }
	
	final void setWaveImageView(ImageView imageView)
    {
        waveListImage = new ArrayList();
        softReference = new SoftReference(imageView);
        // Frames still pending for the previous view are dropped, so only one loop runs.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        // The Handler binds to the calling thread's Looper, so frames run on that thread.
        handler = new Handler();
        if(flage2)
            setFlag1();
        flag1 = false;
        flage2 = false;
        waveImageIndex = -1;
    }
}
