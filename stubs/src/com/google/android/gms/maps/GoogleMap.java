// Stand-in for Google Maps' GoogleMap (play-services-maps before 17, served by no registry): a map
// without tiles that keeps its camera and markers, shows the marker titles, and turns a tap into a
// map click at the position a linear projection around the camera gives.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	final TextView _view;
	private LatLng _target = new LatLng(0, 0);
	private float _zoom = 2;
	private final List<MarkerOptions> _markers = new ArrayList<MarkerOptions>();
	private OnMapClickListener _clickListener;

	GoogleMap(Context context) {
		_view = new TextView(context);
		_view.setGravity(Gravity.CENTER);
		_view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && _clickListener != null)
					_clickListener.onMapClick(toLatLng(event.getX(), event.getY()));
				return true;
			}
		});
	}

	// As on the real map, the world is 256 * 2^zoom dp wide.
	private LatLng toLatLng(float x, float y) {
		double degreesPerPx = 360 / (256 * Math.pow(2, _zoom) * _view.getResources().getDisplayMetrics().density);
		return new LatLng(_target.latitude - (y - _view.getHeight() / 2f) * degreesPerPx,
				_target.longitude + (x - _view.getWidth() / 2f) * degreesPerPx);
	}

	public void moveCamera(CameraUpdate update) {
		if (update._target != null)
			_target = update._target;
		if (update._zoom != null)
			_zoom = update._zoom;
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		_clickListener = listener;
	}

	public void clear() {
		_markers.clear();
		showMarkers();
	}

	public void addMarker(MarkerOptions options) {
		_markers.add(options);
		showMarkers();
	}

	private void showMarkers() {
		StringBuilder titles = new StringBuilder();
		for (MarkerOptions marker : _markers)
			titles.append(titles.length() > 0 ? "\n" : "").append(marker.getTitle());
		_view.setText(titles);
	}
}
