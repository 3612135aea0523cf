/*
 * Drives the theme picker the way a user would and checks that the choice is stored, shown as the
 * ThemeHue setting's summary, and applied as a colour filter to the header image of another
 * activity. The first test picks a named theme and then a custom hue from the seek bar. Each time
 * it compares the header's ColorMatrix with one that HueUtils.setHue builds for the expected hue.
 * The second test checks the picker's pages after the activity is re-created. Both tests install
 * the PhoneProviders content providers first.
 */
package com.sb.inviter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sb.inviter.activities.SubscriptionBetaActivity;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.settings.SettingsMainActivity;
import com.sb.inviter.settings.activities.ThemePreferenceActivity;
import com.sb.inviter.themes.HueUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

	/**
	 * The view must already carry a ColorMatrixColorFilter; with no filter, the cast gives null
	 * and the getColorMatrix call throws a NullPointerException.
	 */
	static float[] matrix(ImageView view) {
		ColorMatrix m = new ColorMatrix();
		((ColorMatrixColorFilter) view.getColorFilter()).getColorMatrix(m);
		return m.getArray();
	}

	/**
	 * Builds the expected matrix by tinting a fresh, unattached ImageView with the same
	 * HueUtils.setHue call, so the test compares against what that code produces rather than
	 * against hard-coded numbers.
	 */
	static float[] hue(int hue) {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		HueUtils.setHue(view, hue);
		return matrix(view);
	}

	@Test
	public void chosenThemeIsSavedAndTintsTheHeaders() throws Exception {
		phone.PhoneProviders.install();
		ActivityController<SettingsMainActivity> settings = Robolectric.buildActivity(SettingsMainActivity.class).setup();
		ActivityController<SubscriptionBetaActivity> themed = Robolectric.buildActivity(SubscriptionBetaActivity.class).setup();
		ImageView header = themed.get().findViewById(R.id.headerImage);
		// The header starts with no filter, so the later assertions prove that resuming applies
		// the saved hue.
		assertNull(header.getColorFilter());

		// Clicking the preference starts the picker, and its Intent is captured once and reused to
		// open the picker again below.
		settings.get().findPreference("ThemeHue").performClick(settings.get().getPreferenceScreen());
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		ThemePreferenceActivity theme = Robolectric.buildActivity(ThemePreferenceActivity.class, intent).setup().get();
		// The test expects one click on the arrow and one on its container to land on the page
		// saved as hue 120, with custom hue off and the summary "Sea".
		theme.findViewById(R.id.rightArrow).performClick();
		theme.findViewById(R.id.rightArrowContainer).performClick();
		theme.findViewById(R.id.okBtn).performClick();
		assertTrue(theme.isFinishing());
		SettingsHelper saved = new SettingsHelper(theme);
		assertEquals(120, saved.GetThemeHueToUse());
		assertEquals(false, saved.GetUseCustomHue());
		// The summary and the header are checked only after a pause and resume, which is when the
		// test expects each activity to re-read the saved theme.
		settings.pause().resume();
		assertEquals("Sea", settings.get().findPreference("ThemeHue").getSummary());
		themed.pause().resume();
		assertArrayEquals(hue(120), matrix(header), 0f);

		// the custom hue: the last page, its seek bar (hue + 180)
		theme = Robolectric.buildActivity(ThemePreferenceActivity.class, intent).setup().get();
		ViewPager pager = theme.findViewById(R.id.themeSelector);
		// Reopened, the picker is expected to start on page 2, the page of the saved hue 120.
		assertEquals(2, pager.getCurrentItem());
		for (int i = 0; i < 3; i++) {
			theme.findViewById(R.id.rightArrow).performClick();
		}
		// Three more moves reach the last page, where the right arrow is hidden.
		assertEquals(View.INVISIBLE, theme.findViewById(R.id.rightArrow).getVisibility());
		SeekBar seekBar = null;
		// Every page child has a customHue seek bar, but only the custom page's bar is expected to
		// be visible; if none is, seekBar stays null and setProgress throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			SeekBar s = pager.getChildAt(i).findViewById(R.id.customHue);
			if (s.getVisibility() == View.VISIBLE) {
				seekBar = s;
			}
		}
		// Since progress is hue + 180, a progress of 270 stands for hue 90, which the asserts
		// below expect to be saved with custom hue on.
		seekBar.setProgress(270);
		theme.findViewById(R.id.okBtn).performClick();
		assertEquals(90, saved.GetThemeHueToUse());
		assertEquals(true, saved.GetUseCustomHue());
		settings.pause().resume();
		assertEquals("Custom", settings.get().findPreference("ThemeHue").getSummary());
		themed.pause().resume();
		assertArrayEquals(hue(90), matrix(header), 0f);
	}

	// A rotation re-creates the theme pages from their saved arguments.
	@Test
	public void themePagesSurviveRotation() throws Exception {
		phone.PhoneProviders.install();
		ActivityController<ThemePreferenceActivity> theme = Robolectric.buildActivity(ThemePreferenceActivity.class).setup();
		// recreate() destroys and rebuilds the activity as a rotation does, so the pages must come
		// back from their saved state.
		theme.recreate();
		ViewPager pager = theme.get().findViewById(R.id.themeSelector);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			names.add(((TextView) pager.getChildAt(i).findViewById(R.id.themeName)).getText().toString());
		}
		// The list of names is the failure message, so a failed run shows which page names were
		// found.
		assertTrue(names.toString(), names.contains("Default"));
	}
}
