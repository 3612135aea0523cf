// Stand-in for Google Maps' MarkerOptions (play-services-maps before 17, served by no registry):
// the position and title of a marker on the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng _position;
	private String _title;

	public MarkerOptions position(LatLng position) {
		_position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		_title = title;
		return this;
	}

	public String getTitle() {
		return _title;
	}
}
