/*
 * Refreshes beta-expiration settings from remote spreadsheets. Each public loader checks
 * connectivity, sets its own static in-progress flag, starts an asynchronous fetch through
 * BetaExpirationDataSpreadSheetHelper, and writes the result into SettingsHelper or StorageHelper
 * from the callback. The flag blocks a second call of the same loader until the callback or a
 * caught exception clears it. Without a network a call does nothing. LoadTexts chains two requests
 * and downloads texts only when the remote version is newer than the stored one, while LoadDate
 * and LoadMinDays each make a single request.
 */
package com.sb.inviter.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sb.inviter.models.StringEntry;

import java.util.ArrayList;
import java.util.Date;

public class BetaExpirationDataLoader {

    /**
     * Holds the stored text version, copied from SettingsHelper at the start of LoadTexts so that
     * the version callback can compare against it.
     */
    static int currentVersion = 0;
    /**
     * Each flag belongs to one loader and is shared by all callers without locking. It stays true
     * while that loader's request is outstanding.
     */
    static Boolean _loadingTextsInProgress = false;
    static Boolean _loadingDateInProgress = false;
    static Boolean _loadingMinDaysInProgress = false;

    public static void LoadTexts(final Context context){
        if(_loadingTextsInProgress){
            return;
        }
        // Without Wi-Fi or mobile data the flag is never set and nothing is fetched, so a later
        // call can try again.
        if(isNetworkAvailable(context)){
            _loadingTextsInProgress = true;
            try {
                final SettingsHelper settingsHelper = new SettingsHelper(context);
                currentVersion = settingsHelper.GetExpirationDataVersion();
                final StorageHelper storageHelper = new StorageHelper(context);
                final BetaExpirationDataSpreadSheetHelper helper = new BetaExpirationDataSpreadSheetHelper(context);
                // The version row is fetched first, and only its result decides whether the texts
                // are downloaded.
                helper.GetVersion(new VersionGetterListener() {
                    @Override
                    public void onLoaded(int version) {
                        // A negative version means the fetch returned an error, so the flag is
                        // cleared and the next call retries.
                        if(version < 0){
                            // error
                            _loadingTextsInProgress = false;
                        } else {
                            // Example: a stored version of 3 and a remote version of 4 downloads
                            // the texts and then records 4, while a remote version of 3 leaves
                            // everything unchanged.
                            if(version > currentVersion){
                                helper.GetAllTexts(new BetaExpirationTextsGetterListener() {
                                    @Override
                                    public void onLoaded(ArrayList<StringEntry> entries) {
                                        try{
                                            // A null or empty list leaves both the stored texts
                                            // and the version unchanged, so the same version is
                                            // fetched again next time.
                                            if(entries != null && entries.size() > 0){
                                                // ok, update data
                                                storageHelper.UpdateBetaExpirationTextEntries(entries);
                                                // The version is saved only after the entries are
                                                // stored, so if storing throws, the older version
                                                // remains and triggers another download.
                                                settingsHelper.SetExpirationDataVersion(version);
                                            }
                                        } finally {
                                            // The finally block clears the flag even when storing
                                            // throws. Without it, LoadTexts would stay blocked for
                                            // the rest of the process.
                                            _loadingTextsInProgress = false;
                                        }
                                    }
                                });
                            } else {
                                // data is up to date
                                _loadingTextsInProgress = false;
                            }
                        }
                    }
                });
            } catch (Exception ex){
                // Catches failures while building the helpers or starting the task. Failures
                // inside the background fetch are instead turned into fallback values that reach
                // the callbacks.
                _loadingTextsInProgress = false;
            }
        }
    }

    public static void LoadDate(final Context context){
        if(_loadingDateInProgress){
            return;
        }
        if(isNetworkAvailable(context)){
            _loadingDateInProgress = true;
            try {
                final SettingsHelper settingsHelper = new SettingsHelper(context);
                final BetaExpirationDataSpreadSheetHelper helper = new BetaExpirationDataSpreadSheetHelper(context);
                helper.GetDate(new BetaExpirationDateGetterListener() {
                    @Override
                    public void onLoaded(Date expirationDate) {
                        // Whatever date arrives is stored, including the current time that the
                        // task returns when the fetch or parse fails.
                        settingsHelper.SetBetaExpirationDate(expirationDate);
                        _loadingDateInProgress = false;
                    }
                });
            } catch (Exception ex){
                _loadingDateInProgress = false;
            }
        }
    }

    public static void LoadMinDays(final Context context){
        if(_loadingMinDaysInProgress){
            return;
        }
        if(isNetworkAvailable(context)){
            _loadingMinDaysInProgress = true;
            try {
                final SettingsHelper settingsHelper = new SettingsHelper(context);
                final BetaExpirationDataSpreadSheetHelper helper = new BetaExpirationDataSpreadSheetHelper(context);
                helper.GetMinDays(new BetaExpirationMinDaysGetterListener() {
                    @Override
                    public void onLoaded(int minDays) {
                        // The value is stored as received, including the -1 that the task returns
                        // on failure.
                        settingsHelper.SetBetaExpirationMinDays(minDays);
                        _loadingMinDaysInProgress = false;
                    }
                });
            } catch (Exception ex){
                _loadingMinDaysInProgress = false;
            }
        }
    }

    /**
     * Returns true when at least one Wi-Fi or mobile network is both connected and available.
     * Other network types are not counted.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean MobileDataPresent = false;
        boolean WifiPresent = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null array from the system is treated as no network.
        NetworkInfo[] infoAvailableNetworks = cm.getAllNetworkInfo();
        if (infoAvailableNetworks != null) {
            for (NetworkInfo network : infoAvailableNetworks) {
                if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (network.isConnected() && network.isAvailable())
                        WifiPresent = true;
                }
                if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (network.isConnected() && network.isAvailable())
                        MobileDataPresent = true;
                }
            }
        }
        return MobileDataPresent || WifiPresent;
    }
}
