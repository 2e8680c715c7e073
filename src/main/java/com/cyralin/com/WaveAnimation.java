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
			// A cleared soft reference stops the loop just as animationOn being false does.
			ImageView imageView = waveAnimation.imageViewReference.get();
			
			// loopRunning marks a running loop; clearing it lets postWaveAnimationRunnable start a
			// fresh one.
			if(!waveAnimation.animationOn || imageView == null){
				waveAnimation.loopRunning = false;
				return;
			}
			
			waveAnimation.loopRunning = true;
			
			// While the view is not shown, nothing is rescheduled and loopRunning is cleared, so
			// the next postWaveAnimationRunnable starts the loop again.
			if(imageView.isShown()){
				
				WaveFrame waveFrame = WaveAnimation.getNextWaveFrame(waveAnimation);
				
				new WaveAnimationAsyncTask(waveAnimation, imageView).execute(waveFrame.getDrawableId());
				
				waveAnimation.handler.postDelayed(this, waveFrame.getDuration());
			
			}
			else
				waveAnimation.loopRunning = false;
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
				Drawable drawable = imageView.getContext().getResources().getDrawable(integer);
				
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
	
	private class WaveFrame{

		final WaveAnimation waveAnimation;
		private int duration = 150;
		private int drawableId;

		WaveFrame(WaveAnimation waveAnimation, int drawableId){
			this.waveAnimation = waveAnimation;
			this.drawableId = drawableId;
		}

		final int getDrawableId(){
			return drawableId;
		}

		final int getDuration(){
			return duration;
		}
	}
	
	private TempInterface tempInterface;
	
	private SoftReference<ImageView> imageViewReference;
	
	private Handler handler;
	
	private ArrayList<WaveFrame> waveFrameList;
	private int waveImageIndex;
	
	private boolean animationOn;
	private boolean loopRunning;
	
	private static WaveAnimation waveAnimation;
	
	private WaveAnimation(ImageView imageView){
		setWaveImageView(imageView);
	}
	
	// Advances to the next frame, wrapping around at the end of the list
	private static WaveFrame getNextWaveFrame(WaveAnimation waveAnimation)
    {
          // Index starts at -1, so with three frames it runs 0, 1, 2, 0. An empty list makes the
          // get throw.
          waveAnimation.waveImageIndex++;
          if(waveAnimation.waveImageIndex >= waveAnimation.waveFrameList.size())
              waveAnimation.waveImageIndex = 0;
          return waveAnimation.waveFrameList.get(waveAnimation.waveImageIndex);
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
        // animationOn is set before checking loopRunning, so a running loop simply continues and
        // a second loop is never posted.
        animationOn = true;
        if(!loopRunning)
            handler.post(new WaveAnimationRunnable(this));
    }
	
	/**
	 * Appends one frame per id, in order, to the existing list; setWaveImageView empties it.
	 */
	final void setWavesImageList(int drawableIdList[])
    {
        for(int i = 0; i < drawableIdList.length; i++)
        {
            waveFrameList.add(new WaveFrame(this, drawableIdList[i]));
        }

    }
	
	final synchronized void stopWaveAnimation()
    {
        animationOn = false;
    }
	
	final void setWaveImageView(ImageView imageView)
    {
        waveFrameList = new ArrayList<>();
        imageViewReference = new SoftReference<>(imageView);
        // Frames still pending for the previous view are dropped, so only one loop runs.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        // The Handler binds to the calling thread's Looper, so frames run on that thread.
        handler = new Handler();
        if(loopRunning)
            stopWaveAnimation();
        animationOn = false;
        loopRunning = false;
        waveImageIndex = -1;
    }
}
