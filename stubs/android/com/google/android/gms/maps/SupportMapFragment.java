/*
 * Stand-in for Google Maps v2 SupportMapFragment: its view is an empty FrameLayout and getMap()
 * returns its one stand-in GoogleMap from the start. Not the real library.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/**
	 * This is never null here, while in Google Maps getMap() gives null until the map can be
	 * shown.
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MapsInitializer.initialize(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		map.setViewCreated(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		map.setViewCreated(false);
	}
}
