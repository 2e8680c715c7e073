/*
 * Robolectric tests drive the scanner screen the way a user would. open() clicks a gender button
 * on the home screen, checks the intent it starts and builds the scanner from that intent. touch()
 * sends finger events to the scan pad, and idle() moves the main looper on in 25 ms ticks. Other
 * helpers read the shown numbers, pictures and media player states. After open() the choreographer
 * stays paused, so animation frames run only while a test lets time pass. Each open() replaces the
 * shared controller, so lifecycle calls reach the screen opened last.
 */
package com.cyralin.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class BloodActivityTest {

	/**
	 * Set by every open() call; leavingTheScreenStopsTheScan uses it to pause, stop and destroy
	 * the screen.
	 */
	private ActivityController<BloodActivity> controller;

	@Before
	public void sounds() {
		// Every sound lasts 500 ms on the host's media player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** Clicks a gender button on the home screen and opens the scanner with the intent it starts. */
	private BloodActivity open(int button, int genderFlag) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BloodActivity.class.getName(), intent.getComponent().getClassName());
		// A missing extra reads as the default 0, so a button that sends no flag fails here.
		assertEquals(genderFlag, intent.getIntExtra("GenderFlag", 0));
		// A frame that a paused choreographer still holds runs before the screen opens.
		ShadowChoreographer.setPaused(false);
		idle(25);
		// setup() takes the new screen through create, start, resume and its first layout.
		controller = Robolectric.buildActivity(BloodActivity.class, intent).setup();
		// The window gets focus when it shows, as on a device; from then on frames run only as
		// the test lets time pass.
		controller.windowFocusChanged(true);
		ShadowChoreographer.setPaused(true);
		return controller.get();
	}

	/**
	 * Every touch lands at y 10. The tests use x 10 and 50 for points on the pad and x -5 for a
	 * point off it.
	 */
	private static void touch(BloodActivity activity, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and meta state is 0.
		activity.scanf.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
	}

	/** Lets time pass a tick at a time, so that each 25 ms step of the scan runs when it is due. */
	private static void idle(long millis) {
		// Time moves in whole ticks, rounded up. idle(30) runs two ticks, 50 ms in all, and
		// idle(0) runs none.
		for (long passed = 0; passed < millis; passed += 25)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
	}

	private static State state(MediaPlayer player) {
		return shadowOf(player).getState();
	}

	private static int value(BloodActivity activity, int index) {
		// The tests read indexes 9 to 11. Any text that is not a whole number throws, which fails
		// the test.
		return Integer.parseInt(activity.textViewArray[index].getText().toString());
	}

	/** Puts the finger down and holds it until the scan completes. */
	private static void scan(BloodActivity activity) {
		touch(activity, MotionEvent.ACTION_DOWN, 10);
		holdUntilComplete(activity);
	}

	private static void holdUntilComplete(BloodActivity activity) {
		// Gives up after 400 ticks, 10 s of scan time, and then the assertion fails instead of the
		// loop running on.
		for (int i = 0; i < 400 && !activity.finishFlag; i++)
			idle(25);
		assertTrue(activity.finishFlag);
	}

	private static void assertInRange(int low, int high, int value) {
		assertTrue(value + " not in " + low + ".." + high, value >= low && value <= high);
	}

	private static int drawable(ImageView view) {
		// Returns 0 when no picture is set, so clearing the image counts as a change.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Counts how often the wave picture changes while the given time passes. */
	private static int waveChanges(BloodActivity activity, long millis) {
		int changes = 0;
		// Each tick is compared with the one before it. waveChanges(a, 300) covers 12 ticks and
		// can count at most 12 changes.
		for (long passed = 0; passed < millis; passed += 25) {
			int shown = drawable(activity.ivWave);
			idle(25);
			if (drawable(activity.ivWave) != shown)
				changes++;
		}
		return changes;
	}

	@Test
	public void maleFullScanCountsUpWithBarsWaveHeartAndEndsWithTheRatingDialog() {
		BloodActivity activity = open(R.id.btnMale, 1);
		ImageView scanline = activity.findViewById(R.id.ivScanline);
		touch(activity, MotionEvent.ACTION_DOWN, 10);
		assertEquals(View.VISIBLE, scanline.getVisibility());
		assertNotNull(scanline.getAnimation());
		// The first tick starts the begin and tick sounds and the vibration, and the heart is
		// still empty.
		idle(25);
		assertEquals(State.STARTED, state(activity.beginMediaPlayer));
		assertEquals(State.STARTED, state(activity.tickMediaPlayer));
		assertTrue(shadowOf(activity.vibrator).isVibrating());
		assertNull(activity.ivHeart.getDrawable());

		Set<Integer> frames = new HashSet<>();
		// Stops at 65 or after 200 ticks (5 s). The check below then needs the count to land on 65
		// exactly, not jump past it.
		for (int i = 0; i < 200 && value(activity, 9) < 65; i++) {
			idle(25);
			frames.add(drawable(activity.ivWave));
		}
		assertEquals(65, value(activity, 9));
		// At a reading of 65, bars 0 to 6 show and bars 7 and 8 stay hidden.
		for (int i = 0; i < 9; i++)
			assertEquals("bar " + i, i <= 6 ? View.VISIBLE : View.INVISIBLE, activity.imageViewArray[i].getVisibility());
		// More than three different wave pictures during the climb show that the wave animates.
		assertTrue(frames.size() > 3);
		assertEquals(R.drawable.heart, drawable(activity.ivHeart));

		holdUntilComplete(activity);
		// Male readings: the first is 90 to 119, the other two are 60 to 89.
		assertInRange(90, 119, value(activity, 9));
		assertInRange(60, 89, value(activity, 10));
		assertInRange(60, 89, value(activity, 11));
		// The count stops on the target the screen picked.
		assertEquals(activity.tvSYSValueTarget, value(activity, 9));
		for (ImageView bar : activity.imageViewArray)
			assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(State.STARTED, state(activity.finishMediaPlayer));
		assertEquals(R.drawable.heart, drawable(activity.ivHeart));
		assertFalse(shadowOf(activity.vibrator).isVibrating());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// The values stay, and lifting the finger after a full scan plays no end sound.
		idle(1000);
		touch(activity, MotionEvent.ACTION_UP, 10);
		assertEquals(activity.tvSYSValueTarget, value(activity, 9));
		// PREPARED means the end player was never started.
		assertEquals(State.PREPARED, state(activity.endMediaPlayer));
	}

	@Test
	public void theWaveRunsAgainAfterBeingHiddenAndAsOneLoopOnAReopenedScreen() {
		// Hidden while a scan runs, the wave stops, and the next press starts it again.
		BloodActivity first = open(R.id.btnMale, 1);
		touch(first, MotionEvent.ACTION_DOWN, 10);
		first.ivWave.setVisibility(View.INVISIBLE);
		// The wave stays hidden for 12 ticks while the finger is down.
		idle(300);
		touch(first, MotionEvent.ACTION_UP, 10);
		first.ivWave.setVisibility(View.VISIBLE);
		idle(500);
		touch(first, MotionEvent.ACTION_DOWN, 10);
		// At least two picture changes in 12 ticks show that the wave runs again.
		assertTrue(waveChanges(first, 300) >= 2);

		// A scanner opened while the wave runs shows one frame each 150 ms, not two.
		idle(50);
		BloodActivity second = open(R.id.btnMale, 1);
		touch(second, MotionEvent.ACTION_DOWN, 10);
		// 1500 ms is 60 ticks. One frame each 150 ms gives 10 changes, and a limit of 11 leaves
		// one tick of slack. Two loops running together would give about 20.
		assertTrue(waveChanges(second, 1500) <= 11);
	}

	@Test
	public void femaleScanLandsInTheFemaleRanges() {
		BloodActivity activity = open(R.id.btnFemale, 2);
		scan(activity);
		// Female ranges sit 5 below the male ones: 85 to 114, then 55 to 84.
		assertInRange(85, 114, value(activity, 9));
		assertInRange(55, 84, value(activity, 10));
		assertInRange(55, 84, value(activity, 11));
	}

	@Test
	public void liftingStopsTheScanWithTheEndSoundAndTheNextScanStartsFromZero() {
		BloodActivity activity = open(R.id.btnMale, 1);
		// After a full scan, a press cut short still ends with the end sound.
		scan(activity);
		touch(activity, MotionEvent.ACTION_UP, 10);
		// 500 ms lets the sounds of the first scan play out.
		idle(500);
		touch(activity, MotionEvent.ACTION_DOWN, 10);
		// Held for 1100 ms, which is well short of a full scan.
		idle(1100);
		touch(activity, MotionEvent.ACTION_UP, 10);
		idle(25);
		int stopped = value(activity, 9);
		// After 1100 ms the count has passed 30.
		assertTrue(stopped > 30);
		assertEquals(State.STARTED, state(activity.endMediaPlayer));
		assertEquals(R.drawable.heart, drawable(activity.ivHeart));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivScanline).getVisibility());
		assertFalse(shadowOf(activity.vibrator).isVibrating());
		// For 2 s after the lift the value stays frozen and the scan is not marked finished.
		idle(2000);
		assertEquals(stopped, value(activity, 9));
		assertFalse(activity.finishFlag);

		touch(activity, MotionEvent.ACTION_DOWN, 10);
		idle(25);
		// One tick after a new press, the count has restarted at 0 and reached at most 2.
		assertTrue(value(activity, 9) <= 2);
	}

	@Test
	public void draggingOffStopsTheScanAndPlaysTheEndSoundOnce() {
		BloodActivity activity = open(R.id.btnMale, 1);
		touch(activity, MotionEvent.ACTION_DOWN, 10);
		idle(300);
		// x 50 is still on the pad, so the scan goes on and the begin sound keeps playing.
		touch(activity, MotionEvent.ACTION_MOVE, 50);
		assertEquals(State.STARTED, state(activity.beginMediaPlayer));
		// x -5 is off the pad, which stops the scan.
		touch(activity, MotionEvent.ACTION_MOVE, -5);
		idle(25);
		int stopped = value(activity, 9);
		assertEquals(State.STARTED, state(activity.endMediaPlayer));
		assertEquals(R.drawable.heart, drawable(activity.ivHeart));

		// Once the end sound has played out, further moves off the pad and the lift play it no more.
		idle(600);
		assertEquals(State.END, state(activity.endMediaPlayer));
		// As on a device, starting the released player again would be refused.
		shadowOf(activity.endMediaPlayer).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		touch(activity, MotionEvent.ACTION_MOVE, -5);
		touch(activity, MotionEvent.ACTION_UP, -5);
		idle(1000);
		assertEquals(State.END, state(activity.endMediaPlayer));
		assertEquals(stopped, value(activity, 9));
	}

	@Test
	public void leavingTheScreenStopsTheScan() {
		BloodActivity activity = open(R.id.btnMale, 1);
		touch(activity, MotionEvent.ACTION_DOWN, 10);
		idle(500);
		// Pausing at 500 ms, in the middle of a scan.
		controller.pause();
		idle(25);
		int stopped = value(activity, 9);
		idle(2000);
		assertEquals(stopped, value(activity, 9));
		assertEquals(R.drawable.heart, drawable(activity.ivHeart));
		assertFalse(shadowOf(activity.vibrator).isVibrating());

		// Closing the screen lets its sounds go.
		MediaPlayer end = activity.endMediaPlayer;
		controller.stop().destroy();
		// Held in a local variable so its state can be read after the screen lets the player go.
		assertEquals(State.END, state(end));
	}

	@Test
	public void soundAndVibrateTogglesSwitchTheIconsAndTheirEffects() {
		BloodActivity activity = open(R.id.btnMale, 1);
		// Sound off: begin is never started and no tick player is made, but vibration still runs.
		activity.soundOn.performClick();
		assertEquals(R.drawable.sound_off, drawable(activity.soundOn));
		touch(activity, MotionEvent.ACTION_DOWN, 10);
		idle(25);
		assertEquals(State.PREPARED, state(activity.beginMediaPlayer));
		assertNull(activity.tickMediaPlayer);
		assertTrue(shadowOf(activity.vibrator).isVibrating());
		touch(activity, MotionEvent.ACTION_UP, 10);
		// Lifting plays no end sound while sound is off.
		assertEquals(State.PREPARED, state(activity.endMediaPlayer));
		idle(500);

		// Vibration off and sound back on: both sounds start and nothing vibrates.
		activity.vibrateOn.performClick();
		activity.soundOn.performClick();
		assertEquals(R.drawable.vibrate_off, drawable(activity.vibrateOn));
		assertEquals(R.drawable.sound_on, drawable(activity.soundOn));
		touch(activity, MotionEvent.ACTION_DOWN, 10);
		idle(25);
		assertEquals(State.STARTED, state(activity.beginMediaPlayer));
		assertEquals(State.STARTED, state(activity.tickMediaPlayer));
		assertFalse(shadowOf(activity.vibrator).isVibrating());
	}

	@Test
	public void powerOffHidesAndDisablesAndPowerOnShowsZeros() {
		BloodActivity activity = open(R.id.btnMale, 1);
		// A full scan followed by a lift, so the power off happens on a finished screen.
		scan(activity);
		touch(activity, MotionEvent.ACTION_UP, 10);
		activity.powerOn.performClick();
		idle(25);
		assertEquals(R.drawable.power_off, drawable(activity.powerOn));
		assertEquals(R.drawable.wave_off, drawable(activity.ivWave));
		assertEquals(View.INVISIBLE, activity.ivHeart.getVisibility());
		for (View view : activity.textViewArray)
			assertEquals(View.INVISIBLE, view.getVisibility());
		for (View view : activity.imageViewArray)
			assertEquals(View.INVISIBLE, view.getVisibility());
		assertFalse(activity.soundOn.isEnabled());
		assertFalse(activity.vibrateOn.isEnabled());
		String shown = activity.textViewArray[9].getText().toString();
		MediaPlayer begin = activity.beginMediaPlayer;
		// While power is off, a press changes no reading and makes no new begin player.
		touch(activity, MotionEvent.ACTION_DOWN, 10);
		idle(500);
		assertEquals(shown, activity.textViewArray[9].getText().toString());
		assertSame(begin, activity.beginMediaPlayer);

		activity.powerOn.performClick();
		assertEquals(R.drawable.power_on, drawable(activity.powerOn));
		assertEquals(R.drawable.wave_on, drawable(activity.ivWave));
		assertEquals(View.VISIBLE, activity.ivHeart.getVisibility());
		// Power on resets the three readings to "0".
		for (int i = 9; i <= 11; i++) {
			assertEquals(View.VISIBLE, activity.textViewArray[i].getVisibility());
			assertEquals("0", activity.textViewArray[i].getText().toString());
		}
		assertTrue(activity.scanf.isEnabled());
		assertEquals(State.STARTED, state(activity.powerMediaPlayer));
	}

	/**
	 * Answers the rating dialog after a full scan with the given button, checks that the next full
	 * scan shows no dialog, and returns the activity that the answer started, if any.
	 */
	private static Intent rate(BloodActivity activity, int button) {
		scan(activity);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		idle(100);
		assertFalse(dialog.isShowing());
		Intent started = shadowOf(activity).getNextStartedActivity();

		touch(activity, MotionEvent.ACTION_UP, 10);
		idle(500);
		scan(activity);
		assertSame(dialog, ShadowDialog.getLatestDialog());
		return started;
	}

	@Test
	public void ratingCancelRecordsTheRatingSoNoDialogFollows() {
		// Here the positive button starts no activity, yet still keeps the dialog from coming
		// back.
		assertNull(rate(open(R.id.btnMale, 1), DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void ratingYesRecordsTheRatingAndOpensTheStorePage() {
		Intent store = rate(open(R.id.btnFemale, 2), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store address is built from the package name, as in openPlayStore.
		assertEquals("market://details?id=com.cyralin.com", store.getDataString());
	}

	@Test
	public void noRatingDialogOffline() {
		BloodActivity activity = open(R.id.btnMale, 1);
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline to isConnectedToNetWork, so a full scan shows no
		// dialog.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		scan(activity);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
