/*
 * Downloads date-word templates when the remote version is newer than the one stored in settings,
 * then saves the entries and the new version. The version check and the template fetch run as
 * callbacks. A static flag keeps a second Load from starting while one is pending, and each
 * outcome handled here clears it.
 */
package com.sb.inviter.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sb.inviter.models.DateWordTemplateEntry;

import java.util.ArrayList;

public class DateWordTemplateEntryLoader {
	static int currentVersion = 0;
	/**
	 * Set before any work starts and cleared on a negative version, on a version that is not
	 * newer, in the finally of the entries callback, and when setup throws.
	 */
	static Boolean _loadingInProgress = false;

	public static void Load(Context context) {
		if (!_loadingInProgress && isNetworkAvailable(context)) {
			_loadingInProgress = true;
			try {
				final SettingsHelper settingsHelper = new SettingsHelper(context);
				currentVersion = settingsHelper.GetDateWordTemplateEntryVersion();
				final StorageHelper storageHelper = new StorageHelper(context);
				final DateWordTemplateSpreadSheetHelper helper = new DateWordTemplateSpreadSheetHelper(context);

				helper.GetVersion(new VersionGetterListener() {

					@Override
					public void onLoaded(final int version) {
						// A negative version is taken as a failed lookup, and nothing is changed.
						if (version < 0) {
							_loadingInProgress = false;
							return;
						}
						if (version > currentVersion) {
							helper.GetAllDateTemplates(new WordDatePatternsListener() {

								@Override
								public void onLoaded(ArrayList<DateWordTemplateEntry> entries) {
									try {
										// The version is saved only after a non-empty list is
										// stored, so a null or empty result leaves the old version
										// and a later Load tries again.
										if (entries != null && entries.size() > 0) {
											storageHelper.UpdateDateWordEntries(entries);
											settingsHelper.SetDateWordTemplateEntryVersion(version);
										}
									} finally {
										_loadingInProgress = false;
									}
								}
							});
						} else {
							_loadingInProgress = false;
						}
					}
				});
			} catch (Exception e) {
				_loadingInProgress = false;
			}
		}
	}

	/**
	 * True when any Wi-Fi or mobile network is both connected and available; other network types
	 * are not counted.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infoAvailableNetworks = connectivityManager.getAllNetworkInfo();
		if (infoAvailableNetworks != null) {
			for (NetworkInfo network : infoAvailableNetworks) {

				if (network.getType() == ConnectivityManager.TYPE_WIFI)
					if (network.isConnected() && network.isAvailable())
						haveConnectedWifi = true;

				if (network.getType() == ConnectivityManager.TYPE_MOBILE)
					if (network.isConnected() && network.isAvailable())
						haveConnectedMobile = true;
			}
		}
		return haveConnectedWifi || haveConnectedMobile;
	}
}
