/*
 * Process-wide singleton that draws one building level onto a Google map as switchable layers:
 * beacons, level map, path network, places, objects and a route. Callers set the context first,
 * then data access and a map view. setMapView builds the MapHelper and PathHelper that all drawing
 * goes through and routes map and marker clicks to the registered listeners. showLevel stores the
 * area and level and redraws every layer on the UI thread. Each layer's on/off flag lives in the
 * layers map.
 */
package com.synelin.navi.engine;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.synelin.navi.engine.model.UserLocation;
import com.synelin.navi.engine.path.model.Node;
import com.synelin.navi.fragments.MapViewFragment;
import com.synelin.navi.map.MapHelper;
import com.synelin.navi.map.PathHelper;
import com.synelin.navi.model.AreaModel;
import com.synelin.navi.model.CommonObjectModel;
import com.synelin.navi.model.LevelModel;
import com.synelin.navi.model.MapInfoModel;
import com.synelin.navi.model.MapModel;
import com.synelin.navi.model.PlaceModel;
import com.synelin.navi.model.PointModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapEngine {
    /**
     * Layer ids serve as the keys of the layers map and are dispatched in updateLayer.
     */
    public static final int LAYER_BEACONS = 1;
    public static final int LAYER_MAP = 2;
    public static final int LAYER_PATH = 3;
    public static final int LAYER_PLACES = 4;
    public static final int LAYER_OBJECTS = 5;
    public static final int LAYER_ROUTE = 6;
    private static final String TAG = MapEngine.class.getSimpleName();

    public static MapEngine getInstance() {
        return _instance;
    }

    /**
     * Seeds the layers map with all six ids set to false, so the containsKey checks elsewhere
     * accept only these ids.
     */
    private MapEngine() {
        int[] ids = {LAYER_BEACONS, LAYER_MAP, LAYER_PATH, LAYER_PLACES, LAYER_OBJECTS, LAYER_ROUTE};
        int idsCount = ids.length;
        for (int i = 0; i < idsCount; i++)
            layers.put(ids[i], false);
    }

    public MapEngine setDataAccess(IDataAccess data) {
        this.mData = data;
        return this;
    }

    public MapEngine setContext(Activity oCtx) {
        mCtx = oCtx;
        return this;
    }

    /**
     * Duplicates are ignored, so a listener registered twice is notified only once.
     */
    public MapEngine addListener(IMapEngineListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
        return this;
    }

    public MapEngine removeListener(IMapEngineListener listener) {
        mListeners.remove(listener);
        return this;
    }

    private void checkContext() {
        if (mCtx == null) throw new IllegalStateException("mCtx must be set.");
    }

    /**
     * Requires setContext first because both helpers are built from the context. Passing null
     * drops both helpers and clears all listeners, so listeners must be added again after a new
     * map view is set.
     */
    public MapEngine setMapView(MapViewFragment mapView) {
        checkContext();
        mMapView = mapView;
        if (mMapView != null) {
            mapHelper = new MapHelper(mCtx, mMapView.getMap());
            pathHelper = new PathHelper(mCtx, mMapView.getMap());
            hookMapEvents();
        } else {
            mapHelper = null;
            pathHelper = null;
            mListeners.clear();
        }
        return this;
    }

    /**
     * Clears the current area and level, then switches off five overlays on the UI thread. The
     * toggles are called directly because updateLayer would return early now that currentLevel is
     * null. The route overlay is left untouched.
     */
    public void removeLevel(AreaModel area, int levelIdx) {
        currentArea = null;
        currentLevel = null;

        mCtx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toggleBeaconOverlay(false);
                toggleMapOverlay(false);
                togglePlaceOverlay(false);
                toggleObjectsOverlay(false);
                togglePathOverlay(false);
            }
        });
    }

    /**
     * The route is cleared before the redraw. The LAYER_ROUTE update therefore finds no route and
     * removes any existing highlight.
     */
    public void showLevel(AreaModel area, int levelIdx) {
        currentArea = area;
        currentLevel = area.levels.get(levelIdx);
        clearRoute();

        mCtx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLayer(LAYER_PLACES);
                updateLayer(LAYER_PATH);
                updateLayer(LAYER_MAP);
                updateLayer(LAYER_BEACONS);
                updateLayer(LAYER_OBJECTS);
                updateLayer(LAYER_ROUTE);
            }
        });
    }

    /**
     * Copies flags only for known layer ids and skips unknown ones. Nothing is redrawn here; the
     * new flags take effect on the next showLevel or setLayerStatus.
     */
    public void initLayerStatuses(Map<Integer, Boolean> layers) {
        Set<Integer> keys = layers.keySet();
        for (Integer layerId : keys) {
            if (this.layers.containsKey(layerId)) {
                boolean current = this.layers.get(layerId);
                boolean inp = layers.get(layerId);
                if (current != inp)
                    this.layers.put(layerId, inp);
            }
        }
    }

    /**
     * Redraws only on a real change. For example, switching LAYER_PATH from false to true stores
     * true and calls updateLayer, which draws the path when a level is current. Setting it to true
     * a second time does nothing.
     */
    public void setLayerStatus(Integer layerId, Boolean status) {
        if (layers.containsKey(layerId) && layers.get(layerId).booleanValue() != status.booleanValue()) {
            layers.put(layerId, status);
            updateLayer(layerId);
        }
    }

    /**
     * Unknown ids report false instead of throwing.
     */
    public boolean getLayerStatus(Integer layerId) {
        if (layers.containsKey(layerId)) {
            return layers.get(layerId);
        }
        return false;
    }

    private void notifyMapClick() {
        if (mListeners != null) {
            for (IMapEngineListener listener : mListeners) {
                listener.onMapClick();
            }
        }
    }

    private void notifyObjectClick(CommonObjectModel obj) {
        if (mListeners != null) {
            for (IMapEngineListener listener : mListeners) {
                listener.onObjectClick(obj);
            }
        }
    }

    /**
     * A marker click is consumed, by returning true, only when the marker's tag is a
     * CommonObjectModel. Returning false lets the map apply its default marker behaviour.
     */
    private void hookMapEvents() {
        mMapView.getMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                notifyMapClick();
            }
        });

        mMapView.getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.getTag() != null) {
                    Object tag = marker.getTag();
                    if (tag instanceof CommonObjectModel) {
                        notifyObjectClick((CommonObjectModel) tag);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setSnapUserToLocation(boolean value) {
        snapUserToNearestLocation = value;
    }

    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static MapEngine _instance = new MapEngine();
    private IDataAccess mData;
    private AreaModel currentArea = null;
    private LevelModel currentLevel = null;
    private MapHelper mapHelper;
    private PathHelper pathHelper;

    private Marker user;
    private Activity mCtx = null;
    private MapViewFragment mMapView;
    /**
     * Insertion-ordered map from layer id to visibility flag, with its keys fixed by the
     * constructor.
     */
    private Map<Integer, Boolean> layers = new LinkedHashMap();
    private List<IMapEngineListener> mListeners = new ArrayList();
    private boolean snapUserToNearestLocation = false;

    /**
     * On the UI thread, draws the user marker and looks up the place that contains the user's
     * position. That place is highlighted when the places layer is on.
     */
    private void drawUser(UserLocation userLocation, LevelModel level) {
        final LevelModel _level = level;

        mCtx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapHelper.drawUser(userLocation.getLatLng(), "You are HERE");
                PlaceModel place = LevelModel.getPlaceForPoint(_level.places, userLocation.getLatLng());
                Log.d(TAG, "place: " + (place != null ? place.id : " - "));
                if (getLayerStatus(LAYER_PLACES) && place != null && place.id != null) {
                    pathHelper.highlightPlace(place.id);
                }
                if (snapUserToNearestLocation) {
                    if (user != null)
                        user.remove();
                } else if (user == null) {
                    pathHelper.removeNearingPath();
                }
            }
        });
    }

    /**
     * Returns at once for a null area level. Otherwise it zooms to that level's bounds and redraws
     * every layer except the route, but the layers still draw from currentLevel.
     */
    private void drawMap(final MapInfoModel.AreaLevel areaLevel) {
        if (areaLevel == null) return;
        final MapInfoModel.AreaLevel _areaLevel = areaLevel;
        mCtx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapHelper.zoomTo(_areaLevel.getLevel().getBounds());

                updateLayer(LAYER_PLACES);
                updateLayer(LAYER_PATH);
                updateLayer(LAYER_MAP);
                updateLayer(LAYER_BEACONS);
                updateLayer(LAYER_OBJECTS);
            }
        });
    }

    /**
     * Does nothing until a level is current. The route layer ignores its flag and always tries to
     * draw, which removes the highlight when no route is stored.
     */
    private void updateLayer(Integer layerId) {
        if (currentLevel == null) return;
        switch (layerId) {
            case LAYER_BEACONS:
                toggleBeaconOverlay(getLayerStatus(layerId));
                break;
            case LAYER_MAP:
                toggleMapOverlay(getLayerStatus(layerId));
                break;
            case LAYER_PATH:
                togglePathOverlay(getLayerStatus(layerId));
                break;
            case LAYER_PLACES:
                togglePlaceOverlay(getLayerStatus(layerId));
                break;
            case LAYER_OBJECTS:
                toggleObjectsOverlay(getLayerStatus(layerId));
                break;
            case LAYER_ROUTE:
                toggleRouteOverlay(true);
                break;
        }
    }

    private Node endNode;
    private List<Node> route;
    private LevelModel level;

    /**
     * Forgets only the route data; toggleRouteOverlay removes any drawn highlight.
     */
    public void clearRoute() {
        route = null;
        endNode = null;
        level = null;
    }

    /**
     * A non-null result first removes the old highlight, which also clears the stored route, then
     * the new route, end node and level are stored and drawn. A null result stores nulls, and the
     * final toggle then just removes the highlight.
     */
    public void updateRoute(List<Node> result, Node endNode, LevelModel level) {
        if (result != null)
            toggleRouteOverlay(false);
        this.route = result;
        this.endNode = endNode;
        this.level = level;

        toggleRouteOverlay(true);

    }

    /**
     * Draws the stored route when asked to and one exists. In any other case it removes the
     * highlight and forgets the route, so hiding the route also discards it.
     */
    private void toggleRouteOverlay(boolean maybe) {
        if (maybe) {
            if (route != null) {
                pathHelper.highlightFromTo(route, endNode, level);
                return;
            }
        }
        // maybe is false or route is null
        pathHelper.removeHighlight();
        clearRoute();
    }

    /**
     * Draws the objects that the map model assigns to each place of the current level. Switching
     * the layer off clears all objects at once.
     */
    private void toggleObjectsOverlay(boolean maybe) {
        if (maybe) {
            MapModel mapModel = mData.getMap();
            for (PlaceModel placeModel : currentLevel.places) {
                List<CommonObjectModel> objs = mapModel.getObjectsByPlace(currentLevel, placeModel);
                mapHelper.drawObjects(null, placeModel.id, objs, null);
            }
        } else {
            mapHelper.clearObjects();
        }
    }

    private void toggleMapOverlay(boolean maybe) {
        if (maybe) {
            mapHelper.drawLevelMapOverlay(currentLevel);
        } else
            mapHelper.clearLevelMapOverlay();
    }

    /**
     * Beacons are fetched from the map info by the current level's id.
     */
    private void toggleBeaconOverlay(boolean maybe) {
        if (maybe) {
            MapInfoModel mapInfo = mData.getMapInfo();
            mapHelper.drawBeaconOverlay(mapInfo.getBeaconsByLevel(currentLevel.id), null);
        } else
            mapHelper.clearBeaconOverlay();
    }

    private void togglePathOverlay(boolean maybe) {
        if (maybe) {
            pathHelper.drawLevelPath(currentLevel);
        } else
            pathHelper.clearPath();
    }

    /**
     * Places are drawn by PathHelper, as are the path network and the route.
     */
    private void togglePlaceOverlay(boolean maybe) {
        if (maybe) {
            pathHelper.drawPlaces(currentLevel);
        } else
            pathHelper.clearPlaces();
    }

    /**
     * Callbacks for map interaction; this class invokes only onMapClick and onObjectClick.
     */
    public interface IMapEngineListener {
        void onMapClick();

        void onObjectClick(CommonObjectModel obj);

        void onPathCircleClick(PointModel point);

        void onTestNearingPosition(LatLng ll);
    }


}
