/*
 * Lets the user set the event's place by tapping the map or by typing a place name. onCreate reads
 * the EventInfo, sets the headers, and calls initGMaps. When Play services are available,
 * initGMaps centers the map on the stored place or on the last known device location, and turns
 * map taps into reverse geocoding. initSearch wires the clear and search buttons, which geocode
 * the typed name. Two AsyncTask classes call Geocoder off the UI thread; their onPostExecute
 * places a marker and replaces _eventInfo.Place with the address's name and coordinates. On
 * leaving, finishActivity copies the text field into Place.Name and returns the EventInfo.
 */
package com.sb.inviter.activities;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sb.inviter.InviterApp;
import com.sb.inviter.R;
import com.sb.inviter.fragments.SubHeaderFragment;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.models.EventInfo;
import com.sb.inviter.models.PlaceInfo;
import com.sb.inviter.themes.ThemedActivityBase;

import java.io.IOException;
import java.util.List;

public class SelectEventPlaceActivity extends ThemedActivityBase {
	
	/**
	 * Shared by the search button, the reverse-geocoding task (which writes an address into it)
	 * and finishActivity (which reads the final place name from it).
	 */
	AutoCompleteTextView _placeNameInput;
	SupportMapFragment _mapFragment;
	/**
	 * Assigned only in the success branch of initGMaps, when Play services are available.
	 */
	GoogleMap _googleMap;
	SettingsHelper _settingsHelper;
	EventInfo _eventInfo;
	Boolean _isHistory = false;
	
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Get tracker.
		((InviterApp)getApplication()).getTracker(InviterApp.TrackerName.APP_TRACKER);
		
		setContentView(R.layout.activity_select_event_place);
		
		_settingsHelper = new SettingsHelper(this);
		
		Intent intent = getIntent();
		_eventInfo = (EventInfo) intent.getSerializableExtra("EventInfo");
		_isHistory = intent.getBooleanExtra("IsHistory", false);
		
		_placeNameInput = (AutoCompleteTextView) findViewById(R.id.placeNameInput);
		
		SubHeaderFragment headerFragment = (SubHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.headerFragment);
		headerFragment.SetSubHeaderText(R.string.confirm_select_place_title);
		if(_isHistory)
			headerFragment.SetHeaderText(R.string.confirm_history_title);
		
		// initGMaps runs before initSearch. It may already start an AddressGeocoderTask for a
		// stored place that has no coordinates.
		initGMaps();
		
		initButtonsListeners();
		
