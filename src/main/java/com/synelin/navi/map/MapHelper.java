/*
 * Draws and tracks the layers of an indoor level on a Google Map: a rotated floor-plan ground
 * overlay over a world-spanning white background, beacon markers, object markers grouped by level
 * id, and the user's marker. drawLevelMapOverlay loads a cached PNG or renders the level file. It
 * then derives a rotation angle by comparing the level's real top-left corner with the top-left
 * corner of an unrotated rectangle around the same center, and stores it in the static `rotation`.
 * Each object marker carries a MarkerData tag. The highlight, lookup and replace methods search
 * for markers by that tag, and they find nothing until drawObjects has filled `objectMarkers`.
 */
package com.synelin.navi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.synelin.ikv.R;
import com.synelin.navi.engine.IMetricConverter;
import com.synelin.navi.geo.Vector;
import com.synelin.navi.model.BeaconModel;
import com.synelin.navi.model.CommonObjectModel;
import com.synelin.navi.model.LevelModel;
import com.synelin.navigation.interfaces.ILiveBeacon;
import com.synelin.navigation.location.BeaconLocationHandler;
import com.synelin.proximity.map.MapActivity;
import com.synelin.proximity.map.XOMapNavigationFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility methods for Google-Map related tasks.
 *
 */
public class MapHelper {

    public static final int OBJECT_MARKER = R.drawable.ic_poi_simple2_big;
    public static final int BEACON_MARKER = R.drawable.ic_poi_simple;
    public static final int USER_MARKER = R.drawable.ic_poi_simple2;

    static final int X = 0;
    static final int Y = 1;
    public static final String TAG = MapHelper.class.getSimpleName();
    static final boolean debugCornerMarkers = false;

    /**
     * Pixel width passed to PdfRenderer.render when no cached PNG of the level map exists yet.
     */
    public static int desiredWidth = 1800 ;
    /**
     * Static, so each drawLevelMapOverlay call overwrites it for every instance. It holds degrees
     * normalised to the range [-180, 180).
     */
    public static double rotation;

    private Context mCtx;

    private GoogleMap mMap;
    private Marker userMarker;
    /**
     * Maps each level id to the markers drawn for it. The LinkedHashMap keeps levels in insertion
     * order, so getMapItems and the search methods visit levels in the order drawObjects first saw
     * them. The field is null until the first drawObjects call.
     */
    private Map<String, List<Marker>> objectMarkers;
    /**
     * Set to null by clearBeaconOverlay and recreated by drawBeaconOverlay.
     */
    private List<Marker> beaconMarkers;
    /**
     * Z-indexes that highlightMarker gives to markers with resource icons, so a highlighted marker
     * draws above its neighbours.
     */
    public static final int zIndexTop = 1000000;
    public static final int zIndexNormal = 100;

    /**
     * Replaced on every drawLevelMapOverlay call, whereas the white background is created once and
     * no method here removes it.
     */
    private GroundOverlay mapOverlay;
    private GroundOverlay whiteBackgroundOverlay;

    /**
     * Zero-based position in the guide list of the last matched object. It is not reset between
     * drawObjects calls.
     */
    private int markerIndex = -1;


    public MapHelper(Context ctx, GoogleMap map) {
        mMap = map;
        mCtx = ctx;
    }

