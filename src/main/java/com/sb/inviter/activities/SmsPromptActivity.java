/*
 * Shows an event found in an SMS so the user can confirm it, change its date and time, or add more
 * details before it is written to the device calendar. onCreate reads the EventInfo and history
 * flag from the launching intent and fills the screen. The "more" button opens a chooser whose
 * result is routed through onActivityResult and askMoreAction to one of the Ask* screens, and each
 * of those hands back an edited EventInfo. OK runs PutEvent, and cancel or back runs finishPrompt.
 * Both mark the event as processed in StorageHelper, and onResume checks that mark to close a
 * prompt that has already been handled.
 */
package com.sb.inviter.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.Tracker;
import com.sb.inviter.InviterApp;
import com.sb.inviter.MainActivity;
import com.sb.inviter.ProcessSmsReceiver;
import com.sb.inviter.R;
import com.sb.inviter.controls.EllipsizingTextView;
import com.sb.inviter.fragments.MainHeaderFragment;
import com.sb.inviter.helpers.CalendarHelper;
import com.sb.inviter.helpers.ContactsHelper;
import com.sb.inviter.helpers.QuickContactBadgeHelper;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.models.CalendarInfo;
import com.sb.inviter.models.ContactInfo;
import com.sb.inviter.models.EventInfo;
import com.sb.inviter.themes.ThemedActivityBase;
import com.sb.inviter.utils.HeightAnimation;

import java.util.Calendar;

public class SmsPromptActivity extends ThemedActivityBase {

	/**
	 * Request codes 0 to 5 also serve as the action values returned by the more-items screen and
	 * as the case labels in askMoreAction. They can be case labels because they are final ints
	 * with constant initializers. REQUEST_MORE_ACTION is kept apart at 111, so onActivityResult
	 * can tell the chooser's result from an edited event.
	 */
	final int REQUEST_CALENDAR_ID = 0;
	final int REQUEST_PLACE = 1;
	final int REQUEST_REMINDER_TIME = 2;
	final int REQUEST_REQUIRED_ATTENDEES = 3;
	final int REQUEST_OPTIONAL_ATTENDEES = 4;
	final int REQUEST_PRIVACY = 5;
	final int REQUEST_MORE_ACTION = 111;
	public static final String ACTION_KEY = "ActionKey";
	public static final String SELECT_PLACES = "SelectPlaces";
	public static final String SELECT_REQUIRED_ATTENDEES = "SelectRequiredAttendees";
	public static final String SELECT_OPTIONAL_ATTENDEES = "SelectOptionalAttendees";
	/**
	 * The event being confirmed. onCreate sets it from the intent, and onActivityResult replaces
	 * it when a sub-screen returns a changed copy. It is passed on to every sub-screen and to the
	 * success screen.
	 */
	EventInfo _eventInfo;

	Context _context = this;

	public static final String EVENTINFO_INTENT_KEY = "EventInfo";
	public static final String IS_HISTORY = "IsHistory";

	public static final String NOTIFY_HISTORY_CHANGE = "NotifyHistoryChange";
	/**
	 * Action of the broadcast that reports this prompt's position in a queue of pending events.
	 * TOTAL_COUNT and CURRENT_NUM are its int extras.
	 */
	public static final String BROADCAST_KEY = "com.sb.inviter.smsevent.to.add.changed";
	public static final String TOTAL_COUNT = "totalCount";
	public static final String CURRENT_NUM = "currentNum";

	BroadcastReceiver _changeCountReceiver;

	/**
	 * True when an existing history entry is being edited rather than a newly received SMS. It
	 * comes from the IS_HISTORY extra and defaults to false.
	 */
	Boolean _isHistory;
	StorageHelper _storageHelper;
	SettingsHelper _settingsHelper;
	/**
	 * Created once in onCreate. askMoreAction shows it, onStop hides it and onDestroy dismisses
	 * it.
	 */
	ProgressDialog _progressDialog;
	public static final String ATTENDEES_TYPE_KEY = "AttendeesType";

