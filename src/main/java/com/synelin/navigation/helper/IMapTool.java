/*
 * Contract for the map renderer that NavigationHelper drives: it draws and removes a level map, a
 * route and the user marker, filters objects by id, and zooms.
 */
package com.synelin.navigation.helper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.synelin.navigation.interfaces.IMapLocation;

import java.util.List;

public interface IMapTool {
    void drawMap(String levelId);

    void drawRoute(IRoutePlan plan, String levelId);

    void removeRoute();

    void zoomToLocation(LatLng center, int zoom);

    /**
     * NavigationHelper passes null here to clear the highlight.
     */
    void highlightPlace(IMapLocation userPosition);

    GoogleMap getMap();
    
    void setObjectIdFilter(List<String> filter);

    void drawUserMarker(LatLng location);

    void removeUserMarker();

    void removeMap();
}
