/*
 * Checks the main screen's outgoing links: the buy button opens the subscription screen, which
 * closes by OK or by its header, and the social icons open VIEW intents for the app's pages.
 * startMain and tap are static because other tests build the main screen with them too.
 */
package com.sb.inviter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sb.inviter.activities.SubscriptionBetaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenLinksTest {

	/** The main screen of an app installed just now (not expired). */
	static MainActivity startMain() {
		// Set before the activity is built, so the install time is in place when the activity is
		// created.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.sb.inviter").firstInstallTime = System.currentTimeMillis();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps the view and returns the activity intent it started. */
	static Intent tap(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// Null if the tap started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void buyOpensSubscriptionClosedByOkOrHeader() {
		Intent intent = tap(startMain(), R.id.buyBtn);
		assertEquals(SubscriptionBetaActivity.class.getName(), intent.getComponent().getClassName());
		// Each close control gets a fresh activity from the same intent, since the previous one is
		// already finishing.
		for (int close : new int[] { R.id.okBtn, R.id.headerOverlay }) {
			SubscriptionBetaActivity screen = Robolectric.buildActivity(SubscriptionBetaActivity.class, intent).setup().get();
			assertTrue(((TextView) screen.findViewById(R.id.subscriptionText)).getText().toString().startsWith("Inviter beta\nThe beta is free"));
			screen.findViewById(close).performClick();
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void socialIconsOpenTheManifestPages() {
		MainActivity main = startMain();
		Intent facebook = tap(main, R.id.facebookIcon);
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("https://www.facebook.com/inviterapp", facebook.getDataString());
		assertEquals("https://plus.google.com/+inviterapp", tap(main, R.id.googlePlusIcon).getDataString());
		assertEquals("https://twitter.com/inviterapp", tap(main, R.id.twitterIcon).getDataString());
	}
}
