// Stand-in for Google Maps' CameraUpdate (play-services-maps before 17, served by no registry):
// a new camera target and/or zoom for the stand-in GoogleMap; null keeps the current one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng _target;
	final Float _zoom;

	CameraUpdate(LatLng target, Float zoom) {
		_target = target;
		_zoom = zoom;
	}
}
