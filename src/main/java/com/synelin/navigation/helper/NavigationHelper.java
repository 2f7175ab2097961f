/*
 * Keeps an indoor map view in step with the user's position, a selected object and a route plan,
 * drawing and removing layers through a map tool as the shown level changes. Public calls set the
 * position, selection, level or route options, and each of them leads into switchLevel, updateUser
 * or updateRoute, which check the current level before drawing. Boolean flags record which layers
 * are drawn, so a removal calls the map tool only when that layer is on screen. The shown code
 * sets isLevelChanging to true but never back to false, so a caller must reset it through
 * setLevelChanging.
 */
package com.synelin.navigation.helper;

import android.util.Log;

import com.synelin.navi.engine.path.ClosestResult;
import com.synelin.navi.model.CommonObjectModel;
import com.synelin.navigation.interfaces.IMapLocation;
import com.synelin.navigation.util.LatLngFactory;
import com.synelin.proximity.map.XOMapNavigationFragment;

import java.util.List;

public class NavigationHelper {
    /**
     * Static, so every instance shares them: goToSelectedObject zooms with the object level, and
     * the user-focused methods zoom with the user level.
     */
    public static int _objectZoomLevel = 21;
    public static int _userZoomLevel = 21;

    private List<String> _idFilter;
    private XOMapNavigationFragment fragment;
    private IMapTool mapTool;
    public IRoutePlan routePlan;

    private IMapLocation userPosition;
    private CommonObjectModel selectedObject;
    /**
     * Set only when a non-null object is selected, so clearing the selection keeps the level of
     * the last selected object.
     */
    String selectedObjectLevelID;
    private String currentLevelId;

    private boolean hasUserPositionMarker = false;
    private boolean hasLevelMap = false;
    private boolean hasRoutePath = false;
    private boolean isLevelChanging = false;

    public String getSelectedObjectLevelID() {
        return selectedObjectLevelID;
    }

    public boolean isLevelChanging() {
        return isLevelChanging;
    }

    public void setLevelChanging(boolean levelChanging) {
        isLevelChanging = levelChanging;
    }

    public void setIdFilter(List<String> idFilter) {
        this._idFilter = idFilter;
    }

    public NavigationHelper(XOMapNavigationFragment fragment, IMapTool mapTool, IRoutePlan routePlan) {
        this.fragment = fragment;
        this.mapTool = mapTool;
        this.routePlan = routePlan;
    }

    /**
     * Does nothing until the fragment has a selected area, and redraws only when the level really
     * changes. For example, with current "A" and argument "B", it removes the map and route, sets
     * "B", refreshes the user marker and draws the map; a second call with "B" does nothing. On
     * the first call currentLevelId is null, so there is nothing to remove. The route is not
     * redrawn here.
     */
    private void switchLevel(String levelId, List<String> idFilter) {
        if(fragment.viewController().selectedArea == null)
            return;

        if(currentLevelId == null || !currentLevelId.equals(levelId)) {
            if(currentLevelId != null) {
                removeMap();
                removeRoute();
            }

            // Has to be assigned before updateUser and addMap, because both of them read
            // currentLevelId.
            currentLevelId = levelId;

            updateUser();
            addMap(idFilter);
        }
    }

    private void addMap(List<String> idFilter) {
        if(currentLevelId != null && fragment.viewController().selectedArea != null) {
            // The white overlay is drawn at most once, before the first level map goes over it.
            if(!fragment.isOverlayDrawn()) {
                Log.d("lol", "feher");
                fragment.setWhiteOverlay();
            }
            mapTool.setObjectIdFilter(idFilter);
            mapTool.drawMap(currentLevelId);
            hasLevelMap = true;
        }
    }

    private void removeMap() {
        if(hasLevelMap) {
            mapTool.removeMap();
            hasLevelMap = false;
        }
    }

    private void updateUser() {
        // The marker appears only when the user is on the shown level; in every other case it is
        // removed, including when no position is known.
        if(userPosition != null && userPosition.getLevelId().equals(currentLevelId)) {
            addUser();
        } else {
            removeUser();
        }
    }

