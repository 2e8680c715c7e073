/*
 * Container view that sweeps a scan-line image vertically over its own area. The animation is
 * built on the first window-focus change, when the view's height is known, over a range chosen by
 * screen width. startAnimation shows the line and runs the sweep, and when the sweep ends a posted
 * runnable hides the line again. stopAnimation hides and cancels it at once. startAnimation and
 * setAnimData need the focus callback to have run first, because translateAnimation is null until
 * then.
 */
package com.cyralin.com;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Scanf extends RelativeLayout implements Animation.AnimationListener  {

	protected ImageView imageView ; 
	private TranslateAnimation translateAnimation;
	
	/**
	 * Posted from onAnimationEnd to hide the scan line once the sweep finishes.
	 */
	private Runnable runnable = new ScanRunnable(this);
	private Context context;
	
	public Scanf(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		this.context = context;
	}
	
	/**
	 * Works only after the focus callback has created the animation.
	 */
	public void setAnimData(int duration){
		translateAnimation.setDuration(duration);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Hiding is posted rather than done inline, so it runs after this animation callback
		// returns.
		this.post(runnable);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must contain a child with id ivScanline; both animation methods use this
		// reference.
		this.imageView = (ImageView)this.findViewById(R.id.ivScanline);
	}
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Built only once; later focus changes keep the first height even if the view is resized.
		if(this.translateAnimation == null){
			float startX=0, endX=0, startY=0, endY=0;
			int w = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			System.out.println("w:" + w);
			// Scan line range depends on screen width
			if(w < 480){
				startY = -0.23f;
				endY = 0.25f;
			}
			else if(w < 720){
				startY = -0.07f;
				endY = 0.49f;
			}
			else if(w < 1080){	
				startY = 0;
				endY = 0.66f;
			}
			else{
				startY = 0.05f;
				endY = 0.66f;
			}
			// Y offsets are fractions of this view's height: a 600 px high view on a 700 px wide
			// screen moves the line from -42 px to 294 px, with X fixed at 0.
			this.translateAnimation = new TranslateAnimation( startX, endX, this.getHeight() * startY, this.getHeight() * endY );
			this.translateAnimation.setDuration(505);
			this.translateAnimation.setRepeatMode(Animation.REVERSE);
			// With REVERSE and 5 repeats the sweep makes 6 passes of 505 ms, down and back in
			// turn, about 3 s in all, and finishes at the start position before onAnimationEnd.
			this.translateAnimation.setRepeatCount(5);
			this.translateAnimation.setAnimationListener( this );
		}
	}

	public final void startAnimation(){
		this.imageView.setVisibility(View.VISIBLE);
		this.imageView.startAnimation(this.translateAnimation);
	}
	public final void stopAnimation(){
		this.imageView.setVisibility(View.INVISIBLE);
		this.imageView.clearAnimation();
	}

	private class ScanRunnable implements Runnable{

		final Scanf scanf;

		ScanRunnable(Scanf scanf){
			this.scanf = scanf;
		}

		public final void run(){
			scanf.imageView.setVisibility(View.INVISIBLE);
		}
	}

}
