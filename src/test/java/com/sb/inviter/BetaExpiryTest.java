/*
 * Robolectric tests of the beta expiry rule. An expiry date and a minimum number of days after
 * install are stored through SettingsHelper, and the install time is faked through the shadow
 * package manager. BetaExpirationHelper and MainActivity are then checked against these values.
 */
package com.sb.inviter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.sb.inviter.activities.BetaExpiresActivity;
import com.sb.inviter.helpers.BetaExpirationHelper;
import com.sb.inviter.helpers.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BetaExpiryTest {
	/**
	 * Milliseconds in a day.
	 */
	static final long DAY = 86400000L;
	final Context context = RuntimeEnvironment.getApplication();
	final SettingsHelper settings = new SettingsHelper(context);

	@Before
	public void setUp() throws Exception {
		// Each test starts from the same fixed expiry date; the last test replaces it with one a
		// day ahead.
		settings.SetBetaExpirationDate(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-31"));
	}

	void installedDaysAgo(int days) {
		// Moves the package's first install time back by whole days from the current clock; days *
		// DAY is computed as a long.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).firstInstallTime =
				System.currentTimeMillis() - days * DAY;
	}

	@Test
	@Config(qualifiers = "ru")
	public void expiredBetaShowsExpiryScreenInDeviceLanguage() {
		installedDaysAgo(31);
		// The feed requests stay unrun: the screen decides on what is stored.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// During setup, MainActivity finishes itself and starts the expiry screen instead.
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(BetaExpiresActivity.class.getName(), next.getComponent().getClassName());
		BetaExpiresActivity screen = Robolectric.buildActivity(BetaExpiresActivity.class, next).setup().get();
		// The ru qualifier makes the screen load its Russian strings, which shows that both texts
		// come from localized resources.
		assertEquals("Бета-версия завершена", ((TextView) screen.findViewById(R.id.mainSubHeaderText)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.expirationText)).getText().toString().startsWith("Спасибо, что попробовали Inviter!\nСрок"));
	}

	@Test
	public void expiresOnStoredDateButNeverBeforeInstallPlusMinimumDays() {
		BetaExpirationHelper helper = new BetaExpirationHelper(context);
		installedDaysAgo(29);
		assertFalse(helper.isExpired());
		settings.SetBetaExpirationMinDays(-1);
		assertFalse(helper.isExpired());
		installedDaysAgo(31);
		assertTrue(helper.isExpired());
		settings.SetBetaExpirationMinDays(45);
		assertFalse(helper.isExpired());
		settings.SetBetaExpirationMinDays(0);
		settings.SetBetaExpirationDate(new Date(System.currentTimeMillis() + DAY));
		assertFalse(helper.isExpired());
	}
}
