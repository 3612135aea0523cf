/*
 * Caches analytics trackers by TrackerName and creates each one on first request. getTracker is
 * synchronized, so two threads asking for a new name at the same moment still create a single
 * tracker.
 */
package com.sb.inviter;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: keeps one analytics tracker per name, made on first use.
 */
public class InviterApp extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> _trackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName trackerName) {
		if (!_trackers.containsKey(trackerName)) {
			// Every name gets a tracker built from the same app_tracker XML configuration.
			Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
			_trackers.put(trackerName, tracker);
		}
		return _trackers.get(trackerName);
	}
}
