// Stands in for Google Maps' com.google.android.gms.maps.SupportMapFragment (Play services maps, not served
// here): a support-v4 fragment whose view is the stand-in map view. Its GoogleMap exists from the start, so
// getMap() is never null, even before the view is made.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new MapStandInView(inflater.getContext(), getMap());
	}
}
