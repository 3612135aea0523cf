/*
 * Shows four social icons that slide in from the right edge, each covered by an overlay whose tap
 * triggers a Facebook like, a Google +1, a tweet or the Google Play store page. The overlays
 * forward taps to the native Facebook LikeView and the +1 button, post a fixed message through
 * TwitterFacade, or call SocialsHelper. A PlusClient is built in onCreate, connected in onStart
 * and disconnected in onStop. Its connection-error resolution and the +1 button share one request
 * code that onActivityResult checks, and that method also passes every result to the Facebook
 * UiLifecycleHelper.
 */
package com.sb.inviter.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LikeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;
import com.sb.inviter.InviterApp;
import com.sb.inviter.R;
import com.sb.inviter.fragments.SubHeaderFragment;
import com.sb.inviter.helpers.SocialsHelper;
import com.sb.inviter.themes.ThemedActivityBase;
import com.sb.socialnetworks.AuthListener;
import com.sb.socialnetworks.TwitterFacade;
import com.sb.socialnetworks.TwitterListener;

public class LikeActivity extends ThemedActivityBase
        implements View.OnClickListener, GooglePlayServicesClient.ConnectionCallbacks,
                    GooglePlayServicesClient.OnConnectionFailedListener
{

    /**
     * Shared by both Twitter callbacks. It is shown just before a message is published and hidden
     * when publishing completes or fails. Because it is not cancelable, the user waits for one of
     * those callbacks.
     */
    ProgressDialog _progressDialog = null;
    SocialsHelper _socialsHelper;

    UiLifecycleHelper _uiHelper;

    /**
     * Used both as the +1 button's request code and for PlusClient error resolution.
     * onActivityResult cannot tell the two apart, so an OK result under this code from either
     * source triggers a reconnect.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

    /**
     * Connection failures are resolved only while this dialog is showing; see onConnectionFailed.
     */
    private ProgressDialog mConnectionProgressDialog;
    private PlusClient mPlusClient;
    private PlusOneButton mPlusOneButton;

    @Override
    public void onStart()
    {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // mPlusClient is built in onCreate, which always runs before onStart, so it is non-null
        // here.
        mPlusClient.connect();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        mPlusClient.disconnect();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Re-initialize the +1 button so its state is current.
        mPlusOneButton.initialize(_socialsHelper.getGoolePlayUrl(), REQUEST_CODE_RESOLVE_ERR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get tracker.
        InviterApp application = (InviterApp) getApplication();
        application.getTracker(InviterApp.TrackerName.APP_TRACKER);

        setContentView(R.layout.activity_like);
        initClose();

        // The helper receives the Facebook results forwarded from onActivityResult. Its status
        // callback ignores all session changes.
        _uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception)
            {
            }
        });

        SubHeaderFragment header = (SubHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.headerFragment);
        header.SetSubHeaderText(R.string.activity_like_title);

        _progressDialog = new ProgressDialog(this);
        _progressDialog.setMessage(getString(R.string.loading));
        _progressDialog.setCancelable(false);

        _socialsHelper = new SocialsHelper(this);

        // The activity serves as both the connection callback and the failure listener.
        mPlusClient = new PlusClient.Builder(this, this, this).build();

        // Progress dialog for the Google+ connection
        mConnectionProgressDialog = new ProgressDialog(this);
        mConnectionProgressDialog.setMessage(getResources().getString(R.string.loading));

        mPlusOneButton = (PlusOneButton) findViewById(R.id.googleplusNativeLike);

        initIconsAnimation();
        initSocialButtons();
    }

    private void initIconsAnimation()
    {
        final View facebook = findViewById(R.id.facebook);
        final View googlePlus = findViewById(R.id.googlePlus);
        final View twitter = findViewById(R.id.twitter);
        final View goolePlay = findViewById(R.id.googlePlay);

        // Each icon needs its own animation instance because the start offsets differ. Facebook
        // keeps the default 50 ms offset, and the later calls override it with 100, 200 and 300 ms
        // to stagger the other three icons.
        TranslateAnimation animation = getAnimation();
        facebook.startAnimation(animation);
        // The icon is made visible right after its animation starts, and the animation holds it
        // off-screen until its offset has passed.
        facebook.setVisibility(View.VISIBLE);

        animation = getAnimation();
        animation.setStartOffset(100);
        googlePlus.startAnimation(animation);
        googlePlus.setVisibility(View.VISIBLE);

        animation = getAnimation();
        animation.setStartOffset(200);
        twitter.startAnimation(animation);
        twitter.setVisibility(View.VISIBLE);

        animation = getAnimation();
        animation.setStartOffset(300);
        goolePlay.startAnimation(animation);
        goolePlay.setVisibility(View.VISIBLE);
    }

    private TranslateAnimation getAnimation()
    {
        // The animation starts one display width to the right and ends at the view's laid-out
        // position, with no vertical movement. On a 1080-pixel-wide display the icon begins 1080
        // px to the right and slides left to 0 over 1000 ms.
        TranslateAnimation animate = new TranslateAnimation(getDisplayWidth(), 0, 0, 0);
        animate.setStartOffset(50);
        animate.setDuration(1000);
        // FillAfter keeps the final position after the animation ends. The interpolator first
        // pulls back, then overshoots the target and settles.
        animate.setFillAfter(true);
        animate.setInterpolator(new AnticipateOvershootInterpolator());
        return animate;
    }

    private int getDisplayWidth()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        // This is the pixel width of the default display, not of the icon's container, and it is
        // the distance each icon travels.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    private void initClose()
    {

        View headerOverlay = findViewById(R.id.headerOverlay);
        // Tapping the header overlay closes the screen without setting a result.
        headerOverlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                LikeActivity.this.finish();
            }
        });
    }

    private void initSocialButtons()
    {
        initFacebook();
        initGooglePlus();
        initTwitter();
        initGooglePlay();
    }

    private void initFacebook()
    {
        final LikeView facebookLike = (LikeView) findViewById(R.id.facebookNativeLike);
        // The object to like is the same Google Play URL that the +1 button is initialized with in
        // onResume.
        facebookLike.setObjectId(_socialsHelper.getGoolePlayUrl());
        // The native LikeView is hidden, and users tap the icon overlay instead.
        facebookLike.setVisibility(View.GONE);

        findViewById(R.id.facebookIconOverlay).setOnClickListener(new View.OnClickListener() {
            // The like button is fetched once, when this listener is created during onCreate. If
            // LikeView returns null at that moment, taps on the overlay do nothing.
            View likeButton = facebookLike.getLikeButton();

            @Override
            public void onClick(View v)
            {
                if (likeButton != null)
                {
                    likeButton.performClick();
                }
            }
        });
    }

    private void initGooglePlus()
    {
        final PlusOneButton googleplusNativeLike = (PlusOneButton) findViewById(R.id.googleplusNativeLike);
        View temp = null;
        // Only the first child of the +1 button is used as the tap target. It is read during
        // onCreate, before onResume calls initialize. If the button has no children yet, btn stays
        // null and overlay taps are ignored.
        if(googleplusNativeLike.getChildCount() > 0)
        {
        	temp = googleplusNativeLike.getChildAt(0);
        }
        final View btn = temp;
        findViewById(R.id.googlePlusIconOverlay).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (btn != null)
                {
                    btn.performClick();
                }
            }

        });
    }

    private void initTwitter()
    {

        final View twitterIconOverlay = findViewById(R.id.twitterIconOverlay);
        // The message text is read once at setup and reused for every tap.
        final String twitterMessage = getResources().getString(R.string.twitter_like_string);
        twitterIconOverlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // A new facade is created on every tap, using the consumer key strings from
                // resources.
                final TwitterFacade twitter = new TwitterFacade(LikeActivity.this,
                        getResources().getString(R.string.twitter_consumer_key),
                        getResources().getString(R.string.twitter_consumer_secret));

                final TwitterListener listener = new TwitterListener() {

                    @Override
                    public void onStatusUpdateFailed(final Exception e)
                    {
                        // Dialog work is posted with runOnUiThread, so it runs on the main thread
                        // whichever thread calls the listener.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run()
                            {
                                // Hides the progress dialog shown before publishing and shows the
                                // exception's message in a single-button alert.
                                _progressDialog.hide();
                                AlertDialog.Builder builder = new AlertDialog.Builder(LikeActivity.this);
                                builder.setMessage(e.getMessage());
                                builder.setPositiveButton(android.R.string.ok, null);
                                Dialog dialog = builder.create();
                                dialog.show();
                            }
                        });

                    }

                    @Override
                    public void onStatusUpdateComplete()
                    {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run()
                            {
                                _progressDialog.hide();
                                AlertDialog.Builder builder = new AlertDialog.Builder(LikeActivity.this);
                                builder.setMessage(getString(R.string.twitter_like_complete));
                                builder.setPositiveButton(android.R.string.ok, null);
                                Dialog dialog = builder.create();
                                dialog.show();
                            }
                        });
                    }
                };

                // An already-authorized facade publishes at once. Otherwise publishing waits for
                // authorization to succeed. A failed authorization shows nothing, and the progress
                // dialog never appears.
                if (twitter.isAuthorized())
                {
                    _progressDialog.show();
                    twitter.publishMessage(twitterMessage, listener);
                }
                else
                {
                    twitter.authorize(new AuthListener() {
                        @Override
                        public void onAuthSucceed()
                        {
                            _progressDialog.show();
                            twitter.publishMessage(twitterMessage, listener);
                        }

                        @Override
                        public void onAuthFail(String error)
                        {
                        }
                    });
                }
            }
        });
    }

    private void initGooglePlay()
    {
        final View googlePlayIconOverlay = findViewById(R.id.googlePlayIconOverlay);
        googlePlayIconOverlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                _socialsHelper.OpenGooglePlay();
            }
        });
    }

    @Override
    public void onClick(View view)
    {
    }

    @Override
    public void onConnected(Bundle bundle)
    {
    }

    @Override
    public void onDisconnected()
    {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        // Resolution is started only while mConnectionProgressDialog is showing, and otherwise the
        // failure is ignored. If the resolution intent cannot be sent, the client simply tries to
        // connect again.
        if (mConnectionProgressDialog.isShowing())
        {
            // Only resolve errors while the connection dialog is showing.
            if (result.hasResolution())
            {
                try
                {
                    result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
                }
                catch (IntentSender.SendIntentException e)
                {
                    mPlusClient.connect();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        // This call comes first so the Facebook helper sees every result, including results for
        // other request codes.
        _uiHelper.onActivityResult(requestCode, responseCode, intent, null);

        // Only an OK result under the shared code reconnects. A cancelled resolution leaves the
        // client disconnected until the next onStart.
        if (requestCode == REQUEST_CODE_RESOLVE_ERR && responseCode == RESULT_OK)
        {
            mPlusClient.connect();
        }
    }

}
