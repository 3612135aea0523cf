/*
 * Opens external pages through ACTION_VIEW intents whose addresses are stored as meta-data in the
 * application's manifest. Each Open method reads one meta-data key through getMetaString, parses
 * the value into a Uri and starts an activity with the Context given to the constructor. The two
 * Google Play methods first treat the stored value as a format template and fill in this app's
 * package name.
 */
package com.sb.inviter.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class SocialsHelper {
	
	/**
	 * Names of manifest meta-data entries. Each holds the address one Open method launches, and
	 * the value under GOOGLE_PLAY_KEY is a format template.
	 */
	final public String GOOGLE_PLAY_KEY = "com.sb.inviter.GOOGLE_PLAY_URL";
	final public String FEEDBACK_KEY = "com.sb.inviter.INVITER_SITE_FEEDBACK_URL";
	final public String FACEBOOK_KEY = "com.sb.inviter.INVITER_FACEBOOK_URL";
	final public String INVITER_TWITTER_KEY = "com.sb.inviter.INVITER_OWN_TWITTER_URL";
	final public String TWITTER_KEY = "com.sb.inviter.INVITER_TWITTER_URL";
	final public String GOOGLEPLUS_KEY = "com.sb.inviter.INVITER_GOOGLEPLUS_URL";
	
	/**
	 * Used both for the package lookups and to start every activity.
	 */
	Context _context;
	
	public SocialsHelper(Context context){
		_context = context;
	}

	/**
	 * Reads this package's manifest meta-data through PackageManager with GET_META_DATA. It
	 * returns the empty string only when the package lookup throws NameNotFoundException.
	 * Otherwise it returns the bundle's value for the key, which Bundle.getString gives as null
	 * when the key is absent.
	 */
	private String getMetaString(String key) {
		String value = "";
		try {
			ApplicationInfo ai = _context.getPackageManager().getApplicationInfo(
			        _context.getPackageName(),
			        PackageManager.GET_META_DATA
			);
			Bundle bundle = ai.metaData;
			value = bundle.getString(key);

		} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * A %s in the stored template receives this app's package name. OpenGooglePlay builds the same
	 * string before launching it.
	 */
	public String getGoolePlayUrl(){
		String url = getMetaString(GOOGLE_PLAY_KEY);
		return String.format(url, _context.getPackageName());
	}
	
	public void OpenGooglePlay(){
		String url = getMetaString(GOOGLE_PLAY_KEY);
		Intent i = new Intent(Intent.ACTION_VIEW);
		url = String.format(url, _context.getPackageName());
        i.setData(Uri.parse(url));
        _context.startActivity(i);
	}
	
	public void OpenFeedback(){
		String url = getMetaString(FEEDBACK_KEY);
		Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        _context.startActivity(i);
	}
	
	public void OpenFacebook(){
		String url = getMetaString(FACEBOOK_KEY);
		Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        _context.startActivity(i);
	}
	
	public void OpenGooglePlus(){
		String url = getMetaString(GOOGLEPLUS_KEY);
		Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        _context.startActivity(i);
	}
	
	public void OpenInviterTwitter(){
		String url = getMetaString(INVITER_TWITTER_KEY);
		Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        _context.startActivity(i);
	}
	
	public void OpenTwitter(){
		String url = getMetaString(TWITTER_KEY);
		Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        _context.startActivity(i);
	}
}
