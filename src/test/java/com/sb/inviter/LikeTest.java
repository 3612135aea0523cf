/*
 * Opens the like screen from the main screen and taps each option. The Facebook and Google+
 * widgets become selected, the Play icon starts a VIEW intent, and the Twitter icon posts to a
 * local TwitterApiServer. Twitter work finishes off the main thread, so the test polls by idling
 * the main looper and sleeping 20 ms, up to 500 times. tearDown stops the server so it does not
 * outlive the test.
 */
package com.sb.inviter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.widget.LikeView;
import com.sb.inviter.activities.LikeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import phone.TwitterApiServer;

@RunWith(RobolectricTestRunner.class)
public class LikeTest {

	@After
	public void tearDown() {
		TwitterApiServer.stop();
	}

	/** Waits for the message of an alert other than previous (and than the progress dialog). */
	static AlertDialog awaitAlert(AlertDialog previous) throws Exception {
		// 500 rounds of 20 ms cap the wait at roughly ten seconds plus idle time.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is an AlertDialog subclass, so it is skipped. previous is excluded so
			// an earlier tweet's alert is not taken for the new one.
			if (d != null && d != previous && !(d instanceof ProgressDialog)) {
				return d;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no alert");
	}

	@Test
	public void likeButtonOpensLikesFacebookPlusOneTweetAndPlay() throws Exception {
		TwitterApiServer.start();
		Intent intent = MainScreenLinksTest.tap(MainScreenLinksTest.startMain(), R.id.likeBtn);
		assertEquals(LikeActivity.class.getName(), intent.getComponent().getClassName());
		LikeActivity like = Robolectric.buildActivity(LikeActivity.class, intent).setup().get();

		like.findViewById(R.id.facebookIconOverlay).performClick();
		assertTrue(((LikeView) like.findViewById(R.id.facebookNativeLike)).getLikeButton().isSelected());
		like.findViewById(R.id.googlePlusIconOverlay).performClick();
		assertTrue(((ViewGroup) like.findViewById(R.id.googleplusNativeLike)).getChildAt(0).isSelected());
		like.findViewById(R.id.googlePlayIconOverlay).performClick();
		Intent play = shadowOf(like).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.sb.inviter", play.getDataString());

		// first tweet: authorize on the Twitter page, then post
		like.findViewById(R.id.twitterIconOverlay).performClick();
		// Waits for any dialog, here the authorization page, before the server approves.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		TwitterApiServer.approve();
		AlertDialog done = awaitAlert(null);
		assertEquals(like.getString(R.string.twitter_like_complete), shadowOf(done).getMessage());
		// The first stored status is the app's like text.
		assertEquals(like.getString(R.string.twitter_like_string), TwitterApiServer.statuses().get(0));

		// second tweet posts at once
		like.findViewById(R.id.twitterIconOverlay).performClick();
		done = awaitAlert(done);
		assertEquals(like.getString(R.string.twitter_like_complete), shadowOf(done).getMessage());
		// No second authorization was needed, and two statuses are now stored.
		assertEquals(2, TwitterApiServer.statuses().size());

		// a server that no longer knows the token refuses the post: its message is shown
		TwitterApiServer.stop();
		// A restarted server has lost the token the app stored.
		TwitterApiServer.start();
		like.findViewById(R.id.twitterIconOverlay).performClick();
		done = awaitAlert(done);
		assertTrue(shadowOf(done).getMessage().toString().contains("Invalid or expired token."));
	}
}
