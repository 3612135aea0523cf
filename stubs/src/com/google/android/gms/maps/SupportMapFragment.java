// Stand-in for Google Maps' SupportMapFragment (play-services-maps before 17, the last with
// getMap(), is served by no registry): shows the tile-less stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap _map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_map = new GoogleMap(getActivity());
		return _map._view;
	}

	// Null until the fragment has its view, as with the real one.
	public GoogleMap getMap() {
		return _map;
	}
}
