/*
 * Reads two spreadsheet feed URLs from the app's manifest meta-data when constructed, then fetches
 * Google Spreadsheets list feeds on a background thread through AsyncTasks. Results go to listener
 * callbacks in onPostExecute. GetVersion reports the first row whose "Version" cell parses as an
 * integer. GetAllDateTemplates maps every row into a DateWordTemplateEntry. Both tasks read the
 * URL fields the constructor fills, so if the package lookup fails those stay empty and building
 * the URL fails inside the task.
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
import com.sb.inviter.models.DateWordTemplateEntry;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DateWordTemplateSpreadSheetHelper {
	private String _spreadsheetVersionUrl = "";
	private String _spreadsheetDataUrl = "";
	private final String SPREADSHEET_VERSION_URL_META_NAME = "com.sb.inviter.SPREADSHEET_VERSION_URL";
	private final String SPREADSHEET_DATA_URL_META_NAME = "com.sb.inviter.SPREADSHEET_DATA_URL";
	

	public DateWordTemplateSpreadSheetHelper(Context context)
	{
		try {
			ApplicationInfo ai;
			// GET_META_DATA is needed, otherwise ai.metaData is not filled and the two URL lookups
			// have nothing to read.
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			
			_spreadsheetVersionUrl = bundle.getString(SPREADSHEET_VERSION_URL_META_NAME);
			_spreadsheetDataUrl = bundle.getString(SPREADSHEET_DATA_URL_META_NAME);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
    
	}
	
	
	/**
	 * Returns at once; the version arrives later through listener.onLoaded.
	 */
	public void GetVersion(VersionGetterListener listener)
	{
		GetVersionTask task = new GetVersionTask(listener);
		task.execute();
	}
	
	/**
	 * Returns at once; the list, or null, arrives later through listener.onLoaded.
	 */
	public void GetAllDateTemplates(WordDatePatternsListener listener)
	{
		GetWordDateEntriesTask task = new GetWordDateEntriesTask(listener);
		task.execute();
	}
	
	/**
	 * Produces -1 when the feed is null, the first numeric Version when one exists, and 0 when no
	 * row parses or any exception is caught.
	 */
	class GetVersionTask extends AsyncTask<Void, Void, Integer>
	{
		VersionGetterListener _listener = null;
		
		
		public GetVersionTask(VersionGetterListener listener)
		{
			_listener = listener;
		}
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			SpreadsheetService service = new SpreadsheetService("com.sb.inviter.app");
	        
	        try {
	        	URL url = new URL(_spreadsheetVersionUrl);
	        	ListFeed feed = service.getFeed(url, ListFeed.class);
	        	if (feed == null)
	        		return -1;
	        	
	        	// Rows are scanned in feed order and the first integer wins; for Version cells
	        	// "abc" then "7", the first throws, is skipped, and 7 is returned.
	        	for (ListEntry entry : feed.getEntries())
	        	{
	        		CustomElementCollection  customElements = entry.getCustomElements();
	        		try
	        		{
	        			int version = Integer.parseInt ( customElements.getValue("Version") );
	        			return version;
	        		}
	        		catch (Exception e)
	        		{
	        			// rows without a numeric version are skipped
	        		}
	        		
	        	}
	        	
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ServiceException e) {
				e.printStackTrace();
			}
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
			
			return 0;
		}
		
		@Override
        protected void onPostExecute(Integer result) {
			// onPostExecute runs on the UI thread, so the listener may touch views; a null
			// listener just drops the result.
			if (_listener != null)
				_listener.onLoaded(result);
		}  
		
	}
	
	
	/**
	 * Result is null for a null feed, and also when a row fails to parse, so no partial list is
	 * saved.
	 */
	class GetWordDateEntriesTask extends AsyncTask<Void, Void, ArrayList<DateWordTemplateEntry>>
	{
		WordDatePatternsListener _listener = null;
		
		public GetWordDateEntriesTask(WordDatePatternsListener listener)
		{
			_listener = listener;
		}
	
		@Override
		protected ArrayList<DateWordTemplateEntry> doInBackground(Void... arg0) {
			SpreadsheetService service = new SpreadsheetService("com.sb.inviter.app");
			// The list starts empty, so a URL, network or service failure thrown before any row is
			// added leaves the listener with an empty list, not null.
			ArrayList<DateWordTemplateEntry> result = new ArrayList<DateWordTemplateEntry> ();
	        try {
	        	URL url = new URL(_spreadsheetDataUrl);
	        	ListFeed feed = service.getFeed(url, ListFeed.class);
	        	if (feed == null)
	        		result = null;
	        	else {
	        		for (ListEntry entry : feed.getEntries())
		        	{
		        		CustomElementCollection  customElements = entry.getCustomElements();
		        		DateWordTemplateEntry temp = getFromElements(customElements);
		        		result.add(temp);
		        		
		        	}
	        	}
	        } catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ServiceException e) {
				e.printStackTrace();
			}
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        	// Any other exception, including a NumberFormatException from getFromElements,
	        	// discards rows already added by returning null.
	        	result = null;
	        }
	        return result;
		}
		
		@Override
        protected void onPostExecute(ArrayList<DateWordTemplateEntry> result) {
			if (_listener != null)
				_listener.onLoaded(result);
		}
		
		/**
		 * Integer.parseInt throws on a missing or non-numeric cell, which aborts the whole load
		 * through the generic catch. IsWeekday is true for any value above zero, so "1" gives true
		 * and "0" gives false.
		 */
		private DateWordTemplateEntry getFromElements(CustomElementCollection customElements)
		{
			DateWordTemplateEntry result = new DateWordTemplateEntry();
			result.Id = Integer.parseInt (customElements.getValue("Id"));
			result.LanguageCode = customElements.getValue("LanguageCode");
			result.Pattern = customElements.getValue("Pattern");
			result.FutureDaysCount = Integer.parseInt (customElements.getValue("FutureDaysCount"));
			result.Position = Integer.parseInt (customElements.getValue("Position"));
			result.IsWeekday = Integer.parseInt (customElements.getValue("IsWeekday")) > 0;
			result.Weekday =  Integer.parseInt (customElements.getValue("Weekday"));
			return result;
		}
	}
	

}
