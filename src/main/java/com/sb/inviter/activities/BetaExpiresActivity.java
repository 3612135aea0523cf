/*
 * Shows a beta-expired notice whose title and HTML body come from StorageHelper for the device
 * language. Analytics start and stop are reported with the activity lifecycle, and the header's
 * overlay and back arrow are hidden, so the header offers no way to leave the screen.
 */
package com.sb.inviter.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sb.inviter.InviterApp;
import com.sb.inviter.R;
import com.sb.inviter.fragments.SubHeaderFragment;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.themes.ThemedActivityBase;

import java.util.Locale;

public class BetaExpiresActivity extends ThemedActivityBase
{
    private static final String EXPIRATION_TITLE = "EXPIRATION_TITLE";
    private static final String EXPIRATION_TEXT = "EXPIRATION_TEXT";

    @Override
    public void onStart()
    {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get tracker.
        InviterApp application = (InviterApp) getApplication();
        application.getTracker(InviterApp.TrackerName.APP_TRACKER);

        setContentView(R.layout.activity_beta_expiress);

        final StorageHelper helper = new StorageHelper(this);

        SubHeaderFragment header = (SubHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.headerFragment);
        // Both strings are looked up by the default locale's language code, such as "en", together
        // with a fixed key.
        header.SetSubHeaderText(helper.GetExpirationString(Locale.getDefault().getLanguage(), EXPIRATION_TITLE));

        TextView text = (TextView) findViewById(R.id.expirationText);
        // The stored text is parsed as HTML. LinkMovementMethod is what lets its links respond to
        // taps; without it they would show but not open.
        text.setText(Html.fromHtml(helper.GetExpirationString(Locale.getDefault().getLanguage(), EXPIRATION_TEXT)));
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setLinksClickable(true);

        View headerOverlay = findViewById(R.id.headerOverlay);
        // INVISIBLE rather than GONE, so the header layout keeps this view's space while it can no
        // longer be tapped.
        headerOverlay.setVisibility(View.INVISIBLE);

        View backArrow = findViewById(R.id.backArrow);
        backArrow.setVisibility(View.INVISIBLE);
    }
}
