/*
 * Runs the main screen, which shows a pager of history items when storage holds history and two
 * tutorial image layers when it does not, and wires buttons to settings, like, buy and social
 * screens. onCreate loads beta-expiration data, registers a receiver for history-change
 * broadcasts, builds the pager and may replace itself with the beta-expired screen. onResume,
 * onActivityResult and the history-change receiver each refresh the same adapter field and
 * visibility. The receiver registered in onCreate is unregistered in onDestroy. onStart also asks
 * ProcessSmsReceiver to work on events already queued in storage.
 */
package com.sb.inviter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nineoldandroids.view.ViewHelper;
import com.sb.inviter.activities.BetaExpiresActivity;
import com.sb.inviter.activities.LikeActivity;
import com.sb.inviter.activities.SubscriptionBetaActivity;
import com.sb.inviter.controls.HoboViewPager;
import com.sb.inviter.fragments.HistoryItemFragment;
import com.sb.inviter.helpers.BetaExpirationDataLoader;
import com.sb.inviter.helpers.BetaExpirationHelper;
import com.sb.inviter.helpers.DateWordTemplateEntryLoader;
import com.sb.inviter.helpers.SocialsHelper;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.models.EventInfo;
import com.sb.inviter.settings.SettingsMainActivity;
import com.sb.inviter.themes.ThemedActivityBase;
import com.sb.inviter.utils.HistoryPageAdapter;

public class MainActivity extends ThemedActivityBase {

	/**
	 * The intent sent with this action must carry the changed event under the "EventInfo" extra,
	 * because reinitHistory reads its EventId to choose the page to show.
	 */
	public static final String HISTORY_CHANGE_BROADCAST_ACTION =
		"com.sb.inviter.historychange";

	/**
	 * onActivityResult rebuilds the pager adapter for REQUEST_HISTORY_EDIT and only notifies the
	 * existing adapter for REQUEST_DEBUG_VIEW.
	 */
	public static final int REQUEST_HISTORY_EDIT = 1;
	public static final int REQUEST_DEBUG_VIEW = 2;

	UiLifecycleHelper _uiHelper;
	/**
	 * Created and registered in initHistoryChangeAdapterBroadcastReciever during onCreate and
	 * unregistered in onDestroy; these two calls are kept paired across the activity's life.
	 */
	BroadcastReceiver _br;

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		// No "EventInfo" extra is added, so ProcessSmsReceiver queues nothing new and only
		// processes the next stored event and broadcasts progress counts, each time this screen
		// starts.
		Intent processIntent = new Intent(ProcessSmsReceiver.ACTION);
		processIntent.putExtra(ProcessSmsReceiver.CommandTypeKey,
			ProcessSmsReceiver.PROCESS_EVENT);
		this.sendBroadcast(processIntent);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		InviterApp application = (InviterApp) getApplication();
		application.getTracker(
			InviterApp.TrackerName.APP_TRACKER);

		// These are the same three loads ConnectionChangeReceiver runs, done here before
		// BetaExpirationHelper checks expiry at the end of onCreate.
		BetaExpirationDataLoader.LoadTexts(this);
		BetaExpirationDataLoader.LoadDate(this);
		BetaExpirationDataLoader.LoadMinDays(this);

		if (_historyChangeAdapter != null) {
			_historyChangeAdapter.notifyDataSetChanged();
		}

		initHistoryChangeAdapterBroadcastReciever();

