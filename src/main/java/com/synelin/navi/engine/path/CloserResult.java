/*
 * Holds a point snapped onto an edge, the original position, and the distance between them.
 */
package com.synelin.navi.engine.path;

import com.google.android.gms.maps.model.LatLng;

public class CloserResult {
	public double distance;
	public LatLng closePosition;
	public LatLng originalPosition;
	
}