	@Override
	public void onStart() {
		super.onStart();

		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		// The dialog is shown just before a sub-screen is started, so hiding it once this activity
		// is covered stops it from still showing on return.
		hideProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d("SmsPromptActivity", "onResume begin");
		
		// The event may have been marked processed while this screen was in the background, for
		// example by finishPrompt in another instance. A new prompt then closes itself and opens
		// the main screen. History edits stay open.
		Boolean isProcessed = _storageHelper.IsEventProcessed(_eventInfo);
		Log.d("SmsPromptActivity", "is processed: " + isProcessed);
		
		if (!_isHistory && isProcessed) {
			Log.d("SmsPromptActivity", "finishPrompt");
			finishPrompt();
			Intent main = new Intent(this, MainActivity.class);
			startActivity(main);
		}
		
		Log.d("SmsPromptActivity", "onResume end");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((InviterApp) getApplication()).getTracker(InviterApp.TrackerName.APP_TRACKER);

		setContentView(R.layout.activity_sms_prompt);

		_progressDialog = new ProgressDialog(this);
		_progressDialog.setMessage(getResources().getString(R.string.loading));

		Intent intent = getIntent();
		// The code below dereferences _eventInfo, ReceiveDate and EventDate with no null check, so
		// the launching intent must carry a complete EventInfo.
		_eventInfo = (EventInfo) intent.getSerializableExtra(EVENTINFO_INTENT_KEY);
		_isHistory = intent.getBooleanExtra(IS_HISTORY, false);

		// The same action is broadcast with PROCESS_EVENT_COMPLETE on cancel; PROCESS_EVENT_STARTED
		// is sent once per new, non-history prompt.
		if (!_isHistory) {
			Intent i = new Intent(ProcessSmsReceiver.ACTION);
			i.putExtra(ProcessSmsReceiver.CommandTypeKey, ProcessSmsReceiver.PROCESS_EVENT_STARTED);

			sendBroadcast(i);
		}

		// Both helpers must exist before onResume runs. Creating them in onCreate meets this,
		// because onCreate always precedes onResume.
		_storageHelper = new StorageHelper(this);
		_settingsHelper = new SettingsHelper(this);

		// In history mode the header is retitled, and FillEventInfo loads the event's current
		// calendar values into _eventInfo before anything is displayed.
		if (_isHistory) {
			MainHeaderFragment mainHeader = (MainHeaderFragment) getSupportFragmentManager()
					.findFragmentById(R.id.headerFragment);

			mainHeader.SetHeaderText(R.string.confirm_history_title);

			CalendarHelper calendarHelper = new CalendarHelper(this);
			calendarHelper.FillEventInfo(_eventInfo);
		}

		// Fills the date, weekday and time views. The date and time pickers call it again whenever
		// the date changes.
		UpdateDate();
		initMessageClick();

		TextView smsReceiveDate = (TextView) findViewById(R.id.smsDateText);
		smsReceiveDate.setText(DateUtils.formatDateTime(_context, _eventInfo.ReceiveDate.getTime(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));

		TextView changeDateBtn = (TextView) findViewById(R.id.changeDateBtn);
		changeDateBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		View eventDateLayout = findViewById(R.id.eventDateContainerLayout);
		eventDateLayout.setOnClickListener(setDateClickListener);

		final CheckBox eventDataddThisEventByDefaultChbxeView = (CheckBox) findViewById(R.id.addThisEventByDefaultChbx);
		TextView addThisEventByDefaultChbxLabel = (TextView) findViewById(R.id.addThisEventByDefaultChbxLabel);
		// Tapping the label toggles the checkbox, so the text works as part of the control.
		addThisEventByDefaultChbxLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				eventDataddThisEventByDefaultChbxeView.setChecked(!eventDataddThisEventByDefaultChbxeView
						.isChecked());
			}
		});

		// INVISIBLE rather than GONE keeps the checkbox's space in the layout, so view positions
		// read later by the expand animation stay the same.
		if (_isHistory) {
			eventDataddThisEventByDefaultChbxeView.setVisibility(View.INVISIBLE);
			addThisEventByDefaultChbxLabel.setVisibility(View.INVISIBLE);
		}

		initButtons();

		final TextView tv = (TextView) findViewById(R.id.processedText);
		tv.setVisibility(View.INVISIBLE);

		_changeCountReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				int totalCount = intent.getIntExtra(TOTAL_COUNT, 0);
				int currentNum = intent.getIntExtra(CURRENT_NUM, 0);

				// Shows the one-based position, for example totalCount 3 and currentNum 0 give
				// "1\3". A single pending event (total 1 or less) leaves the counter hidden.
				if (totalCount > 1 && totalCount >= currentNum) {
					tv.setText(String.valueOf(currentNum + 1) + "\\" + String.valueOf(totalCount));
					tv.setVisibility(View.VISIBLE);
				}
			}
		};

		// Registered for the activity's lifetime and unregistered in onDestroy.
		registerReceiver(_changeCountReceiver, new IntentFilter(BROADCAST_KEY));

		// When the parsed time is ambiguous, a new prompt opens the alert screen on top of this
		// one. History edits skip it.
		if (!_isHistory && _eventInfo.EventDate.AmbiguousTime) {
			Intent i = new Intent(_context, SmsPromptAlertActivity.class);
			i.putExtra(EVENTINFO_INTENT_KEY, _eventInfo);
			startActivity(i);
		}
	}

	@Override
	protected void onDestroy() {
		// Exceptions from either call are only printed, so super.onDestroy always runs.
		try {
			unregisterReceiver(_changeCountReceiver);
			_progressDialog.dismiss();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onDestroy();
	}

	private void initMessageClick() {
		final RelativeLayout messageLayout = (RelativeLayout) findViewById(R.id.messageLayout);

		// Setup is delayed until the first layout pass, when the views have been measured. The
		// listener removes itself at the end, so this block runs once.
		messageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {

				final EllipsizingTextView fullEventText = (EllipsizingTextView) findViewById(R.id.eventTexFull);
				final EllipsizingTextView eventText = (EllipsizingTextView) findViewById(R.id.eventText);

				// The collapsed bubble shows at most three lines of the message. The full text
				// goes into the second view, which is used when the bubble expands.
				eventText.setMaxLines(3);
				eventText.setText(_eventInfo.Body);
				eventText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startMessageAnimationOpen(messageLayout, eventText, fullEventText);
					}
				});

				fullEventText.setText(_eventInfo.Body);
				fullEventText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startMessageAnimationClose(messageLayout, eventText, fullEventText);
					}
				});

				ContactsHelper ch = new ContactsHelper(_context);
				// contactInfo.DisplayName is read with no null check, so GetContact is expected to
				// return an object even for an unknown sender.
				ContactInfo contactInfo = ch.GetContact(_eventInfo.Sender);

				final QuickContactBadge quickcontact = (QuickContactBadge) findViewById(R.id.quickbadge);
				QuickContactBadgeHelper.setContact(quickcontact, contactInfo);

				TextView contactDisplayName = (TextView) findViewById(R.id.contactDisplayName);
				contactDisplayName.setText(contactInfo.DisplayName + ":");

				// Taps on the overlay go to the contact badge if they hit it, otherwise to the message text
				View eventMessageOverlay = findViewById(R.id.eventMessageOverlay);
				eventMessageOverlay.setOnTouchListener(new OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only the finger-up event is routed: a tap inside the badge's hit
						// rectangle opens the badge, and any other tap expands the message. The
						// listener returns false, so the overlay does not consume the touch.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							Rect quickcontactRect = new Rect();
							quickcontact.getHitRect(quickcontactRect);

							if (quickcontactRect.contains((int) event.getX(), (int) event.getY())) {
								quickcontact.performClick();
							} else {
								eventText.performClick();
							}
						}
						return false;
					}
				});

				// removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean). Older
				// versions use the deprecated removeGlobalOnLayoutListener.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					messageLayout.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					messageLayout.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	// Expands the message bubble to fit the full text, limited by the space above the buttons
	private void startMessageAnimationOpen(final RelativeLayout messageLayout,
			final EllipsizingTextView eventText, final EllipsizingTextView fullEventText) {
		// The scrollable full text replaces the ellipsized text before the height is measured. If
		// the full text fits within the default bubble height, only this swap happens and no
		// resize animation runs.
		View eventTexFullScroll = findViewById(R.id.eventTexFullScroll);
		eventTexFullScroll.setVisibility(View.VISIBLE);
		eventText.setVisibility(View.INVISIBLE);

		// Needed height is line count times line height plus the top and bottom text margins. For
		// example, 10 lines of 40 px with 16 px margins give 400 + 16 + 16 = 432 px.
		int newHeight = fullEventText.getLineCount() * fullEventText.getLineHeight();
		newHeight += getResources().getDimensionPixelSize(
				R.dimen.prompt_activity_bubble_sms_text_margin_bottom);
		newHeight += getResources().getDimensionPixelSize(
				R.dimen.prompt_activity_bubble_sms_text_margin_top);

		if (newHeight > getResources().getDimensionPixelSize(R.dimen.prompt_activity_bubble_height)) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			View bottomButtonsContainer = findViewById(R.id.buttonsLayout);
			// The bubble may grow only down to the top of the buttons, less the bubble's top
			// margin and twice the overlay margin. For example, 1200 - 100 - 2 * 20 = 1060 px.
			// Above that the height is capped and the scroll bar is turned on.
			int maxPossibleHeight = bottomButtonsContainer.getTop()
					- getResources().getDimensionPixelSize(R.dimen.prompt_activity_bubble_top_margin)
					- 2 * getResources().getDimensionPixelSize(R.dimen.prompt_date_overlay_message_margin);

			if (newHeight > maxPossibleHeight) {
				newHeight = maxPossibleHeight;
				eventTexFullScroll.setVerticalScrollBarEnabled(true);
			} else {
				eventTexFullScroll.setVerticalScrollBarEnabled(false);
			}

			View addThisEventByDefaultChbxLabel = findViewById(R.id.addThisEventByDefaultChbxLabel);
			int checkboxTop = addThisEventByDefaultChbxLabel.getTop();
			// Decided now but applied when the animation ends. The checkbox and its label are
			// hidden if the grown bubble would reach the label's top, measured with the same
			// margins as the cap above.
			final Boolean hideCheckbox = newHeight >= checkboxTop
					- getResources().getDimensionPixelSize(R.dimen.prompt_activity_bubble_top_margin)
					- 2 * getResources().getDimensionPixelSize(R.dimen.prompt_date_overlay_message_margin);

			// Lets the text scroll inside the capped bubble when it is longer than the space
			// allows.
			fullEventText.setMovementMethod(new ScrollingMovementMethod());

			HeightAnimation heightAnim = new HeightAnimation(messageLayout, messageLayout.getHeight(),
					newHeight);
			heightAnim.setDuration(200);

			heightAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Removing the overlay lets taps reach the full text, whose click listener
					// collapses the bubble.
					findViewById(R.id.eventMessageOverlay).setVisibility(View.GONE);

					if (hideCheckbox) {
						View addThisEventByDefaultChbx = findViewById(R.id.addThisEventByDefaultChbx);
						addThisEventByDefaultChbx.setVisibility(View.INVISIBLE);
						View addThisEventByDefaultChbxLabel = findViewById(R.id.addThisEventByDefaultChbxLabel);
						addThisEventByDefaultChbxLabel.setVisibility(View.INVISIBLE);
					}
				}
			});

			messageLayout.startAnimation(heightAnim);
		}
	}

	private void startMessageAnimationClose(final RelativeLayout messageLayout,
			final EllipsizingTextView eventText, final EllipsizingTextView fullEventText) {
		// Collapsing always returns to the fixed bubble height from resources, whatever height the
		// bubble had reached.
		int newHeight = getResources().getDimensionPixelSize(R.dimen.prompt_activity_bubble_height);

		HeightAnimation heightAnim = new HeightAnimation(messageLayout, messageLayout.getHeight(),
				newHeight);
		heightAnim.setDuration(200);

		heightAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Restores the checkbox that the open animation may have hidden. In history mode
				// it stays hidden, as onCreate set it.
				if (!_isHistory) {
					View addThisEventByDefaultChbx = findViewById(R.id.addThisEventByDefaultChbx);
					addThisEventByDefaultChbx.setVisibility(View.VISIBLE);
					View addThisEventByDefaultChbxLabel = findViewById(R.id.addThisEventByDefaultChbxLabel);
					addThisEventByDefaultChbxLabel.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Swaps back to the ellipsized text and restores the overlay, so the next tap
				// expands the bubble again.
				eventText.setVisibility(View.VISIBLE);
				findViewById(R.id.eventTexFullScroll).setVisibility(View.INVISIBLE);
				View overlay = findViewById(R.id.eventMessageOverlay);
				overlay.setVisibility(View.VISIBLE);
			}
		});

		messageLayout.startAnimation(heightAnim);
	}

	private void initButtons() {
		Button okButton = (Button) findViewById(R.id.okBtn);
		okButton.setOnClickListener(okClickListener);

		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(cancelClickListener);

		View headerOverlay = findViewById(R.id.headerOverlay);
		View backArrow = findViewById(R.id.backArrow);

		// For a new prompt the header and back arrow are hidden. In history mode a tap on the
		// header acts as cancel.
		if (!_isHistory) {
			headerOverlay.setVisibility(View.INVISIBLE);
			backArrow.setVisibility(View.INVISIBLE);
		} else {
			headerOverlay.setOnClickListener(cancelClickListener);
		}


		Button moreButton = (Button) findViewById(R.id.moreBtn);
		moreButton.setOnClickListener(moreClickListener);
	}

	private OnClickListener setDateClickListener = new OnClickListener() {

		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {

			// Chains a time picker after the date picker. The combined date and time is written
			// into _eventInfo only when the time is set.
			OnDateSetListener setDateListener = new DatePickerDialog.OnDateSetListener() {

				// Makes sure the time picker opens at most once for this date dialog, even if
				// onDateSet is delivered more than once.
				Boolean fired = false;

				@Override
				public void onDateSet(DatePicker view, final int year, final int monthOfYear,
						final int dayOfMonth) {
					if (!fired) {
						fired = true;

						Calendar cal = Calendar.getInstance();
						// The time picker starts at the event's current hour and minute.
						cal.setTime(_eventInfo.EventDate.Date);

						OnEventTimeSetListener setTimeListener = new OnEventTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute,
									Boolean isFullDay) {
								Calendar resultCal = Calendar.getInstance();
								// resultCal starts from the current moment, so only the seconds
								// and milliseconds of now carry over. The chosen year, month, day,
								// hour and minute replace everything else.
								resultCal.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);

								_eventInfo.EventDate.Date = resultCal.getTime();
								// Choosing full day clears HasTime. UpdateDate then shows the
								// full-day text instead of a time.
								_eventInfo.EventDate.HasTime = !isFullDay;

								UpdateDate();
							}
						};

						// The last argument is the initial full-day state, so an event without a
						// time opens with full day selected.
						TimePickerDialogWithFullDay datePickerDialog = new TimePickerDialogWithFullDay(
								_context, setTimeListener, cal.get(Calendar.HOUR_OF_DAY), cal
										.get(Calendar.MINUTE), DateFormat
										.is24HourFormat(_context),
								!_eventInfo.EventDate.HasTime);

						datePickerDialog.show();
					}
				}
			};

			Calendar cal = Calendar.getInstance();
			cal.setTime(_eventInfo.EventDate.Date);

			DatePickerDialog datePickerDialog = new DatePickerDialog(_context, setDateListener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
							.get(Calendar.DAY_OF_MONTH));

			// getDatePicker exists from API 11. Hiding the calendar view leaves only the spinner
			// fields.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				DatePicker datePicker = datePickerDialog.getDatePicker();
				datePicker.setCalendarViewShown(false);
			}

			datePickerDialog.show();
		}
	};

	private void UpdateDate() {
		TextView eventDateView = (TextView) findViewById(R.id.eventDateView);
		eventDateView.setText(DateUtils.formatDateTime(_context, _eventInfo.EventDate.Date.getTime(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));

		TextView eventDayOfWeekView = (TextView) findViewById(R.id.eventDayOfWeekView);
		eventDayOfWeekView.setText(DateUtils.formatDateTime(_context, _eventInfo.EventDate.Date
				.getTime(), DateUtils.FORMAT_SHOW_WEEKDAY));

		TextView eventTimeView = (TextView) findViewById(R.id.eventTimeView);

		// Events without a time show the full-day string instead of a formatted clock time.
		if (_eventInfo.EventDate.HasTime) {
			eventTimeView.setText(DateUtils.formatDateTime(_context,
					_eventInfo.EventDate.Date.getTime(), DateUtils.FORMAT_SHOW_TIME));
		} else {
			eventTimeView.setText(R.string.confirm_full_day);
		}
	}

	private OnClickListener okClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			PutEvent();
		}
	};

	private OnClickListener cancelClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			finishPrompt();

			if (!_isHistory) {
				Intent i = new Intent(ProcessSmsReceiver.ACTION);
				i.putExtra(ProcessSmsReceiver.CommandTypeKey, ProcessSmsReceiver.PROCESS_EVENT_COMPLETE);

				sendBroadcast(i);
			}
		}
	};

	/**
	 * Saves the confirmed event, returns it to the caller as the result, closes the prompt and
	 * opens the success screen. The history branch exits early when nothing was changed.
	 */
	private void PutEvent() {
		// A new tracker is built from the XML config on every call and used for the single event
		// sent below.
		Tracker t = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
		EventBuilder builder = new EventBuilder();

		CalendarHelper calendarHelper = new CalendarHelper(_context);
		StorageHelper storageHelper = new StorageHelper(_context);

		if (_isHistory) {
			// The stored history entry is refreshed from the calendar, so the comparison below
			// checks the user's edits against what is actually saved.
			EventInfo historyItem = storageHelper.GetEventFromHistoryById(_eventInfo.Id);
			calendarHelper.FillEventInfo(historyItem);

			// If nothing differs, the event is returned unchanged and the prompt closes without
			// touching the calendar or showing the success screen.
			if (storageHelper.AreEquals(historyItem, _eventInfo)) {
				Intent intentResult = new Intent();
				intentResult.putExtra(SmsPromptActivity.EVENTINFO_INTENT_KEY, _eventInfo);
				setResult(RESULT_OK, intentResult);

				finishPrompt();
				return;
			}

			// Edits the calendar event if it still exists. Otherwise a new one is created, taking
			// the calendar, reminder and privacy from settings, and the new calendar id is stored
			// on the event.
			if (calendarHelper.IsEventExists(_eventInfo)) {
				calendarHelper.EditEvent(_eventInfo);
			} else {
				CalendarInfo cal = _settingsHelper.GetCalendarToUse();
				if (cal != null)
					_eventInfo.CalendarId = cal.Id;

				_eventInfo.ReminderMinutes = _settingsHelper.GetReminderMinutes();
				_eventInfo.Visibility = _settingsHelper.GetEventPrivacy();

				long eventId = calendarHelper.PutEvent(_eventInfo);
				_eventInfo.EventId = eventId;
			}

			storageHelper.EditProcessedEvent(_eventInfo);

			builder.setCategory("EventEdited");
			builder.setAction("EventEdited");
			builder.setLabel("Event edited");

			t.send(builder.build());
		} else {
			CheckBox eventDataddThisEventByDefaultChbxeView = (CheckBox) findViewById(R.id.addThisEventByDefaultChbx);
			// A checked box turns the prompt off in settings before this event is added.
			if (eventDataddThisEventByDefaultChbxeView.isChecked()) {
				_settingsHelper.SetPromptShow(false);
			}

			calendarHelper.PutEvent(_eventInfo);
			// Records the event as processed in storage. finishPrompt below marks it processed as
			// well.
			storageHelper.AddSmsToProcessed(_eventInfo);

			builder.setCategory("EventAdded");
			builder.setAction("EventAdded");
			builder.setLabel("Event from prompt screen");

			t.send(builder.build());
		}

		Intent intentResult = new Intent();
		intentResult.putExtra(SmsPromptActivity.EVENTINFO_INTENT_KEY, _eventInfo);
		setResult(RESULT_OK, intentResult);

		finishPrompt();

		Intent i = new Intent(_context, SmsPromptSuccessActivity.class);
		i.putExtra(SmsPromptActivity.EVENTINFO_INTENT_KEY, _eventInfo);
		i.putExtra(SmsPromptActivity.IS_HISTORY, _isHistory);

		startActivity(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is routed through the cancel button, so it finishes the prompt the same way cancel
		// does and sends the completion broadcast. The method then returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
			cancelBtn.performClick();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled sub-screen changes nothing. Any request code other than REQUEST_MORE_ACTION
		// is treated as an edited event.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == REQUEST_MORE_ACTION) {
				// The chooser returns one of the request constants. The default of -1 matches no
				// case in askMoreAction.
				int action = data.getIntExtra(ACTION_KEY, -1);
				askMoreAction(action);
			} else {
				EventInfo event = (EventInfo) data
						.getSerializableExtra(SmsPromptActivity.EVENTINFO_INTENT_KEY);

				// A result without an EventInfo keeps the current event.
				if (event != null) {
					_eventInfo = event;
				}
			}
		}
	}

	/**
	 * Each Ask* screen receives the event and the history flag. Most use REQUEST_PLACE as the
	 * request code; that is enough, because onActivityResult only separates REQUEST_MORE_ACTION
	 * from everything else.
	 */
	private void AskAboutCalendar() {
		Intent i = new Intent(_context, SelectEventCalendarActivity.class);

		i.putExtra(SmsPromptActivity.EVENTINFO_INTENT_KEY, _eventInfo);
		i.putExtra(SmsPromptActivity.IS_HISTORY, _isHistory);

		startActivityForResult(i, REQUEST_PLACE);
	}

	private void AskAboutPrivacy() {
		Intent i = new Intent(_context, SelectEventPrivacyActivity.class);

		i.putExtra(SmsPromptActivity.EVENTINFO_INTENT_KEY, _eventInfo);
		i.putExtra(SmsPromptActivity.IS_HISTORY, _isHistory);

		startActivityForResult(i, REQUEST_PLACE);
	}

	private void AskAboutReminder() {
		Intent i = new Intent(_context, SelectEventReminderActivity.class);

		i.putExtra(SmsPromptActivity.EVENTINFO_INTENT_KEY, _eventInfo);
		i.putExtra(SmsPromptActivity.IS_HISTORY, _isHistory);

		startActivityForResult(i, REQUEST_PLACE);
	}

	private void AskAboutPlace() {
		Intent i = new Intent(_context, SelectEventPlaceActivity.class);

		i.putExtra(SmsPromptActivity.EVENTINFO_INTENT_KEY, _eventInfo);
		i.putExtra(SmsPromptActivity.IS_HISTORY, _isHistory);

		startActivityForResult(i, REQUEST_PLACE);
	}

	/**
	 * Both attendee screens use SelectEventGuestsActivity. ATTENDEES_TYPE_KEY tells that screen
	 * which list it is editing.
	 */
	private void AskRequiredAttendees() {
		Intent i = new Intent(_context, SelectEventGuestsActivity.class);

		i.putExtra(SmsPromptActivity.EVENTINFO_INTENT_KEY, _eventInfo);
		i.putExtra(ATTENDEES_TYPE_KEY, SELECT_REQUIRED_ATTENDEES);
		i.putExtra(IS_HISTORY, _isHistory);

		startActivityForResult(i, REQUEST_REQUIRED_ATTENDEES);
	}

	private void AskOptionalAttendees() {
		Intent i = new Intent(_context, SelectEventGuestsActivity.class);

		i.putExtra(SmsPromptActivity.EVENTINFO_INTENT_KEY, _eventInfo);
		i.putExtra(ATTENDEES_TYPE_KEY, SELECT_OPTIONAL_ATTENDEES);
		i.putExtra(IS_HISTORY, _isHistory);

		startActivityForResult(i, REQUEST_OPTIONAL_ATTENDEES);
	}

	/**
	 * The processed mark is what onResume checks, so an event closed here stops other open prompts
	 * for it from staying visible.
	 */
	private void finishPrompt() {
		finish();
		_storageHelper.SetEventAsProcessed(_eventInfo);
	}

	private void showMoreActions() {
		Intent i = new Intent(_context, SmsPromptMoreItemsActivity.class);
		startActivityForResult(i, REQUEST_MORE_ACTION);
	}

	private void askMoreAction(int action) {
		// The progress dialog covers the wait while the chosen screen starts. onStop hides it once
		// that screen is in front.
		showProgress();

		switch (action) {
			case REQUEST_CALENDAR_ID:
				AskAboutCalendar();
				break;
			case REQUEST_PLACE:
				AskAboutPlace();
				break;
			case REQUEST_REMINDER_TIME:
				AskAboutReminder();
				break;
			case REQUEST_REQUIRED_ATTENDEES:
				AskRequiredAttendees();
				break;
			case REQUEST_OPTIONAL_ATTENDEES:
				AskOptionalAttendees();
				break;
			case REQUEST_PRIVACY:
				AskAboutPrivacy();
				break;
			default:
				break;
		}
	}

	private OnClickListener moreClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			showMoreActions();
		}
	};

	private void showProgress() {
		_progressDialog.show();
	}

	private void hideProgress() {
		_progressDialog.hide();
	}
}
