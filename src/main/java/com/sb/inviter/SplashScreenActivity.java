/*
 * Runs the app's splash flow. On a first run it waits for layout, slides the splash image up, and
 * fades in a prompt asking whether to scan the SMS inbox. If the user accepts, the buttons fade
 * out and a progress bar fades in. The inbox is then scanned on a background thread: event
 * messages dated in the future are stored, and a result panel is shown whose OK button opens
 * MainActivity and broadcasts a process command. If the user declines, or on later runs,
 * MainActivity is started directly. On later runs this happens after a 1.5 second pause. Each step
 * is driven by the end callback of the previous animation, and each decision is reported to Google
 * Analytics as an event.
 */
package com.sb.inviter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sb.inviter.helpers.SMSInboxHelper;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.models.CalendarInfo;
import com.sb.inviter.models.EventInfo;
import com.sb.inviter.models.SmsInfo;
import com.sb.inviter.themes.ThemedActivityBase;

import java.util.Calendar;

public class SplashScreenActivity extends ThemedActivityBase {

	/**
	 * Splash screen of the App
	 * Displays the greeting and checks if the app is started first time
	 * 
	 *	Handles further flow  
	 *  1. 1st run: prompts to perform the first scan; if declined starts the Main activity
	 *	2. 1st run: scan accepted, shows the results. User dismisses them
	 *   - then starts the Main activity
	 *  3. No 1st run waits briefly and then starts the Main activity
	 */
	final float ANIMATION_SIZE = 5.2f; 
	/**
	 * Day offset added to the current date to get the start of the inbox search window; -14 means
	 * messages from the last fourteen days.
	 */
	final int DateToSmsSearch = -14;
	final String IsRestoredKey = "IsRestoredKey";
	
	/**
	 * Set true only when the slide-up animation ends; animateSplashImage checks it so the slide
	 * never restarts once finished.
	 */
	Boolean isAnimationComplete = false;
	/**
	 * Created in onCreate and used later by the prompt buttons, so both buttons must only appear
	 * after onCreate has run.
	 */
	SettingsHelper _settingsHelper;
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics can measure how long the screen is
		// visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		
		// Get tracker.
		((InviterApp) this.getApplication()).getTracker(InviterApp.TrackerName.APP_TRACKER);
		// A new tracker is built from the XML config; the event's category and action are shared,
		// and only the label differs between the two branches before sending.
		Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		builder.setCategory("ApplicationRun").setAction("Check Is first run");
		
