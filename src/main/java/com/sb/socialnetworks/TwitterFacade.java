/*
 * Authorizes with Twitter and posts to it. authorize runs a three-step OAuth flow:
 * RequestTokenTask fetches a request token in the background, showAuthorizationPage shows the
 * sign-in page in a WebView dialog and catches the redirect to CALLBACK_URL, and AccessTokenTask
 * exchanges the verifier for an access token and saves it. publishMessage then builds a client
 * from the saved token and posts through UpdateStatusTask. The tasks are inner classes, so they
 * can reach the activity, the preferences and showAuthorizationPage of their facade.
 */
package com.sb.socialnetworks;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Posts to Twitter through twitter4j. The access token is kept in the default SharedPreferences.
 * twitter4j takes its API addresses from its own twitter4j.* settings. Network calls run on
 * AsyncTasks; listeners are called on the main thread.
 */
public class TwitterFacade {

    /**
     * Preference keys for the saved access token and its secret; isAuthorized checks only the
     * first.
     */
    private static final String ACCESS_TOKEN = "TwitterAccessToken";
    private static final String ACCESS_TOKEN_SECRET = "TwitterAccessTokenSecret";
    // The authorization page sends the browser here with oauth_verifier.
    private static final String CALLBACK_URL = "inviter://twitter-callback";

    Activity _activity;
    String _consumerKey;
    String _consumerSecret;
    SharedPreferences _sp;

    public TwitterFacade(Activity activity, String consumerKey, String consumerSecret) {
        _activity = activity;
        _consumerKey = consumerKey;
        _consumerSecret = consumerSecret;
        _sp = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public boolean isAuthorized() {
        // True once a token has been saved; the token is not checked with Twitter.
        return _sp.getString(ACCESS_TOKEN, null) != null;
    }

    public void authorize(AuthListener listener) {
        // Only starts the flow; the listener hears the outcome later, after the user has dealt
        // with the sign-in page.
        new RequestTokenTask(getTwitter(), listener).execute();
    }

    public void publishMessage(String message, TwitterListener listener) {
        Twitter twitter = getTwitter();
        // Uses the saved token as it stands, so authorize should have succeeded first.
        twitter.setOAuthAccessToken(new AccessToken(_sp.getString(ACCESS_TOKEN, null),
                _sp.getString(ACCESS_TOKEN_SECRET, null)));
        new UpdateStatusTask(twitter, message, listener).execute();
    }

    private Twitter getTwitter() {
        // ConfigurationBuilder starts from twitter4j's properties (system properties included).
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(_consumerKey);
        builder.setOAuthConsumerSecret(_consumerSecret);
        // Makes a new client on each call; it carries only the consumer key and secret until a
        // token is set.
        return new TwitterFactory(builder.build()).getInstance();
    }

    private void showAuthorizationPage(final Twitter twitter, final RequestToken requestToken, final AuthListener listener) {
        final Dialog dialog = new Dialog(_activity);
        WebView webView = new WebView(_activity);
        dialog.setContentView(webView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // Backing out of the dialog reports a failure to the listener.
                listener.onAuthFail("Authorization cancelled");
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(CALLBACK_URL)) {
                    // Other pages, such as the sign-in form, load normally inside the WebView.
                    return false;
                }
                // The dialog closes before the result is handled; dismiss does not call the cancel
                // listener, so no second failure is reported.
                dialog.dismiss();
                String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                // A callback without oauth_verifier, as when the user declines, counts as a
                // denial.
                if (verifier == null) {
                    listener.onAuthFail("Authorization denied");
                } else {
                    // Uses the same client and request token as the first step, joined by the
                    // verifier from the callback.
                    new AccessTokenTask(twitter, requestToken, verifier, listener).execute();
                }
                // Returning true stops the WebView from trying to load the custom-scheme callback
                // address.
                return true;
            }
        });
        webView.loadUrl(requestToken.getAuthorizationURL());
        dialog.show();
    }

    class RequestTokenTask extends AsyncTask<Void, Void, RequestToken> {
        Twitter _twitter;
        AuthListener _listener;
        /**
         * Carries the exception message from the background thread to onPostExecute, where a null
         * result marks the failure.
         */
        String _error;

        RequestTokenTask(Twitter twitter, AuthListener listener) {
            _twitter = twitter;
            _listener = listener;
        }

        @Override
        protected RequestToken doInBackground(Void... params) {
            try {
                // Passing CALLBACK_URL makes the sign-in page redirect there, where
                // shouldOverrideUrlLoading catches it.
                return _twitter.getOAuthRequestToken(CALLBACK_URL);
            } catch (TwitterException e) {
                _error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(RequestToken result) {
            if (result == null) {
                _listener.onAuthFail(_error);
            } else {
                // Runs on the main thread, where the dialog and WebView can be created.
                showAuthorizationPage(_twitter, result, _listener);
            }
        }
    }

    class AccessTokenTask extends AsyncTask<Void, Void, AccessToken> {
        Twitter _twitter;
        RequestToken _requestToken;
        String _verifier;
        AuthListener _listener;
        String _error;

        AccessTokenTask(Twitter twitter, RequestToken requestToken, String verifier, AuthListener listener) {
            _twitter = twitter;
            _requestToken = requestToken;
            _verifier = verifier;
            _listener = listener;
        }

        @Override
        protected AccessToken doInBackground(Void... params) {
            try {
                return _twitter.getOAuthAccessToken(_requestToken, _verifier);
            } catch (TwitterException e) {
                _error = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(AccessToken result) {
            if (result == null) {
                _listener.onAuthFail(_error);
                return;
            }
            SharedPreferences.Editor ed = _sp.edit();
            ed.putString(ACCESS_TOKEN, result.getToken());
            ed.putString(ACCESS_TOKEN_SECRET, result.getTokenSecret());
            // commit writes synchronously, so isAuthorized is already true when onAuthSucceed
            // runs.
            ed.commit();
            _listener.onAuthSucceed();
        }
    }

    /**
     * The result is the caught exception, or null on success.
     */
    class UpdateStatusTask extends AsyncTask<Void, Void, TwitterException> {
        Twitter _twitter;
        String _message;
        TwitterListener _listener;

        UpdateStatusTask(Twitter twitter, String message, TwitterListener listener) {
            _twitter = twitter;
            _message = message;
            _listener = listener;
        }

        @Override
        protected TwitterException doInBackground(Void... params) {
            try {
                _twitter.updateStatus(_message);
                return null;
            } catch (TwitterException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(TwitterException result) {
            if (result == null) {
                _listener.onStatusUpdateComplete();
            } else {
                _listener.onStatusUpdateFailed(result);
            }
        }
    }
}
