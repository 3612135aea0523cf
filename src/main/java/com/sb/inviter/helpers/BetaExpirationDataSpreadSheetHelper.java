/*
 * Reads four spreadsheet list-feed URLs from the app manifest meta-data and fetches
 * beta-expiration values from them on background threads. Each public Get method starts a fresh
 * AsyncTask. Its doInBackground downloads the feed with the GData SpreadsheetService, reads named
 * columns from the rows and turns failures into a fallback value, and onPostExecute then hands the
 * result to the listener on the main thread. The tasks are inner classes that read the URL fields
 * set by the constructor. Error results differ per task: null or a partial list for texts, the
 * current time for the date, -1 for minimum days, and -1 or 0 for the version.
 */
package com.sb.inviter.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.CustomElementCollection;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.google.gdata.util.ServiceException;
import com.sb.inviter.models.StringEntry;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BetaExpirationDataSpreadSheetHelper {

    /**
     * These fields keep their initial values when the package lookup fails. A key absent from the
     * meta-data sets the field to null.
     */
    private String _spreadsheetVersionUrl = "";
    private String _spreadsheetDataUrl = "";
    private String _spreadsheetDateUrl = "";
    private String _spreadsheetMinDaysUrl = "";

    // meta_data keys:
    // Beta_expiration_version_url
    private final String SPREADSHEET_BETA_EXPIRATION_VERSION_URL = "com.sb.inviter.SPREADSHEET_BETA_EXPIRATION_VERSION_URL";
    // Beta_expiration_data_url
    private final String SPREADSHEET_BETA_EXPIRATION_DATA_URL = "com.sb.inviter.SPREADSHEET_BETA_EXPIRATION_DATA_URL";
    // Beta_expiration_date_url
    private final String SPREADSHEET_BETA_EXPIRATION_DATE_URL = "com.sb.inviter.SPREADSHEET_BETA_EXPIRATION_DATE_URL";
    // Beta_expiration_min_days_url
    private final String SPREADSHEET_BETA_EXPIRATION_MIN_DAYS_URL = "com.sb.inviter.SPREADSHEET_BETA_EXPIRATION_MIN_DAYS_URL";

    /**
     * Reads the URLs once. A NameNotFoundException is only printed and leaves the fields at their
     * initial values, so later fetches end in their error results.
     */
    public BetaExpirationDataSpreadSheetHelper(Context context){
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            _spreadsheetVersionUrl = bundle.getString(SPREADSHEET_BETA_EXPIRATION_VERSION_URL);
            _spreadsheetDataUrl = bundle.getString(SPREADSHEET_BETA_EXPIRATION_DATA_URL);
            _spreadsheetDateUrl = bundle.getString(SPREADSHEET_BETA_EXPIRATION_DATE_URL);
            _spreadsheetMinDaysUrl = bundle.getString(SPREADSHEET_BETA_EXPIRATION_MIN_DAYS_URL);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new task, so concurrent calls are not merged; only the in-progress flags
     * in BetaExpirationDataLoader prevent repeated calls.
     */
    public void GetVersion(VersionGetterListener listener){
        GetVersionTask task = new GetVersionTask(listener);
        task.execute();
    }

    public void GetDate(BetaExpirationDateGetterListener listener){
        GetExpirationDateTask task = new GetExpirationDateTask(listener);
        task.execute();
    }

    public void GetMinDays(BetaExpirationMinDaysGetterListener listener){
        GetExpirationMinDaysTask task = new GetExpirationMinDaysTask(listener);
        task.execute();
    }

    public void GetAllTexts(BetaExpirationTextsGetterListener _listener) {
        GetAllTextsTask task = new GetAllTextsTask(_listener);
        task.execute();
    }

    /**
     * Downloads every row of the data sheet as a list of StringEntry objects.
     */
    class GetAllTextsTask extends AsyncTask<Void, Void, ArrayList<StringEntry>>{
        BetaExpirationTextsGetterListener _listener = null;

        public GetAllTextsTask(BetaExpirationTextsGetterListener listener) {
            _listener = listener;
        }

        @Override
        protected ArrayList<StringEntry> doInBackground(Void... params) {
            // A new service is created per task, and the string is the application name passed to
            // the GData client.
            SpreadsheetService service = new SpreadsheetService("com.sb.inviter.app");
            ArrayList<StringEntry> result = new ArrayList<StringEntry>();
            // Get list feed
            try {
                URL url = new URL(_spreadsheetDataUrl);
                ListFeed feed = service.getFeed(url, ListFeed.class);

                // A null feed yields null, which callers can tell apart from an empty list of
                // rows.
                if(feed == null)
                {
                    result = null;
                }
                else
                {
                    // Rows are converted in feed order. If one row throws, the catch below still
                    // returns the rows read before it rather than null.
                    for(ListEntry entry : feed.getEntries())
                    {
                        CustomElementCollection elements = entry.getCustomElements();

                        StringEntry stringEntry = getFromElements(elements);
                        result.add(stringEntry);
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ServiceException e) {
                e.printStackTrace();
            }  catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<StringEntry> result) {
            // This runs on the main thread after doInBackground, so listeners may touch UI state.
            if(_listener != null){
                _listener.onLoaded(result);
            }
        }

        /**
         * Maps the Id, LanguageCode, Key and Value columns. A missing or non-numeric Id throws
         * NumberFormatException, which stops the whole read at that row.
         */
        private StringEntry getFromElements(CustomElementCollection elements) {
            StringEntry result = new StringEntry();
            result.Id = Integer.parseInt(elements.getValue("Id"));
            result.LanguageCode = elements.getValue("LanguageCode");
            result.Key = elements.getValue("Key");
            result.Value = elements.getValue("Value");
            return result;
        }
    }

    /**
     * Fetches the expiration date from the first row whose ExpirationDate column parses.
     */
    class GetExpirationDateTask extends AsyncTask<Void, Void, Date>{
        BetaExpirationDateGetterListener _listener = null;

        public GetExpirationDateTask(BetaExpirationDateGetterListener listener) {
            _listener = listener;
        }

        @Override
        protected Date doInBackground(Void... params) {
            SpreadsheetService service = new SpreadsheetService("com.sb.inviter.app");
            // Get list feed
            try {
                URL url = new URL(_spreadsheetDateUrl);
                ListFeed feed = service.getFeed(url, ListFeed.class);

                if(feed == null)
                {
                    // A null feed or any failure returns the current time instead of null, so the
                    // listener always receives a date.
                    return Calendar.getInstance().getTime();
                }
                else
                {
                    for(ListEntry entry : feed.getEntries())
                    {
                        CustomElementCollection customElements = entry.getCustomElements();
                        try {
                            String dateString = customElements.getValue("ExpirationDate");
                            // The yyyy-MM-dd pattern is parsed in the default time zone and gives
                            // midnight of that day. A row that fails to parse is skipped and the
                            // next one is tried.
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            return df.parse(dateString);
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ServiceException e) {
                e.printStackTrace();
            }  catch (Exception e) {
                e.printStackTrace();
            }
            return Calendar.getInstance().getTime();
        }

        @Override
        protected void onPostExecute(Date result) {
            if(_listener != null){
                _listener.onLoaded(result);
            }
        }
    }

    /**
     * Fetches the minimum number of days from the MinDays column.
     */
    class GetExpirationMinDaysTask extends AsyncTask<Void, Void, Integer> {
        BetaExpirationMinDaysGetterListener _listener = null;

        public GetExpirationMinDaysTask(BetaExpirationMinDaysGetterListener listener) {
            _listener = listener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            SpreadsheetService service = new SpreadsheetService("com.sb.inviter.app");
            // Get list feed
            try {
                URL url = new URL(_spreadsheetMinDaysUrl);
                ListFeed feed = service.getFeed(url, ListFeed.class);

                if (feed == null) {
                    // return -1 to signal an error.
                    return -1;
                } else {
                    // The first row with an integer MinDays wins. Rows that fail to parse are
                    // skipped silently, and if none parses the method falls through to -1.
                    for (ListEntry entry : feed.getEntries()) {
                        CustomElementCollection customElements = entry.getCustomElements();
                        try {
                            return Integer.parseInt(customElements.getValue("MinDays"));
                        } catch (Exception ex) {
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ServiceException e) {
                e.printStackTrace();
            }  catch (Exception e) {
                e.printStackTrace();
            }
            // return -1 if some error has occured
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (_listener != null) {
                // Every path of doInBackground returns an int, so the unboxing here never meets
                // null.
                _listener.onLoaded(result.intValue());
            }
        }
    }

    /**
     * Fetches the data version number from the Version column of the version sheet.
     */
    class GetVersionTask extends AsyncTask<Void, Void, Integer> {

        VersionGetterListener _listener = null;

        public GetVersionTask(VersionGetterListener listener) {
            _listener = listener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            SpreadsheetService service = new SpreadsheetService("com.sb.inviter.app");
            // Get list feed
            try {
                URL url = new URL(_spreadsheetVersionUrl);
                ListFeed feed = service.getFeed(url, ListFeed.class);

                // A null feed gives -1, which LoadTexts treats as an error. Exceptions and
                // unparsable rows give 0, which LoadTexts compares with the stored version like
                // any other number.
                if (feed == null) {
                    // return -1 to signal an error.
                    return -1;
                } else {
                    // Uses the same first-parsable-row rule as the minimum-days task.
                    for (ListEntry entry : feed.getEntries()) {
                        CustomElementCollection customElements = entry.getCustomElements();
                        try {
                            return Integer.parseInt(customElements.getValue("Version"));
                        } catch (Exception ex) {
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ServiceException e) {
                e.printStackTrace();
            }  catch (Exception e) {
                e.printStackTrace();
            }
            // return 0 if some error has occured
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(_listener != null){
                _listener.onLoaded(result.intValue());
            }
        }
    }
}