		initSearch();
	}
	
	private void finishActivity() {
		// Creates a place when none exists, so that the typed name can still be stored.
		if(_eventInfo.Place == null)
			_eventInfo.Place = new PlaceInfo();
		// Whatever the text field holds replaces any name set by geocoding, so a cleared field
		// stores an empty name.
		_eventInfo.Place.Name = _placeNameInput.getText().toString();
		Intent returnIntent = new Intent();
		returnIntent.putExtra("EventInfo",_eventInfo);
		setResult(RESULT_OK, returnIntent);        
		finish();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    boolean handled;
	    if (keyCode == KeyEvent.KEYCODE_BACK)  {
	    	finishActivity();
	        handled = false;
	    } else {
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}
	
	private void initGMaps()
	{
		// Checks that Play services are available before touching the map fragment.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        RelativeLayout placeSearchContainer = (RelativeLayout) findViewById(R.id.placeSearchContainer);
        if(status!=ConnectionResult.SUCCESS){ 
            // Without Play services, the search controls are hidden and the library's error dialog
            // is shown; the map is not set up.
            placeSearchContainer.setVisibility(View.INVISIBLE);
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            dialog.show();
        }else {
        	placeSearchContainer.setVisibility(View.VISIBLE);
			SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
	        
			_googleMap = fm.getMap();

			// Getting LocationManager object from System Service LOCATION_SERVICE
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

			// Creating a criteria object to retrieve provider
			Criteria criteria = new Criteria();

			// Getting the name of the best provider
			String provider = locationManager.getBestProvider(criteria, true);

			// A stored place takes priority over the device location, and either one centers the
			// camera at zoom level 15.
			if(_eventInfo.Place != null)
			{
				AddMarkerToMap(_eventInfo.Place);
				_googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(_eventInfo.Place.Latitude, _eventInfo.Place.Longitude)));
				_googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
			}
	        else if(provider != null){
	        	// Getting Current Location
				Location location = locationManager.getLastKnownLocation(provider);

		        // With no last known location, the camera is left where the map starts.
		        if(location!=null){
		            // Getting latitude of the current location
					double latitude = location.getLatitude();
	                
					// Getting longitude of the current location
					double longitude = location.getLongitude();	                
	                
					// Creating a LatLng object for the current location
					LatLng latLng = new LatLng(latitude, longitude);
	        		
					// Moving the map to current location
					_googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
	                
					// Zoom in the map
					_googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));	                	
		        }
	        }
	        
			// Each tap starts a new reverse-geocoding task whose result fills the input field and
			// replaces the event's place.
			_googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {
					// Creating an instance of LatLngGeocoderTask to get the address of the clicked location
					LatLngGeocoderTask task = new LatLngGeocoderTask(_placeNameInput);
					task.execute(latLng);
				}
			});
		}
	}
	
	private void initButtonsListeners()
	{
		final View headerOverlay = findViewById(R.id.headerOverlay);
		headerOverlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishActivity();
			}
	    });
	}
	
	private void initSearch()
	{
		ImageView clearSearchButton = (ImageView) findViewById(R.id.clearSearchButton);
		clearSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing removes the text and all markers but leaves _eventInfo.Place as it is;
				// finishActivity later writes the empty name into it.
				_placeNameInput.setText("");
				_googleMap.clear();
			}
	    });
		
		ImageView mapSearchButton = (ImageView) findViewById(R.id.mapSearchButton);
		mapSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String location = _placeNameInput.getText().toString();
				// An empty query starts no geocoding.
				if(location!=null && !location.equals(""))	
				{
					AddressGeocoderTask task = new AddressGeocoderTask();
					task.execute(location);
				}
			}
	    });		
		
		// Prefills the field with the stored place name, so leaving without changes keeps that
		// name.
		if(_eventInfo.Place != null)
			_placeNameInput.setText(_eventInfo.Place.Name);
	}
	
	private void AddMarkerToMap(PlaceInfo placeInfo)
	{
		String addressText = placeInfo.Name;
		// A place with no coordinates set (-1 in both) goes through geocoding by its name instead
		// of placing the marker from the stored coordinates.
		if(placeInfo.Latitude == -1 && placeInfo.Longitude == -1)
		{
			if(addressText!=null && !addressText.equals(""))	
			{
				AddressGeocoderTask task = new AddressGeocoderTask();
				task.execute(addressText);
			}
		}
		else
		{
			// A place with stored coordinates gets a marker at those coordinates, titled with its
			// name; clearing first keeps only one marker on the map.
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(placeInfo.Latitude, placeInfo.Longitude));
			markerOptions.title(addressText);
			_googleMap.clear();
			_googleMap.addMarker(markerOptions);
		}
	}
	
	/**
	 * Joins the first address line with the country name. For example, a line L and a country C
	 * give "L, C". With no address lines (max index -1), only the country part remains; with
	 * neither, the result is an empty string.
	 */
	private String getAddressString(Address address) {
		StringBuilder sb = new StringBuilder();
		if(address.getMaxAddressLineIndex() >= 0)
			sb.append(address.getAddressLine(0));
		String country = address.getCountryName();
		if(country != null && !country.equals(""))
			sb.append(", ").append(country);
		return sb.toString();
	}
	
	private void AddMarkerToMap(Address address) {
		String addressText = getAddressString(address);
		
		MarkerOptions markerOptions = new MarkerOptions();
		// The address's own coordinates are used for the marker, and the map is cleared first so
		// only this marker remains.
		markerOptions.position(new LatLng(address.getLatitude(), address.getLongitude()));
		markerOptions.title(addressText);
		_googleMap.clear();
		_googleMap.addMarker(markerOptions);
	}
	
	// Find places from a given location.
	private class AddressGeocoderTask extends AsyncTask<String, Void, List<Address>> {
		@Override
		protected List<Address> doInBackground(String... locationName) {
			// Creating an instance of Geocoder class
			Geocoder geocoder = new Geocoder(getBaseContext());
			List<Address> addresses = null;
			
			try {
				// Getting a maximum of 3 Address that matches the input text
				addresses = geocoder.getFromLocationName(locationName[0], 3);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return addresses;
		}

		@Override
		protected void onPostExecute(List<Address> addresses) {
			// A null or empty result leaves the map and the event's place unchanged.
			if (addresses != null && addresses.size() != 0) {
				// Only the first match is used.
				for (int i = 0; i < addresses.size(); i++) {
					Address address = addresses.get(i);

					// Creating a LatLng to display in Google Map
					LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
					AddMarkerToMap(address);
					_googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		            _googleMap.animateCamera(CameraUpdateFactory.zoomTo(15)); 
		            // A new PlaceInfo replaces the old one, so no field of the previous place is
		            // kept.
		            _eventInfo.Place = new PlaceInfo();
		            _eventInfo.Place.Name = getAddressString(address);
		            _eventInfo.Place.Latitude = address.getLatitude();
		            _eventInfo.Place.Longitude = address.getLongitude();
		            break;
				}
			}
		}
	}
	
	// An AsyncTask class Reverse Geocoding to get an address for a particular location.
	private class LatLngGeocoderTask extends AsyncTask<LatLng, Void, Address> {
		/**
		 * Holds the field that receives the first address line when reverse geocoding succeeds.
		 */
		AutoCompleteTextView _placeInput;
		
		public LatLngGeocoderTask(AutoCompleteTextView placeInput)
		{
			_placeInput = placeInput;
		}

		@Override
		protected Address doInBackground(LatLng... params) {
			// Creating an instance of Geocoder class
			Geocoder geocoder = new Geocoder(getBaseContext());
			List<Address> addresses = null;
			try {
				// Get a maximum of 1 Address that matches the input given Latitude and Longitude.
				addresses = geocoder.getFromLocation(params[0].latitude, params[0].longitude, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returns null when geocoding failed or found nothing, and onPostExecute then skips
			// every update.
			if (addresses != null && addresses.size() != 0)
				return addresses.get(0);
			else
				return null;
		}

		@Override
		protected void onPostExecute(Address address) {
			if (address != null)
			{
				// Setting the text in AutoCompleteTextView.
				_placeInput.setText(address.getAddressLine(0));
				// The field shows only the first address line, while Place.Name below gets the
				// line plus the country. finishActivity later overwrites the name with the field's
				// text.
				AddMarkerToMap(address);
				_eventInfo.Place = new PlaceInfo();
	            _eventInfo.Place.Name = getAddressString(address);
	            _eventInfo.Place.Latitude = address.getLatitude();
	            _eventInfo.Place.Longitude = address.getLongitude();
			}
		}
	}
}
