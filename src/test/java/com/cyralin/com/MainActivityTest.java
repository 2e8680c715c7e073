/*
 * Tests the home screen as Android launches it, from the manifest's launcher entry. It must be
 * MainActivity and show the male, female and info buttons. Pressing back must open a dialog. The
 * negative button closes the dialog and keeps the activity. The positive button must call
 * System.exit(0) and leave the activity finishing. A temporary SecurityManager turns that exit
 * into a SecurityException carrying the status, so the test JVM keeps running and the status can
 * be checked.
 */
package com.cyralin.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Activity start() throws Exception {
		// As Android starts the app: the manifest's launcher activity.
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Loads the class by name, so the test follows whatever the manifest names. asSubclass
		// fails at once if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	@Test
	public void startShowsTheThreeButtons() throws Exception {
		Activity activity = start();
		assertTrue(activity instanceof MainActivity);
		assertTrue(activity.findViewById(R.id.btnMale).isShown());
		assertTrue(activity.findViewById(R.id.btnFemale).isShown());
		assertTrue(activity.findViewById(R.id.btnInfo).isShown());
	}

	@Test
	public void backAsksBeforeExiting() throws Exception {
		Activity activity = start();
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		SecurityManager before = System.getSecurityManager();
		// Throws before the JVM can halt, with the status in the message.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			// Every other permission check passes, so only exit is blocked while this manager is
			// installed.
			@Override
			public void checkPermission(java.security.Permission permission) {
			}
		});
		String exit = null;
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			// Restored in finally, so later tests never run under this manager.
			System.setSecurityManager(before);
		}
		assertEquals("exit 0", exit);
		assertTrue(activity.isFinishing());
	}
}