		Button settingButton = (Button) findViewById(R.id.settingsBtn);
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSettings();
			}
		});

		Button likeBtn = (Button) findViewById(R.id.likeBtn);
		likeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, LikeActivity.class);
				startActivity(i);
			}
		});

		DateWordTemplateEntryLoader.Load(this);
		setMainPageVisibileElements();
		initHistoryAnimation();

		initSocialIcons();

		View headerOverlay = findViewById(R.id.headerOverlay);
		headerOverlay.setVisibility(View.INVISIBLE);

		Button buyBtn = (Button) findViewById(R.id.buyBtn);
		buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(
					MainActivity.this, SubscriptionBetaActivity.class);
				startActivity(i);
			}
		});

		View backArrow = findViewById(R.id.backArrow);
		backArrow.setVisibility(View.INVISIBLE);

		// The check comes after every view is wired; when expired, the beta-expires screen is
		// started and this one finished, and onDestroy still unregisters _br, which was registered
		// earlier in onCreate.
		BetaExpirationHelper expirationHelper = new BetaExpirationHelper(this);
		if (expirationHelper.isExpired()) {
			Intent i = new Intent(this, BetaExpiresActivity.class);
			startActivity(i);
			finish();
		}
	}

	@Override
	protected void onResume() {
		// Refreshes the pages and the history/tutorial visibility each time the screen returns to
		// the front.
		if (_historyChangeAdapter != null) {
			_historyChangeAdapter.notifyDataSetChanged();
		}
		setMainPageVisibileElements();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(_br);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Only the settings item is handled here; every item, handled or not, is still passed on
		// to the superclass.
		switch (item.getItemId()) {
		case R.id.action_settings:
			startSettings();
			break;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	private void startSettings() {
		Intent i = new Intent(this, SettingsMainActivity.class);
		startActivity(i);
	}

	/**
	 * Uses the stored history size to choose which layer shows: a size above zero shows the pager,
	 * hides both tutorial layers and calls NormilizeHistorySize; zero hides the pager and shows
	 * the tutorials. INVISIBLE keeps each hidden view's layout space.
	 */
	private void setMainPageVisibileElements() {
		ImageView tutorialImageLayer1View =
			(ImageView)findViewById(R.id.tutorialImage_layer1);
		ImageView tutorialImageLayer2View =
			(ImageView)findViewById(R.id.tutorialImage_layer2);
		HoboViewPager historyPageViewer = (HoboViewPager)
			findViewById(R.id.historyViewer);

		StorageHelper storageHelper = new StorageHelper(this);
		if (storageHelper.GetHistorySize() > 0) {
			historyPageViewer.setVisibility(View.VISIBLE);
			tutorialImageLayer1View.setVisibility(View.INVISIBLE);
			tutorialImageLayer2View.setVisibility(View.INVISIBLE);
			storageHelper.NormilizeHistorySize();
		} else {
			historyPageViewer.setVisibility(View.INVISIBLE);
			tutorialImageLayer1View.setVisibility(View.VISIBLE);
			tutorialImageLayer2View.setVisibility(View.VISIBLE);
		}
	}

	private HistoryPageAdapter _historyChangeAdapter = null;
	private void initHistoryAnimation() {
		_historyChangeAdapter = new HistoryPageAdapter(
			getSupportFragmentManager(), this);

		HoboViewPager historyPageViewer = (HoboViewPager)
			findViewById(R.id.historyViewer);

		// Keeps two pages on each side of the current one built, so the neighbours that the
		// negative margin below brings into view are ready.
		historyPageViewer.setOffscreenPageLimit(2);

		Resources r = getResources();
		// The margin is twice the item padding and is applied negated, pulling neighbouring pages
		// inward; for a padding of 8 px the page margin becomes -16 px.
		int pageMargin =
			2 * r.getDimensionPixelSize(
				R.dimen.main_activity_history_item_padding);

		historyPageViewer.setPageMargin(-pageMargin);
		historyPageViewer.setClipToPadding(true);
		historyPageViewer.setDrawingCacheEnabled(true);

		historyPageViewer.setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// Pages away from the center shrink by up to 20%
				float maxShrink = 0.2f;
				float maxScale = 1.0f;
				// position is 0 for the centred page and ±1 for a full neighbour; |position| 0.1
				// gives scale 0.9, and any |position| of 0.2 or more is clamped so the page stays
				// at 0.8.
				float scale =
					(Math.abs(position) > maxShrink ?
					 maxShrink : Math.abs(position));
				ViewHelper.setScaleX(page, maxScale - scale);
				ViewHelper.setScaleY(page, maxScale - scale);
			}
		});

		historyPageViewer.setAdapter(_historyChangeAdapter);

		// Opens on the last page; with an empty adapter the current item is left at its default.
		if (_historyChangeAdapter.getCount() > 0) {
			historyPageViewer.setCurrentItem(
				_historyChangeAdapter.getCount() - 1);
		}
	}

	private void initSocialIcons() {
		// One helper instance is shared by all three click listeners; it is final so the anonymous
		// listener classes can capture it.
		final SocialsHelper socialHelper = new SocialsHelper(this);

		ImageView facebook = (ImageView) findViewById(R.id.facebookIcon);
		facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				socialHelper.OpenFacebook();
			}
		});

		ImageView googlePlus = (ImageView) findViewById(R.id.googlePlusIcon);
		googlePlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				socialHelper.OpenGooglePlus();
			}
		});

		ImageView twitter = (ImageView) findViewById(R.id.twitterIcon);
		twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				socialHelper.OpenInviterTwitter();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode,
		int resultCode, Intent data) {
		// A cancelled child activity leads to no refresh for either request code.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		switch(requestCode) {
			case REQUEST_HISTORY_EDIT:
			{
				setMainPageVisibileElements();

				// The current index is read before the adapter is swapped and set again afterwards
				// so the user keeps the same position; ViewPager clamps an index that falls past
				// the new end.
				HoboViewPager historyPageViewer = (HoboViewPager)
					findViewById(R.id.historyViewer);
				int currentItem = historyPageViewer.getCurrentItem();
				HistoryPageAdapter tpa =
					new HistoryPageAdapter(getSupportFragmentManager(), this);

				historyPageViewer.setAdapter(tpa);
				historyPageViewer.setCurrentItem(currentItem);

				// Reading the adapter back from the pager keeps the field pointing at the adapter
				// now installed, which onResume and the debug case notify later.
				_historyChangeAdapter = (HistoryPageAdapter)
					historyPageViewer.getAdapter();
				_historyChangeAdapter.notifyDataSetChanged();
			} break;
			case REQUEST_DEBUG_VIEW:
			{
				setMainPageVisibileElements();
				// Relies on initHistoryAnimation having already set _historyChangeAdapter in
				// onCreate.
				_historyChangeAdapter.notifyDataSetChanged();
			} break;
			default:
				break;
		}
	}

	private void initHistoryChangeAdapterBroadcastReciever() {
		_br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// reinitHistory installs the new adapter first, then visibility is recomputed from
				// the stored history size.
				reinitHistory(intent);
				setMainPageVisibileElements();
			}
		};

		IntentFilter intFilt = new IntentFilter(HISTORY_CHANGE_BROADCAST_ACTION);
		registerReceiver(_br, intFilt);
	}

	/**
	 * Builds a fresh adapter from storage and counts the pages before the one whose event id
	 * equals the broadcast event's id. With page ids 3, 7, 9 and a broadcast for 7, newCurrent is
	 * 1; if no page matches, the loop ends with newCurrent equal to the page count.
	 */
	private void reinitHistory(Intent intent) {
		EventInfo eventInfo = (EventInfo)intent.getSerializableExtra("EventInfo");

		if (_historyChangeAdapter != null) {
			_historyChangeAdapter.notifyDataSetChanged();
		}

		HoboViewPager historyPageViewer = (HoboViewPager)
			findViewById(R.id.historyViewer);
		int newCurrent = 0;

		_historyChangeAdapter =
			new HistoryPageAdapter(getSupportFragmentManager(), this);

		int count = _historyChangeAdapter.getCount();
		for (int i = 0; i < count; ++i) {
			HistoryItemFragment fragment =
				(HistoryItemFragment)_historyChangeAdapter.getItem(i);
			if (fragment.getEvent().EventId == eventInfo.EventId) {
				break;
			}
			++newCurrent;
		}

		historyPageViewer.setAdapter(_historyChangeAdapter);
		historyPageViewer.setCurrentItem(newCurrent);
	}
}