    /**
     * A bounds built from one point has zero size, so the 128-pixel padding and the map's zoom
     * limits decide the final zoom. The camera jumps there without animation.
     */
    public void zoomTo(LatLng loc) {
        LatLngBounds bounds = LatLngBounds.builder().include(loc).build();
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 128));
    }

    public void zoomTo(LatLngBounds bounds) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 128));
    }

    private void addMapCircle(LatLng center, String color) {
        CircleOptions co = new CircleOptions()
                .center(center)
                .strokeWidth(1)
                .radius(1)
                .fillColor(Color.parseColor(color));

        mMap.addCircle(co);
    }

    /**
     * Removes every beacon marker from the map and drops the list. A later drawBeaconOverlay
     * starts with a fresh list.
     */
    public void clearBeaconOverlay() {
        if (beaconMarkers != null) {
            if (beaconMarkers.size() > 0) {
                for (Marker marker : beaconMarkers) {
                    marker.remove();
                }
            }
        }
        beaconMarkers = null;
    }

    public void clearLevelMapOverlay() {
        if (mapOverlay != null) {
            mapOverlay.remove();
        }
        mapOverlay = null;
    }

    /**
     * Decodes a file from the app cache directory with full 8-bit-per-channel colour.
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
     */
    private Bitmap loadBitmap(String name) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(mCtx.getCacheDir() + "/" + name, bitmapOptions);
    }


    /**
     * A level without a map only logs and returns, leaving any previous overlay and the `rotation`
     * value in place.
     */
    public void drawLevelMapOverlay(LevelModel lm) {
        Log.d("lol", "map kirajzolas");
        if (lm.map == null) {
            Log.d("lol", "Level has no map assigned.");
            return;
        }
        Log.d("lol", lm.map);

        Bitmap bm;
        // A PNG named after the map hash is preferred. Otherwise the raw file stored under the
        // bare hash is rendered at desiredWidth pixels.
        if (new File(mCtx.getCacheDir(), lm.getMapHash() + ".png").exists()) {
            bm = loadBitmap(lm.getMapHash() + ".png");
        } else {
            File mapImg = new File(mCtx.getCacheDir(), lm.getMapHash());
            PdfRenderer renderer = PdfRenderer.create(mCtx);
            bm = renderer.render(mapImg, desiredWidth);
        }

        // The ground overlay below receives only the width. The map derives the overlay's height
        // from the bitmap's aspect ratio, so heightMeter is used only to place the unrotated
        // corner.
        float widthMeter = lm.getWidth();
        float heightMeter = lm.getHeight();
        BitmapDescriptor bmDescriptor = BitmapDescriptorFactory.fromBitmap(bm);

        // The center is the middle of the axis-aligned box around the four corners. For a rotated
        // rectangle that point is still the rectangle's center.
        LatLngBounds.Builder llb = new LatLngBounds.Builder();
        llb.include(lm.bottomleft.toLatLng());
        llb.include(lm.bottomright.toLatLng());
        llb.include(lm.topleft.toLatLng());
        llb.include(lm.topright.toLatLng());
        LatLngBounds bounds = llb.build();



        // Center of the level's bounds
        LatLng center = bounds.getCenter();

        Location locCenter = new Location("locCenter");
        locCenter.setLatitude(center.latitude);
        locCenter.setLongitude(center.longitude);

        // Unrotated top-left corner: half the height north and half the width west of the center
        double newBearing = 0;
        double newDistance = heightMeter / 2;
        LatLng pElem = SphericalUtil.computeOffset(center, newDistance, newBearing);
        newBearing = 270;
        newDistance = widthMeter / 2;
        LatLng pElem2 = SphericalUtil.computeOffset(center, newDistance, newBearing);
        LatLng pCenter = new LatLng(pElem.latitude, pElem2.longitude);

        Location locOriginal = new Location("locOriginal");
        locOriginal.setLatitude(pElem.latitude);
        locOriginal.setLongitude(pElem2.longitude);

        Location locRotated = new Location("locRotated");

        LatLng pRotated = lm.topleft.toLatLng();

        locRotated.setLatitude(lm.topleft.lat);
        locRotated.setLongitude(lm.topleft.lng);



        float orig_to_rotated = locOriginal.distanceTo(locRotated);
        float center_to_orig = locCenter.distanceTo(locOriginal);
        float center_to_rotated = locCenter.distanceTo(locRotated);


        // Signed angle at the center between the unrotated and the real top-left corner (from bearings)
        double bearingDiff = locCenter.bearingTo(locOriginal) - locCenter.bearingTo(locRotated);
        // Java's % keeps the sign of a negative operand, so 540 is added before the second modulo
        // to fold any difference into [-180, 180). For example, bearingDiff -30 gives -30+540=510,
        // 510%360=150, 150-180=-30. A bearingDiff of 350 gives 890%360=170, and 170-180=-10.
        rotation = ((bearingDiff % 360) + 540) % 360 - 180;
        Log.d("IZEEER", "Rotation:\n" +
                "original: " + rotation + "\n" +
                "     new: " + rotation);

        Location locA = new Location("topLeft");
        locA.setLatitude(lm.topleft.lat);
        locA.setLongitude(lm.topleft.lng);
        Location locB = new Location("bottomRight");
        locB.setLatitude(bounds.getCenter().latitude);
        locB.setLongitude(bounds.getCenter().longitude);
        // The anchor (0.5, 0.5) pins the image center to the level center, so it rotates in place.
        // GroundOverlay bearing is clockwise degrees, and `rotation` is the original bearing minus
        // the real one, so negating it turns the image toward the real corner. A zIndex of 1 keeps
        // the plan above the white background at 0.
        GroundOverlayOptions go = new GroundOverlayOptions()
                .position(center, widthMeter)
                .anchor(0.5f, 0.5f)
                .bearing(-Double.valueOf(rotation).floatValue())
                .image(bmDescriptor)
                .zIndex(1);

        // The old plan is removed before the white background is ensured and the new plan is
        // added, so only one plan overlay is tracked at a time.
        clearLevelMapOverlay();
        setWhiteOverlay(lm);
        // If adding fails, the error is logged and mapOverlay stays null from the clear above. The
        // success message below is logged either way.
        try {
            mapOverlay = mMap.addGroundOverlay(go);
        } catch (Exception e) {
            Log.e(TAG, "Failed to add ground-overlay", e);
        }
        Log.d(TAG, "Map overlay added.");
    }

    /**
     * Acts only the first time it is called with a non-null level. It applies the raw map style
     * and lays a white image from latitude -80 to 80 and longitude -180 to 179 at z 0, hiding the
     * base map under the floor plans.
     */
    public void setWhiteOverlay(LevelModel lm) {
        if (whiteBackgroundOverlay == null) {
            if (lm != null) {
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                        mCtx, R.raw.gmaps_style));
                BitmapDescriptor whiteD = BitmapDescriptorFactory.fromResource(R.drawable.white_bg);
                LatLngBounds whiteB = new LatLngBounds(new LatLng(-80, -180), new LatLng(80, 179));
                GroundOverlayOptions whiteG = new GroundOverlayOptions()
                        .image(whiteD)
                        .positionFromBounds(whiteB)
                        .transparency(0.0f)
                        .zIndex(0.0f);
                whiteBackgroundOverlay = mMap.addGroundOverlay(whiteG);
            }

        }
    }

    /**
     * A null or empty list returns early and leaves existing beacon markers untouched. Otherwise
     * all markers are cleared. A beacon is redrawn only if it has coordinates and its id equals
     * the id of a beacon currently reported by the handler. With a null handler, nothing is drawn.
     */
    public void drawBeaconOverlay(List<BeaconModel> beaconModels, BeaconLocationHandler ibh) {
        if (beaconModels != null) {
            if (beaconModels.size() != 0) {
                clearBeaconOverlay();
                if (beaconMarkers == null) {
                    beaconMarkers = new ArrayList<>();
                }
                BitmapDescriptor iconBeacon = PathHelper.createScaledIcon(mCtx, R.drawable.ibeacon_logo);
                for (BeaconModel newBm : beaconModels) {
                    if (!newBm.hasLatLng()) {
                        continue;
                    }
                    boolean show = false;
                    if (ibh != null && ibh.getBeacons() != null) {
                        // The scan continues after a match, so the cost is beacons times live
                        // beacons. Duplicate ids still yield one marker.
                        for (ILiveBeacon bc : ibh.toList(ibh.getBeacons().getList())) {
                            if (newBm.id.equals(bc.getId())) {
                                show = true;
                            }
                        }
                    }
                    if (!show) {
                        continue;
                    }
                    // Produces titles such as "B1 (100,7)" from the id, major and minor values.
                    StringBuffer title = new StringBuffer(newBm.id).append(" (").append(newBm.major).append(",")
                            .append(newBm.minor).append(")");
                    MarkerOptions mo = new MarkerOptions()
                            .position(newBm.getLatLng())
                            .title(title.toString())
                            .icon(iconBeacon);
                    // Markers are draggable and tagged with their BeaconModel, so drag handlers
                    // elsewhere can read which beacon moved.
                    Marker m = mMap.addMarker(mo);
                    m.setTag(newBm);
                    m.setDraggable(true);
                    beaconMarkers.add(m);
                }
            }
        }

    }

    /**
     * Removes the markers of every level and also empties the level map itself. Late async icon
     * loads then find no level list and are dropped.
     */
    public void clearObjects() {
        if (objectMarkers == null) {
            return;
        }
        for (Map.Entry<String, List<Marker>> cMItem : objectMarkers.entrySet()) {
            List<Marker> markerList = cMItem.getValue();
            for (Marker m : markerList) {
                m.remove();
            }
        }
        objectMarkers.clear();
    }

    /**
     * The `purple` flag selects the highlight variant of the icon. Otherwise the scaled plain icon
     * is used.
     */
    public BitmapDescriptor getIcon(int iconResId, boolean purple) {
        if (purple) {
            return PathHelper.createHighlightIcon(mCtx, iconResId);
        } else {
            return PathHelper.createScaledIcon(mCtx, iconResId);
        }
    }

    /**
     * A String iconResourceId marks a numbered guide marker. For those, with a MapActivity
     * context, the navigation fragment builds a new marker, and changeMarkerInMap swaps it into
     * the level list and removes the old one. For other markers whose object has no remote icon,
     * only the icon and z-index change in place.
     */
    public void highlightMarker(Marker m, boolean highlight) {
        if (m.getTag() != null && m.getTag() instanceof MarkerData) {
            MarkerData mdata = (MarkerData) m.getTag();
            if (mdata.iconResourceId instanceof String && mCtx instanceof MapActivity) {
                MapActivity mact = (MapActivity) mCtx;
                if (mact.getSupportFragmentManager() != null) {
                    if (mact.getSupportFragmentManager()
                            .findFragmentByTag(XOMapNavigationFragment.class.getSimpleName()) != null) {
                        if (mact.getSupportFragmentManager()
                                .findFragmentByTag(XOMapNavigationFragment.class.getSimpleName()) instanceof XOMapNavigationFragment) {
                            XOMapNavigationFragment xof = (XOMapNavigationFragment) mact.getSupportFragmentManager()
                                    .findFragmentByTag(XOMapNavigationFragment.class.getSimpleName());

                            // The object's map_lat and map_lng are strings. Double.parseDouble
                            // throws NumberFormatException if either is not numeric.
                            MarkerOptions mo = xof.setPurpleMarkerBitmap(new LatLng(
                                            Double.parseDouble(mdata.object.map_lat),
                                            Double.parseDouble(mdata.object.map_lng)),
                                    "" + mdata.iconResourceId,
                                    highlight);
                            Marker ma = mMap.addMarker(mo);
                            ma.setTag(MarkerData.create(mdata.object, "" + mdata.iconResourceId));
                            changeMarkerInMap(mdata.object, ma);
                        }
                    }

                }
            } else {
                if (mdata.object.icon == null) {
                    m.setIcon(getIcon((Integer) mdata.iconResourceId, highlight));
                    if (highlight) {
                        m.setZIndex(zIndexTop);
                    } else {
                        m.setZIndex(zIndexNormal);
                    }

                }
            }

        }

    }

    /**
     * Returns null, not an empty list, when drawObjects has never run. Otherwise it returns all
     * MarkerData-tagged markers, level by level.
     */
    public List<Marker> getMapItems() {
        List<Marker> res = new ArrayList<>();
        if (objectMarkers == null) {
            return null;
        }
        for (Map.Entry<String, List<Marker>> cMItem : objectMarkers.entrySet()) {
            List<Marker> markerList = cMItem.getValue();
            for (Marker m : markerList) {
                if (m.getTag() != null && m.getTag() instanceof MarkerData) {
                    res.add(m);
                }
            }
        }
        return res;
    }

    /**
     * Highlights the first marker per level whose object equals `co`. The break right after
     * highlightMarker matters because that call may remove from and add to this same list through
     * changeMarkerInMap. Continuing the for-each would then throw ConcurrentModificationException.
     */
    public void highlighObject(CommonObjectModel co, boolean highlight) {
        if (objectMarkers == null) {
            return;
        }
        for (Map.Entry<String, List<Marker>> cMItem : objectMarkers.entrySet()) {
            List<Marker> markerList = cMItem.getValue();
            for (Marker m : markerList) {
                if (m.getTag() != null && m.getTag() instanceof MarkerData) {
                    MarkerData mdata = (MarkerData) m.getTag();
                    if (mdata.object != null && mdata.object.equals(co)) {
                        highlightMarker(m, highlight);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The replacement goes to the end of the level list, not to the old marker's position. The
     * break is required because the list was just modified while being iterated.
     */
    public void changeMarkerInMap(CommonObjectModel co, Marker newMarker) {
        if (objectMarkers == null) {
            return;
        }
        for (Map.Entry<String, List<Marker>> cMItem : objectMarkers.entrySet()) {
            List<Marker> markerList = cMItem.getValue();
            for (Marker m : markerList) {
                if (m.getTag() != null && m.getTag() instanceof MarkerData) {
                    MarkerData mdata = (MarkerData) m.getTag();
                    if (mdata.object != null && mdata.object.equals(co)) {
                        List<Marker> markers = objectMarkers.get(cMItem.getKey());
                        markers.remove(m);
                        markers.add(newMarker);
                        m.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * The break only leaves the inner loop, so if several levels hold the id, the match from the
     * last level wins. A null tag or null object id raises an exception that is swallowed, and
     * that marker is skipped.
     */
    public Marker getMarkerForObject(String id) {
        Marker res = null;
        if (objectMarkers == null) {
            return res;
        }
        for (String key : objectMarkers.keySet()) {
            for (Marker m : objectMarkers.get(key)) {
                MarkerData mdata = (MarkerData) m.getTag();
                try {
                    if (mdata.object.id.equals(id)) {
                        res = m;
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }
        return res;
    }

    /**
     * The level's list is created even when `cos` is null or empty, so later async icon callbacks
     * and lookups find it. Despite its name, `allowedLevels` is compared against each object's id.
     */
    public void drawObjects(XOMapNavigationFragment amnf, String levelId, final List<CommonObjectModel> cos, List<String> allowedLevels) {
        if (objectMarkers == null) {
            objectMarkers = new LinkedHashMap<>();
        }
        if (!objectMarkers.containsKey(levelId)) {
            objectMarkers.put(levelId, new ArrayList<Marker>());
        }
        final BitmapDescriptor iconInfo = getIcon(R.drawable.pin_info, false);


        if (cos == null) {
            return;
        } else if (cos.size() == 0) {
            return;
        }
        for (final CommonObjectModel cm : cos) {
            if (allowedLevels != null) {
                if (!allowedLevels.contains(cm.id)) {
                    continue;
                }
            }
            int number = 0;
            // In guide mode the label is the object's one-based position in the guide list, e.g.
            // "3." for index 2. Objects not in the guide are labelled "0." and are not registered
            // with the fragment.
            if (amnf != null && amnf.isGuide()) {

                boolean bs = false;
                for (int i = 0; i < amnf.getGuideItems().size(); i++) {
                    if (("" + amnf.getGuideItems().get(i).id).equals(cm.id)) {
                        number = (i + 1);
                        bs = true;
                        markerIndex = i;
                        break;
                    }
                }

                MarkerOptions mo = amnf.setPurpleMarkerBitmap(
                        cm.getLatLng(),
                        number + ".",
                        false);

                Marker m = mMap.addMarker(mo);
                m.setTag(MarkerData.create(cm, number + "."));
                objectMarkers.get(levelId).add(m);
                if (bs && markerIndex != -1) {
                    amnf.getMarkerDatas().put(markerIndex, (MarkerData) m.getTag());
                }
            } else {
                if (cm.icon != null) {
                    // Loading is asynchronous, so these markers appear only after drawObjects
                    // returns. Code that reads the markers immediately afterward will not see
                    // them. If loading fails, the default info pin is used instead.
                    ImageLoader.getInstance().loadImage(cm.icon, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            loadMarkerIcon(levelId, cm, BitmapDescriptorFactory.fromBitmap(loadedImage));
                            Log.d("lol", "OK");
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            loadMarkerIcon(levelId, cm, iconInfo);
                            Log.d("lol", "FAIL");
                        }
                    });
                } else {
                    // Objects without a remote icon get the info pin, centered on the point, and a
                    // resource-id tag that highlightMarker can later swap.
                    MarkerOptions mo = new MarkerOptions()
                            .title(cm.title)
                            .position(cm.getLatLng())
                            .icon(iconInfo)
                            .anchor(0.5f, 0.5f);
                    Marker m = mMap.addMarker(mo);
                    m.setTag(MarkerData.create(cm, R.drawable.pin_info));
                    objectMarkers.get(levelId).add(m);
                }


            }
        }
    }

    /**
     * Runs from the image-loader callbacks. If clearObjects ran meanwhile, the level list is gone
     * and the result is discarded. The tag records pin_info even for a downloaded icon, but
     * highlightMarker leaves such markers alone because their object has a non-null icon.
     */
    private void loadMarkerIcon(String levelId, CommonObjectModel cm, BitmapDescriptor iconInfo) {
        if (objectMarkers == null || objectMarkers.get(levelId) == null) {
            return;
        }
        MarkerOptions mo = new MarkerOptions()
                .title(cm.title)
                .position(cm.getLatLng())
                .icon(iconInfo)
                .anchor(0.5f, 0.5f);
        Marker m = mMap.addMarker(mo);
        m.setTag(MarkerData.create(cm, R.drawable.pin_info));
        if (objectMarkers.get(levelId) != null) {
            objectMarkers.get(levelId).add(m);
        }
    }


    /**
     * Draws user on map
     */
    public void drawUser(LatLng pos, String message) {
        if (userMarker == null) {
            MarkerOptions mo = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_simple2))
                    .title(message)
                    .anchor(0.5f, 0.5f)
                    .zIndex(500f)
                    .position(pos);
            userMarker = mMap.addMarker(mo);
        } else {
            userMarker.setPosition(pos);
        }
    }


    private double len(double[] a, double[] b) {
        double ax = a[MapHelper.X];
        double bx = b[MapHelper.X];
        double ay = a[MapHelper.Y];
        double by = b[MapHelper.Y];
        return Math.abs(Math.sqrt(Math.pow(bx - ax, 2) + Math.pow(by - ay, 2)));
    }

    private LatLng[] calculateCorners(LatLng[] points) {
        SphericalMetricConverter msc = new SphericalMetricConverter();
        Vector maxVector = Vector.create(new double[]{0, 0});
        Vector minVector = Vector.create(new double[]{Double.MAX_VALUE, Double.MAX_VALUE});
        for (LatLng p : points) {
            Vector v = Vector.create(msc.fromLatLng(p));
            if (v.length() > maxVector.length()) {
                maxVector = v;
            }
            if (v.length() < minVector.length()) {
                minVector = v;
            }
        }
        return new LatLng[]{msc.toLatLng(minVector.x, minVector.y), msc.toLatLng(maxVector.x, maxVector.y)};
    }

    private double calculateRotation(LatLng topLeft, LatLng bottomRight, double ratio) {
        IMetricConverter msc = new SphericalMetricConverter();
        double[] tl = msc.fromLatLng(topLeft);
        double[] br = msc.fromLatLng(bottomRight);

        double[] helper = {tl[0], br[1]};
        double cHypotenuse = len(tl, br);
        double cOpposite = len(br, helper);
        double cAngle = Math.asin(cOpposite / cHypotenuse);

        double rotation = Math.atan(ratio);
        rotation += (cAngle - 2 * rotation);
        return rotation;
    }

    /*
    * Wraps a CommonObjectModel with an icon to be displayed on a map.
    * */
    public static class MarkerData {
        public final CommonObjectModel object;
        public Object iconResourceId;

        public MarkerData(CommonObjectModel object, Object iconResourceId) {
            this.object = object;
            this.iconResourceId = iconResourceId;
        }

        public static MarkerData create(CommonObjectModel obj, Object icon) {
            return new MarkerData(obj, icon);
        }
    }
}
