/*
 * Informational screen showing the subscription description, written as HTML in a string resource,
 * with working links. The OK button and the header overlay share one listener that closes the
 * screen without setting a result.
 */
package com.sb.inviter.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sb.inviter.InviterApp;
import com.sb.inviter.R;
import com.sb.inviter.fragments.SubHeaderFragment;
import com.sb.inviter.themes.ThemedActivityBase;

public class SubscriptionBetaActivity extends ThemedActivityBase {
	Boolean _isHistory = false;
	
	@Override
	public void onStart() {
		super.onStart();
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
		
		((InviterApp)this.getApplication()).getTracker(InviterApp.TrackerName.APP_TRACKER);

		setContentView(R.layout.activity_subscription_beta);
		
		SubHeaderFragment headerFragment = 
				(SubHeaderFragment)getSupportFragmentManager().findFragmentById(R.id.headerFragment);
		
		headerFragment.SetSubHeaderText(R.string.subscription_header);
		
		TextView subscriptionText = (TextView)this.findViewById(R.id.subscriptionText);
		// Html.fromHtml turns the markup into styled spans. LinkMovementMethod is what makes taps
		// on link spans open them; without it the links only render.
		subscriptionText.setText(Html.fromHtml(this.getString(R.string.subscription_description)));
		subscriptionText.setMovementMethod(LinkMovementMethod.getInstance());
		subscriptionText.setLinksClickable(true);
		

		// One listener serves both close targets, so changing the close behaviour here changes
		// both.
		View.OnClickListener closeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		
		Button okBtn = (Button) this.findViewById(R.id.okBtn);
		okBtn.setOnClickListener(closeClickListener);
		
		View headerOverlay = this.findViewById(R.id.headerOverlay);
		headerOverlay.setOnClickListener(closeClickListener);
	}
}
