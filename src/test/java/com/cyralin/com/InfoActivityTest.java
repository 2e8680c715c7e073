/*
 * Checks that the info screen, opened through the home screen's info button, picks its picture by
 * the device language. A Malay locale gets the Malay picture, and German stands in for the other
 * languages, which get the English one.
 */
package com.cyralin.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	private static int picture() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnInfo).performClick();
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ImageView ivInfo = info.findViewById(R.id.ivInfo);
		// Returns the id of the resource the info image was created from.
		return shadowOf(ivInfo.getDrawable()).getCreatedFromResId();
	}

	@Test
	@Config(qualifiers = "ms")
	public void malayDeviceShowsTheMalayPicture() {
		assertEquals(R.drawable.info_malay, picture());
	}

	@Test
	@Config(qualifiers = "de")
	public void otherLanguagesShowTheEnglishPicture() {
		assertEquals(R.drawable.info_english, picture());
	}
}
