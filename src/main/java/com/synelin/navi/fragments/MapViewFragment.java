/*
 * Hosts a Google MapView inside a fragment, forwards the fragment lifecycle to it and tells
 * registered listeners when the GoogleMap is ready and when it is going away. onCreateView creates
 * and resumes the MapView and requests the map asynchronously; onMapReady stores the map, turns
 * off indoor and 3D buildings and notifies listeners. onDestroy notifies listeners before
 * destroying the MapView, so they can still use the map.
 */
package com.synelin.navi.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.synelin.ikv.R;

import java.util.ArrayList;
import java.util.List;

public class MapViewFragment extends Fragment implements OnMapReadyCallback {
	public static final String TAG = MapViewFragment.class.getSimpleName();

	/**
	 * Also gets each lifecycle call this fragment receives, as MapView requires.
	 */
	private MapView mMapView;
	/**
	 * Null until onMapReady runs, so getMap returns null before then.
	 */
	private GoogleMap mMap;
	/**
	 * Created in the constructor so listeners can be added before the fragment is attached;
	 * onDetach clears every entry, including ones added through addListener.
	 */
	private List<IMapViewListener> mListeners;

	public interface IMapViewListener {
		void onMapReady();

		void onMapRemove();
	}

	public static MapViewFragment newInstance() {
		return new MapViewFragment();
	}

	public MapViewFragment() {
		super();

		mListeners = new ArrayList<>();
	}

	/**
	 * Duplicates are ignored here; returns this so calls can be chained.
	 */
	public MapViewFragment addListener(IMapViewListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
		return this;
	}

	public MapViewFragment removeListener(IMapViewListener listener) {
		mListeners.remove(listener);
		return this;
	}

	public GoogleMap getMap() {
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_location, container, false);

		mMapView = (MapView) v.findViewById(R.id.mapView);

		mMapView.onCreate(savedInstanceState);
		// The view is resumed immediately so that it starts drawing before the fragment's own
		// onResume.
		mMapView.onResume();

		try {
			// A failure to initialize is only printed; the map is still requested below.
			MapsInitializer.initialize(getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		mMapView.getMapAsync(this);

		return v;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;

		// Indoor maps and 3D buildings are disabled before listeners are told the map is ready.
		mMap.setIndoorEnabled(false);
		mMap.setBuildingsEnabled(false);

		mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
			}
		});

		updateMapReady();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Listeners are told first, while the map and view still exist, and only then is the
		// MapView destroyed.
		updateMapRemove();
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof IMapViewListener) {
			// Unlike addListener this does not check for duplicates, so an activity that was also
			// added by hand is notified twice.
			mListeners.add((IMapViewListener) context);
		} else
			Log.d(TAG, "Not registering " + context.toString() + " as listener since it does not implements " + IMapViewListener.class.getSimpleName());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListeners.clear();
	}

	//////////////////////////////////////////////
	//              LIFECYCLE LOOP
	//////////////////////////////////////////////

	void updateMapRemove() {
		if (mListeners != null) {
			for (IMapViewListener listener : mListeners) {
				listener.onMapRemove();
			}
		}
	}

	void updateMapReady() {
		if (mListeners != null) {
			for (IMapViewListener listener : mListeners) {
				listener.onMapReady();
			}
		}
	}
}