    private void addUser() {
        mapTool.drawUserMarker(LatLngFactory.fromLocation(userPosition));
        mapTool.highlightPlace(userPosition);
        hasUserPositionMarker = true;
    }

    private void removeUser() {
        mapTool.removeUserMarker();
        mapTool.highlightPlace(null);
        hasUserPositionMarker = false;
    }

    public void addRoute() {
        if(routePlan.hasRoute()) {
            mapTool.drawRoute(routePlan, currentLevelId);
            hasRoutePath = true;
        }
    }

    public void removeRoute() {
        if(hasRoutePath) {
            mapTool.removeRoute();
            hasRoutePath = false;
        }
    }

    /**
     * Redraws the route for the current level from scratch, then asks the fragment to refresh its
     * route level graph.
     */
    private void updateRoute() {
        removeRoute();
        addRoute();

        fragment.updaterouteLevelGraph(currentLevelId, true);
    }

    private void updateRoutePlan() {
        // The destination is null when nothing is selected. The route is redrawn only when
        // setFromTo returns true.
        if(routePlan.setFromTo(userPosition, selectedObject != null ? LatLngFactory.fromObject(selectedObject) : null))
            updateRoute();
    }

    public void mustSwitchLevelTo(String levelId) {
        if(userPosition == null) return;
        // Blocks a second switch until a caller resets the flag through setLevelChanging(false).
        if(isLevelChanging) return;
        isLevelChanging = true;
        this.switchLevel(levelId, _idFilter);
        this.mapTool.zoomToLocation(LatLngFactory.fromLocation(userPosition), _userZoomLevel);
    }

    public void goToUserPosition() {
        if(this.userPosition == null) return;
        // The flag is checked and set only when a level switch is needed. If a switch is still
        // pending, the method returns without zooming.
        if(!this.userPosition.getLevelId().equals(currentLevelId)) {
            if(isLevelChanging) return;
            isLevelChanging = true;

            switchLevel(this.userPosition.getLevelId(), _idFilter);
        }

        this.mapTool.zoomToLocation(LatLngFactory.fromLocation(userPosition), _userZoomLevel);
    }

    public void justZoomToUser() {
        // Zooms without checking the level or isLevelChanging.
        this.mapTool.zoomToLocation(LatLngFactory.fromLocation(userPosition), NavigationHelper._userZoomLevel);
    }

    public void goToSelectedObject() {
        if(selectedObject == null) return;

        // Unlike the user-focused methods, this switch ignores and leaves isLevelChanging as it
        // is.
        if(this.currentLevelId == null
                || !selectedObject.getLevel().equals(currentLevelId)) {

            this.switchLevel(selectedObject.getLevel(), _idFilter);
        }

        this.mapTool.zoomToLocation(selectedObject.getLatLng(), _objectZoomLevel);
    }

    public void setSelectedObject(CommonObjectModel object) {
        this.selectedObject = object;
        if (this.selectedObject!= null) {
            selectedObjectLevelID = object.getLevel();
            updateRoutePlan();
        }
    }

    public void switchAccessibility(boolean enabled) {
        if(routePlan.setAccessibility(enabled))
            updateRoute();
    }

    public void switchLift(boolean enabled) {
        if(routePlan.setLift(enabled))
            updateRoute();
    }

    public void switchStairs(boolean enabled) {
        if(routePlan.setStairs(enabled))
            updateRoute();
    }

    public ClosestResult getRouteClosestPosition() {
        // Returns null unless a route exists and the user stands on the level being shown.
        if(!routePlan.hasRoute()
                || currentLevelId == null
                || userPosition == null
                || !userPosition.getLevelId().equals(currentLevelId))
            return null;

        return routePlan.getClosest(userPosition);
    }

    public void setUserPosition(IMapLocation position, boolean displayProximity) {
        // Updates only the marker. The route plan keeps its old start point until the selection or
        // a route option changes.
        userPosition = position;

        updateUser();
    }

    public void setCurrentLevelId(String levelId) {
        switchLevel(levelId, _idFilter);
    }

    public IMapLocation getUserPosition() {
        return this.userPosition;
    }

    public CommonObjectModel getSelectedObject() {
        return this.selectedObject;
    }

    public String getCurrentLevelId() {
        return this.currentLevelId;
    }
}