		_settingsHelper = new SettingsHelper(this);
		if (_settingsHelper.IsFirstRun()){
			builder.setLabel("Application first run");
			mTracker.send(builder.build());
			//first run dialog displays the prompt to allow scanning inbox
			animationInit();
		}
		else { 
			//Start the Main activity
			builder.setLabel("Application NOT first run");
			mTracker.send(builder.build());
			// The wait runs off the UI thread so the splash stays drawn. If the thread is
			// interrupted, the catch only prints the trace: neither finish nor startMainActivity
			// runs, and the splash remains.
			Thread myThread = new Thread() {

				@Override
				public void run() {
					try {
						sleep(1500);
						finish();
						startMainActivity();
					} 
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			myThread.start();
		}
	}

	/**
	 * Launches MainActivity with an explicit intent; every caller calls finish() first so the
	 * splash is not left in the back stack.
	 */
	private void startMainActivity(){

		Intent main = new Intent(this, MainActivity.class);
		startActivity(main);
	}

	/**
	 * getMeasuredHeight is zero before layout, so the slide starts from the first global-layout
	 * callback. The listener then removes itself, using removeOnGlobalLayoutListener from Jelly
	 * Bean on and the older removeGlobalOnLayoutListener below it.
	 */
	private void animationInit(){
		final View splashImage = findViewById(R.id.splashImage);
		ViewTreeObserver viewTreeObserver = splashImage.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(		
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						animateSplashImage(splashImage);
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							splashImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} 
						else {
							splashImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} 
					}
				});
	}
	private void animateSplashImage(final View v){
		// Captured as final so the animation end callback can pass the measured height on to
		// initSplashPrompt.
		final int height = v.getMeasuredHeight();

		if (!isAnimationComplete){
			// Upward offset: a 500 px image gives -500/5.2 ≈ -96.15. Integer division by the float
			// constant is not a problem, since height is promoted to float.
			float anmationTop = -1.0f * (height / ANIMATION_SIZE);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			final int screenHeight = displaymetrics.heightPixels;
	
			// Also subtracts half the gap between screen and image height, using integer division.
			// For a 1920 px screen: (1920-500)/2 = 710, so the final offset is ≈ -806.15 px.
			anmationTop -= (displaymetrics.heightPixels - height) / 2;
			
			TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, anmationTop);
			animation.setDuration(700);
			// Fill-after keeps the image at its end position after the 700 ms slide, instead of
			// snapping back.
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
	
			animation.setAnimationListener(new Animation.AnimationListener() {
	
				@Override
				public void onAnimationStart(Animation animation) {}
	
				@Override
				public void onAnimationRepeat(Animation animation) {}
	
				@Override
				public void onAnimationEnd(Animation animation) {
					// The prompt is laid out only after the slide ends, using the same measured
					// image height and screen height.
					initSplashPrompt(height, screenHeight);
					isAnimationComplete = true;
				}
			});
			v.startAnimation(animation);
		}
	}


	/**
	 * Places the prompt below the raised image and wires the two buttons. With image 500 and
	 * screen 1920, the prompt's top margin is 500/1.8 → 277. The button margin is (1920-250)/7.5 ≈
	 * 222.67, truncated to 222 above and below.
	 */
	private void initSplashPrompt(final int imageHeight, final int screenHeight){
		/**
		 * This code displays a prompt to notify user about program functionality
		 * First time per install the program needs to go over the SMS inbox 
		 * and analyze if there are SMS that contain invitation.
		 * 
		 * Therefore the prompt asks the user's permission
		 */		
		// show the explanation dialog
		Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
		final Tracker mTracker = tracker;
		
		final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		builder.setCategory("ApplicationRun").setAction("Ask user about initial SMS message scanning");
		
		final View promptView = findViewById(R.id.promptView);
		android.view.ViewGroup.MarginLayoutParams margins = new 
				ViewGroup.MarginLayoutParams(promptView.getLayoutParams());
		margins.topMargin = (int) (imageHeight / 1.8f); 

		// Only size and margins are carried into the new RelativeLayout params, so any layout
		// rules the view had from XML are not kept.
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(margins);
		promptView.setLayoutParams(layoutParams);
		
		// imageHeight/2 is integer division, so an odd height loses half a pixel before the float
		// divide.
		float buttonMargin = (screenHeight-(imageHeight/2))/7.5f;
		
		Button yesBtn = (Button) findViewById(R.id.yesBtn);
		
		android.view.ViewGroup.MarginLayoutParams mp2 = new ViewGroup.MarginLayoutParams(yesBtn.getLayoutParams());
		mp2.topMargin  = (int) (buttonMargin);
		mp2.bottomMargin = (int) (buttonMargin);
		
		// The layout parameters
		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(mp2);
		// Center the button in its parent and align it to the top
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		yesBtn.setLayoutParams(lp);
		yesBtn.setOnClickListener(new View.OnClickListener(){
			// Yes button clicked
			@Override
			public void onClick(View v) {
				
				// Each button records the first run before acting, so the prompt is not offered
				// again whichever answer is given.
				_settingsHelper.SetFirstRun();
				builder.setLabel("The User agrees to scan SMS");
				mTracker.send(builder.build());
			
				// The same measurements are passed along so the progress bar and result panel line
				// up with the prompt.
				startScanReceivedSMS(imageHeight, screenHeight); 
			}

		});

		Button noBtn = (Button) findViewById(R.id.noBtn);
		noBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				_settingsHelper.SetFirstRun();
				builder.setLabel("The User DISagrees to scan SMS");
				mTracker.send(builder.build());
				// The decline path skips scanning entirely.
				finish();
				startMainActivity();
			}

		});
		
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(400);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		promptView.startAnimation(animation);
	}
	
	/**
	 * Swaps the buttons for a progress bar. Its top margin for image 500 and screen 1920 is
	 * (1920-250)/8 → 208, and its height comes from a dimension resource. Both 400 ms fades start
	 * together.
	 */
	private void startScanReceivedSMS(final int imageHeight, final int screenHeight){
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.smsProcessingProgressBar);
		
		android.view.ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(progressBar.getLayoutParams());
		
		mp.topMargin  = (int) ((screenHeight-(imageHeight/2))/ 8f); // because of the image center/2
		mp.height = getResources().getDimensionPixelSize(R.dimen.progress_bar_height); 
		
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(mp);
		
		progressBar.setLayoutParams(layoutParams);

		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(400);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		
		final RelativeLayout promptView = (RelativeLayout) findViewById(R.id.promptView);
		
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal is posted to run after the animation callback returns, instead of
				// changing the hierarchy inside it. Any failure is only printed.
				promptView.post(new Runnable() {
					public void run() {
						try {
							View toRemove = findViewById(R.id.buttonsContainer);
							promptView.removeView(toRemove);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		
		findViewById(R.id.buttonsContainer).startAnimation(animation);
		
		AlphaAnimation animationPrg = new AlphaAnimation(0.0f, 1.0f);
		animationPrg.setDuration(400);
		animationPrg.setFillEnabled(true);
		animationPrg.setFillAfter(true);
		
		animationPrg.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					// The scan starts only once the progress bar has fully faded in.
					doSmsProgress(imageHeight, screenHeight);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		
		findViewById(R.id.progressContainer).startAnimation(animationPrg);
	}
	
	/**
	 * Called on the UI thread from an animation end callback. With no calendar configured, it
	 * shows the no-result message without reading the inbox. Otherwise the cursor is opened and
	 * sized on the UI thread, and the walk over it runs on a new thread.
	 */
	void doSmsProgress(final int imageHeight, final int screenHeight) throws InterruptedException{
		
		/**
		 * Scanning messages
		 * 
		 */
		Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
		final Tracker mTracker = tracker;
		final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		builder.setCategory("ApplicationRun").setAction("SMS initial scanning");
		final SettingsHelper settingsHelper = new SettingsHelper(this);
		final CalendarInfo calendarToUse = settingsHelper.GetCalendarToUse();

		final Resources resources = this.getResources();
		
		if (calendarToUse == null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					showResult(imageHeight, screenHeight, resources.getString(R.string.first_run_no_result));
				}
			});
		}
		else{
			final ProgressBar progressBar = (ProgressBar) findViewById(R.id.smsProcessingProgressBar);

			SMSInboxHelper inboxHelper = new SMSInboxHelper(this);
			// Search back period
			final Calendar cal = Calendar.getInstance();
			// Moves the calendar back fourteen days; only messages received after that point are
			// requested.
			cal.add(Calendar.DAY_OF_MONTH, DateToSmsSearch);

			final Cursor inboxCursor = inboxHelper.GetSMSFromInbox(cal.getTime());

			int smsCount = inboxCursor.getCount();
			// Each counted message moves the bar by one, so the maximum is the number of messages
			// returned.
			progressBar.setMax(smsCount);
			final StorageHelper helper = new StorageHelper(this);

			new Thread(){  
				public void run(){  
					int position = 0;
				
					boolean isFound = false;
					if (inboxCursor.moveToFirst()){
						// Shadows the search-window calendar with the current time; only events
						// dated after now are stored.
						Calendar cal = Calendar.getInstance();
						do{
							final SmsInfo smsInfo = SMSInboxHelper.getSmsInfoFromCursor(inboxCursor);
							final SmsParser parser = new SmsParser(SplashScreenActivity.this, smsInfo);
							if (parser.IsEventMessage()){
								EventInfo event = parser.GetEventEnfo();
								if (event.EventDate.Date.after(cal.getTime())){
									// The stored event takes its calendar, reminder and visibility
									// from settings, and its sender and receive date from the SMS.
									event.CalendarId = calendarToUse.Id;
									event.ReminderMinutes = settingsHelper.GetReminderMinutes();
									event.Sender = smsInfo.Address;
									event.ReceiveDate = smsInfo.Date;
									event.Visibility = settingsHelper.GetEventPrivacy();
									isFound = true;
									helper.AddEventToProcess(event);
								}
								else{
									// In a do-while, continue jumps to the moveToNext condition,
									// so a past-dated event message does not increase position.
									continue;
								}
								
							}
							
							position++;
							progressBar.setProgress(position);
						}while (inboxCursor.moveToNext());
					}
					
					// The cursor is closed after the walk, including when it was empty and
					// moveToFirst returned false.
					inboxCursor.close();
					String message = "";
					
					int count = 0;
					
					if (isFound){
						// The displayed count comes from the storage helper, not from a tally kept
						// in this loop.
						count = helper.GetAllEventsInProgress();
						message =  String.format(resources.getString(R.string.first_run_result), String.valueOf(count));
					}
					else{// no result
						message = resources.getString(R.string.first_run_no_result);
					}
					// The label carries the count, which stays 0 when nothing was found.
					builder.setLabel("Event sms found:" + count);
					mTracker.send(builder.build());
					final String s  = message;
					// showResult changes views, so it is posted to the UI thread from the worker.
					SplashScreenActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showResult(imageHeight, screenHeight, s);
						}
					});
				}  
			}.start();
		}
	}
	
	/**
	 * Closes the splash, opens MainActivity, then broadcasts the process-sms action with
	 * PROCESS_EVENT.
	 */
	void processResults(){
		
		finish();
    	startMainActivity();
    	Intent i = new Intent(ProcessSmsReceiver.ACTION);
		i.putExtra(ProcessSmsReceiver.CommandTypeKey, ProcessSmsReceiver.PROCESS_EVENT);
		this.sendBroadcast(i);
    }
	
	/**
	 * Reached from both the scan worker and the no-calendar branch. It lays out the result panel
	 * and OK button with the same formulas as the prompt, then cross-fades: the prompt fades out
	 * and is removed, while the result fades in over the same 400 ms.
	 */
	void showResult(int imageHeight, int screenHeight, String message){
		TextView resultTV = (TextView) findViewById(R.id.result);
		resultTV.setText(message);
		
		final View noResultView = findViewById(R.id.resultContainer);
		android.view.ViewGroup.MarginLayoutParams margins = new 
				ViewGroup.MarginLayoutParams(noResultView.getLayoutParams());
		margins.topMargin = (int) (imageHeight / 1.8f); 

		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(margins);
		noResultView.setLayoutParams(layoutParams);
		
		float buttonMargin = (screenHeight-(imageHeight/2))/7.5f;
		
		Button okButton = (Button) findViewById(R.id.okButton);
		android.view.ViewGroup.MarginLayoutParams mp2 = new ViewGroup.MarginLayoutParams(okButton.getLayoutParams());
		mp2.topMargin  = (int) (buttonMargin);
		mp2.bottomMargin = (int) (buttonMargin);
			
		// The layout parameters
		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(mp2);
		// Center the button in its parent and align it to the top
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		okButton.setLayoutParams(lp);
		okButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				processResults();
			}
		});
		
		RelativeLayout promptView = (RelativeLayout) findViewById(R.id.promptView);
	    // The prompt's parent is assumed to be a RelativeLayout; the cast fails otherwise. The
	    // prompt is later removed from this parent.
	    final RelativeLayout mainLayout = (RelativeLayout) promptView.getParent();
		
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);				
		animation.setDuration(400);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// As with the buttons, the prompt is removed in a posted runnable after the fade
				// ends, so it no longer takes up space or touches.
				mainLayout.post(new Runnable() {
					@Override
					public void run() {
						try {
							View toRemove = findViewById(R.id.promptView);
							mainLayout.removeView(toRemove);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
			}
		});
		promptView.startAnimation(animation);
		
	    
	    AlphaAnimation animationRes = new AlphaAnimation(0.0f, 1.0f);
		animationRes.setDuration(400);
		animationRes.setFillEnabled(true);
		animationRes.setFillAfter(true);
		findViewById(R.id.resultContainer).startAnimation(animationRes);
	}
}
