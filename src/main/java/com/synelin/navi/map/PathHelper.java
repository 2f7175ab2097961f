/*
 * Draws indoor navigation overlays on a GoogleMap: place outlines, a level's graph (plain vertices
 * as circles, level switchers as icon markers, edges as lines with direction arrows), a
 * highlighted route, and lines from the user to two points. Each draw method keeps the map objects
 * it adds in fields, so the matching clear or remove method can take exactly those objects off the
 * map later. Every object drawn takes the current startZIndex and then increments it, so later
 * objects stack above earlier ones. Graph edges point at vertices by index into the level's vertex
 * list, while route nodes are matched to vertices by name through Res.p. Whether
 * setClickedMarkerLatLng has been given a position changes how highlightFromTo draws its route.
 */
package com.synelin.navi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.synelin.ikv.R;
import com.synelin.navi.engine.IMetricConverter;
import com.synelin.navi.engine.path.model.Node;
import com.synelin.navi.engine.path.model.Vertex;
import com.synelin.navi.model.LatLngModel;
import com.synelin.navi.model.LevelModel;
import com.synelin.navi.model.PlaceModel;
import com.synelin.navi.model.PointModel;
import com.synelin.navi.utils.ResourceUtil;
import com.synelin.navigation.interfaces.IMapLocation;
import com.synelin.proximity.home.HomeActivity;
import com.synelin.proximity.map.MapActivity;
import com.synelin.proximity.map.XOMapNavigationFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PathHelper {
    public static final String TAG = PathHelper.class.getSimpleName();
    public static final int DEFAULT_ICON_HEIGHT = 146;
    public static final int DEFAULT_ICON__WIDTH = 120;
    /**
     * Highlight icons are 37 px taller and 30 px wider than default ones, 183 by 150 against 146
     * by 120.
     */
    public static final int HIGHLIGHT_ICON_HEIGHT = DEFAULT_ICON_HEIGHT + 37;
    public static final int HIGHLIGHT_ICON_WIDTH = DEFAULT_ICON__WIDTH + 30;
    private Context mCtx;
    /**
     * Icons for level-switcher markers, built once by initIcons and reused by
     * drawLevelMarkerIcons.
     */
    BitmapDescriptor istairs, ielevator, ielevator_a;
    /**
     * Circles for ordinary graph vertices and polylines for graph edges, both filled by
     * drawLevelPath and removed by clearPath.
     */
    List<Circle> pathNodes;
    List<Polyline> pathEdges;
    /**
     * Level-switcher markers from drawLevelPath or drawLevelMarkerIcons; it starts as an empty
     * list, so the clear methods can run before anything is drawn.
     */
    private List<Marker> pathMarkers = new ArrayList<>();
    private List<Marker> pathArrows;
    private GoogleMap mMap;
    private LatLng userStartLatLng = null;
    /**
     * When this is null, highlightFromTo marks the route's two ends with circles; when it is set,
     * it links the route to the user position and to this point.
     */
    private LatLng clickedMarkerLatLng = null;

    private float mCircleStrokeWidth = 1.5f;
    /**
     * Map circles take their radius in meters, so vertex dots keep their size on the ground rather
     * than on screen.
     */
    private float mCircleRadiusInMeters = 0.5f;
    private float mHighlightPathStrokeWidth = 4.5f;
    private float mPathStrokeWidth = 2.5f;
    private float mLevelStrokeWidth = 2.5f;

    public void setClickedMarkerLatLng(LatLng latLng) {
        this.clickedMarkerLatLng = latLng;
    }

    public void setUserStartLatLng(LatLng latLng) {
        this.userStartLatLng = latLng;
    }

    public PathHelper(Context ctx, GoogleMap map) {
        this.mMap = map;
        this.mCtx = ctx;
    }

    /**
     * Each list's objects are removed from the map, but the lists keep their entries;
     * drawLevelPath replaces the lists before it draws again.
     */
    public void clearPath() {
        if (pathNodes != null && pathNodes.size() > 0) {
            for (Circle c : pathNodes) {
                c.remove();
            }
        }
        if (pathEdges != null && pathEdges.size() > 0) {
            for (Polyline b : pathEdges) {
                b.remove();
            }
        }
        if (pathArrows != null && pathArrows.size() > 0) {
            for (Marker m : pathArrows) {
                m.remove();
            }
        }
        if (pathMarkers != null && pathMarkers.size() > 0) {
            for (Marker m : pathMarkers) {
                m.remove();
            }
        }
    }

    /**
     * Never reset, so every draw call in this class stacks above all earlier ones for the life of
     * the helper.
     */
    private float startZIndex = 10;

    private Polygon _highlight = null;
    private String _highlight_id = null;
    public void _highlightPlace(PlaceModel pm, Boolean isVisible) {
        // Traced cases: a null place removes the current highlight; the place already highlighted
        // changes nothing; a different place removes the old polygon and draws the new one; no
        // current highlight simply draws.
        boolean doRemoveHighlight = (pm != null && _highlight_id != null) && !pm.id.equals(_highlight_id);
        boolean doDrawHighlight = (_highlight_id == null || doRemoveHighlight) && pm != null;
        if (pm == null || doRemoveHighlight) {
            if (_highlight != null) {
                _highlight.remove();
                _highlight = null;
                _highlight_id = null;
            }
        }
        if (pm != null && doDrawHighlight) {
            PolygonOptions options = new PolygonOptions();
            options.strokeWidth(mPathStrokeWidth);
            // Zero alpha hides the outline, so only the translucent green fill shows.
            options.strokeColor(Colors.getColor(0, 0, 0, 0));
            options.fillColor(Colors.getColor(96, 0, 255, 0));
            // The polygon is still added and tracked when invisible, so a later call with the same
            // place id does not redraw it.
            if(!isVisible){
                options.visible(false);
            }
            float _z = startZIndex;
            startZIndex += 1;
            options.zIndex(_z);
            LatLngModel first = null;
            for (LatLngModel ll : pm.geometry) {
                if (first == null) {
                    first = ll;
                }
                options.add(ll.toLatLng());
            }
            // Repeating the first vertex closes the ring; when the geometry list is empty no point
            // is added.
            if (first != null) {
                options.add(first.toLatLng());
            }
            _highlight = mMap.addPolygon(options);
            _highlight_id = pm.id;
        }
    }

    private String lastPlaceHighlightId = null;
    /**
     * Relies on places having been built by drawPlaces; the previous place goes back to the
     * default faint fill and the new one gets a stronger green fill.
     */
    public void highlightPlace(String placeId) {
        if(lastPlaceHighlightId != null && placeId != null && lastPlaceHighlightId != placeId){
            Polygon p = places.get(lastPlaceHighlightId);
            if(p != null){
                // Same fill drawPlaces gives every place, alpha 32 black.
                p.setFillColor(Colors.getColor(32, 0, 0, 0));
            }
        }
        // An id not drawn on this level is still remembered as the last one, but nothing is
        // colored.
        if(placeId != null && places.containsKey(placeId)){
            Polygon p = places.get(placeId);
            if(p != null){
                p.setFillColor(Colors.getColor(128, 0, 255, 0));
            }
        }
        lastPlaceHighlightId = placeId;
    }

    /**
     * Place id to its outline polygon, kept in drawing order; places2 is not used by the code
     * shown.
     */
    Map<String, Polygon> places;
    Map<String, Polyline> places2;

    public void clearPlaces() {
        boolean hasSaved = places != null && places.size() > 0;
        if (!hasSaved) {
            return;
        }

        Iterator<Map.Entry<String, Polygon>> iter = places.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Polygon> entry = iter.next();
            entry.getValue().remove();
            iter.remove();
        }

        // After this, highlightPlace needs a new drawPlaces call before it can look places up
        // again.
        places = null;
    }

    public void drawPlaces(LevelModel lvl) {
        // A fresh map is made even for a level without places, so lookups find an empty map; call
        // clearPlaces first, or the polygons already drawn stay on the map without being tracked.
        places = new LinkedHashMap<>();

        if (!lvl.hasPlaces()) {
            return;
        }

        for (PlaceModel pm : lvl.places) {
            // Places with no geometry are skipped and get no entry, so highlightPlace ignores
            // their ids.
            if (pm.geometry == null) continue;
            PolygonOptions options = new PolygonOptions();
            options.strokeWidth(mPathStrokeWidth);
            options.strokeColor(Colors.getColor(128, 0, 0, 0));
            options.fillColor(Colors.getColor(32, 0, 0, 0));
            float _z = startZIndex;
            startZIndex += 1;
            options.zIndex(_z);
            LatLngModel first = null;
            for (LatLngModel ll : pm.geometry) {
                if (first == null) {
                    first = ll;
                }
                options.add(ll.toLatLng());
            }
            // The ring is closed by repeating the first point, as in _highlightPlace.
            if (first != null) {
                options.add(first.toLatLng());
            }
            Polygon polyg = mMap.addPolygon(options);
            places.put(pm.id, polyg);
            Log.d(TAG, "++ polygon: " + polyg.toString());
        }
    }

    /**
     * Holds both Circle and Polyline objects of the current route highlight, which is why
     * removeHighlight checks each type.
     */
    private List highlight = new ArrayList();

    public void removeHighlight() {
        if (highlight == null) {
            return;
        }
        for (Object d : highlight) {
            if (d instanceof Circle) {
                ((Circle) d).remove();
            } else if (d instanceof Polyline) {
                ((Polyline) d).remove();
            }
        }
        highlight.clear();
    }

    /**
     * Draws the route from the first node through listNode to the end node; each node must match a
     * vertex of lvl through Res.p for its position to be found.
     */
    public void highlightFromTo(List<Node> listNode, Node to, LevelModel lvl) {
        removeHighlight();
        if (listNode == null) {
            return;
        }
        // The end node is appended to the caller's list, so the segment loop below finishes at it.
        listNode.add(to);
        PointModel from = null, toPoint = null, entrypoint = null, lastPoint = null;
        // With an empty list, from and to are the same node, no segment is drawn and entrypoint
        // stays null.
        Node fromNode = listNode.get(0), toNode = listNode.get(listNode.size() - 1);
        from = Res.p(fromNode, lvl);
        toPoint = Res.p(toNode, lvl);

        // With no clicked marker, the start and end are marked by yellow circles drawn above
        // earlier objects.
        if (clickedMarkerLatLng == null) {
            CircleOptions coptHl = new CircleOptions()
                    .center(from.getLatLng()).radius(mCircleRadiusInMeters)
                    .strokeWidth(mCircleStrokeWidth + 2)
                    .fillColor(Colors.getColor(128, 255, 255, 0));
            coptHl.zIndex(startZIndex);
            startZIndex += 1;

            CircleOptions coptHl2 = new CircleOptions()
                    .center(toPoint.getLatLng()).radius(mCircleRadiusInMeters)
                    .strokeWidth(mCircleStrokeWidth + 2)
                    .fillColor(Colors.getColor(128, 255, 255, 0));
            coptHl2.zIndex(startZIndex);
            startZIndex += 1;

            highlight.add(mMap.addCircle(coptHl));
            highlight.add(mMap.addCircle(coptHl2));
        }

        // Draws one segment per consecutive pair, so n nodes give n - 1 lines, for example 4 nodes
        // give 3 lines.
        for (int i = 0; i < listNode.size() - 1; i++) {
            PointModel start, end;
            Node fst, snd;
            fst = listNode.get(i);
            snd = listNode.get(i + 1);
            start = Res.p(fst, lvl);
            if (i == 0) {
                entrypoint = start;
            }
            end = Res.p(snd, lvl);
            addLine(start.getLatLng(), end.getLatLng());

            lastPoint = end;
        }

        // With a clicked marker the route is also joined to the user and to that marker, found
        // through the navigation fragment.
        if (entrypoint != null && clickedMarkerLatLng != null) {
            FragmentManager fragManager = null;
            if (mCtx instanceof HomeActivity) {
                fragManager = ((HomeActivity) mCtx).getSupportFragmentManager();
            } else if (mCtx instanceof MapActivity) {
                fragManager = ((MapActivity) mCtx).getSupportFragmentManager();
            }
            // The fragment is looked up by its class simple name in the fragment manager of
            // whichever known activity mCtx is.
            if (fragManager != null && fragManager.findFragmentByTag(XOMapNavigationFragment.class.getSimpleName()) != null &&
                    fragManager.findFragmentByTag(XOMapNavigationFragment.class.getSimpleName()) instanceof XOMapNavigationFragment) {

                XOMapNavigationFragment mf = (XOMapNavigationFragment)
                        fragManager.findFragmentByTag(XOMapNavigationFragment.class.getSimpleName());

                // The extra lines are drawn only when the selected object is on the current level
                // and a user position exists.
                if (mf.getNavigationHelper().getSelectedObjectLevelID().equals(
                        mf.getNavigationHelper().getCurrentLevelId()) && mf.getNavigationHelper().getUserPosition() != null) {
                    IMapLocation selfLocation = mf.getNavigationHelper().getUserPosition();
                    LatLng start = new LatLng(selfLocation.getLat(), selfLocation.getLng());
                    // User position to the route's first point, then the route's last point to the
                    // clicked marker.
                    addLine(start, entrypoint.getLatLng());

                    addLine(lastPoint.getLatLng(), clickedMarkerLatLng);
                }
            }
        }
    }

    /**
     * Each segment goes into highlight so removeHighlight can take it off with the circles.
     */
    private void addLine(LatLng start, LatLng end) {
        PolylineOptions bopt = new PolylineOptions()
                .add(start)
                .add(end)
                .color(Colors.getColor(200, 255, 250, 0))
                .width(mHighlightPathStrokeWidth + 1.5f);
        Polyline bond = mMap.addPolyline(bopt);
        highlight.add(bond);
    }

    /**
     * The drawable must be a BitmapDrawable for the cast to work; scaling uses no filtering.
     */
    public static BitmapDescriptor createScaledIconWithSize(Context ctx, int drawableId, int width, int height) {
        BitmapDrawable bmpDrawable = (BitmapDrawable) ctx.getResources().getDrawable(drawableId);
        Bitmap smallMarker = Bitmap.createScaledBitmap(bmpDrawable.getBitmap(), width, height, false);
        return BitmapDescriptorFactory.fromBitmap(smallMarker);
    }

    public static BitmapDescriptor createHighlightIcon(Context ctx, int drawableId) {
        return createScaledIconWithSize(ctx, drawableId, HIGHLIGHT_ICON_WIDTH, HIGHLIGHT_ICON_HEIGHT);
    }

    public static BitmapDescriptor createScaledIcon(Context ctx, int drawableId) {
        return createScaledIconWithSize(ctx, drawableId, DEFAULT_ICON__WIDTH, DEFAULT_ICON_HEIGHT);
    }

    /**
     * Fixed 64 by 64 size, unlike the two icon sizes given by the constants.
     */
    public static Bitmap createScaledIconBitmap(Context ctx, int drawableId) {
        BitmapDrawable bmpDrawable = (BitmapDrawable) ctx.getResources().getDrawable(drawableId);
        return Bitmap.createScaledBitmap(bmpDrawable.getBitmap(), 64, 64, false);
    }

    private void initIcons() {
        // Builds all three icons again if any one is missing.
        if (istairs == null || ielevator == null || ielevator_a == null) {
            istairs = createScaledIcon(mCtx, R.drawable.icons_stairs);
            ielevator = createScaledIcon(mCtx, R.drawable.icon_elevator);
            ielevator_a = createScaledIcon(mCtx, R.drawable.icon_elevator_a);
        }
    }

    public void clearLevelMarkerIcons() {
        if (pathMarkers != null && pathMarkers.size() > 0) {
            for (Marker m : pathMarkers) {
                m.remove();
            }
        }
    }

    /**
     * Clears previous markers first, so repeated calls do not stack icons; a level without a full
     * graph ends with no markers.
     */
    public void drawLevelMarkerIcons(LevelModel lvl) {

        if (pathMarkers != null && pathMarkers.size() > 0) {
            clearLevelMarkerIcons();
        }
        if (lvl.graphs == null || lvl.graphs.edges == null || lvl.graphs.vertexes == null) {
            return;
        }

        initIcons();

        pathMarkers = new ArrayList<>();
        List<PointModel> edges = lvl.graphs.edges, vertexes = lvl.graphs.vertexes;
        for (int i = 0; i < vertexes.size(); i++) {

            PointModel point = vertexes.get(i);
            if (point.isLevelSwitcher()) {
                BitmapDescriptor ico = istairs;
                // Lifts and moving stairs get the elevator icon, other level switchers keep the
                // stairs icon.
                if (point.levelSwitcherType != null
                        && (point.levelSwitcherType == Vertex.LSTYPE_LIFT || point.levelSwitcherType == Vertex.LSTYPE_MOVING_STAIRS)) {
                    ico = ielevator;
                }

                // Reduced-mobility access overrides the type-based choice.
                if (point.accessibility != null && point.accessibility == Vertex.ACCESSIBILITY_REDUCED_MOBITILTY_ONLY) {
                    ico = ielevator_a;
                }

                // Centre anchoring puts the icon's middle on the vertex position.
                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(ico)
                        .position(point.getLatLng())
                        .anchor(0.5f, 0.5f);

                Marker markerLvl = mMap.addMarker(markerOptions);
                markerLvl.setTag(point);
                float _z = startZIndex;
                startZIndex += 1;
                markerLvl.setZIndex(_z);

                pathMarkers.add(markerLvl);
            }
        }
    }

    /**
     * Replaces the whole graph drawing for lvl: the old objects are removed, then vertices are
     * drawn, then edges with their direction arrows.
     */
    public void drawLevelPath(LevelModel lvl) {
        clearPath();
        pathArrows = new ArrayList<>();
        pathMarkers = new ArrayList<>();
        IMetricConverter mc = new SphericalMetricConverter();
        // The lists are already fresh and empty here, so an early return leaves the level with
        // nothing drawn.
        if (lvl.graphs == null || lvl.graphs.edges == null || lvl.graphs.vertexes == null) {
            return;
        }
        List<PointModel> edges = lvl.graphs.edges, vertexes = lvl.graphs.vertexes;

        // Built locally on every call rather than taken from the cached fields.
        BitmapDescriptor istairs = createScaledIcon(mCtx, R.drawable.icons_stairs),
                ielevator = createScaledIcon(mCtx, R.drawable.icon_elevator),
                ielevator_a = createScaledIcon(mCtx, R.drawable.icon_elevator_a);

        pathNodes = new ArrayList<>();
        for (int i = 0; i < vertexes.size(); i++) {

            PointModel point = vertexes.get(i);
            if (point.isLevelSwitcher()) {
                BitmapDescriptor ico = istairs;
                // Only lifts switch to the elevator icon here, so moving stairs keep the stairs
                // icon, unlike drawLevelMarkerIcons.
                if (point.levelSwitcherType != null && point.levelSwitcherType == Vertex.LSTYPE_LIFT) {
                    ico = ielevator;
                }

                if (point.accessibility != null && point.accessibility == Vertex.ACCESSIBILITY_REDUCED_MOBITILTY_ONLY) {
                    ico = ielevator_a;
                }

                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(ico)
                        .position(point.getLatLng())
                        .anchor(0.5f, 0.5f);

                Marker markerLvl = mMap.addMarker(markerOptions);
                markerLvl.setTag(point);
                float _z = startZIndex;
                startZIndex += 1;
                markerLvl.setZIndex(_z);

                pathMarkers.add(markerLvl);
            } else {
                CircleOptions cir = new CircleOptions()
                        .center(point.getLatLng())
                        .strokeWidth(mCircleStrokeWidth)
                        .radius(mCircleRadiusInMeters);
                Circle circ = mMap.addCircle(cir);
                // Clickable and tagged with its point, so a circle click handler can read which
                // vertex was touched.
                circ.setClickable(true);
                circ.setTag(point);
                float _z = startZIndex;
                startZIndex += 1;
                circ.setZIndex(_z);
                pathNodes.add(circ);
            }
        }

        pathEdges = new ArrayList<>();

        // All three stay 0 when multiplied by i, so every edge gets color getColor(128, 0, 0, 0),
        // half-transparent black.
        int red = 0, green = 0, blue = 0;
        BitmapDescriptor ic2 = BitmapDescriptorFactory.fromBitmap(ResourceUtil.getBitmap(mCtx, R.drawable.ic_arrow_back_black_24dp));
        double[] v0 = {0, -1}; //vector(sin, -cos) => (01)-vektor, amely lefelé mutat. Ezen pontosan 0° forgatásra értendő

        for (int i = 0; i < edges.size(); i++) {
            PointModel conn = edges.get(i);
            // An edge entry uses x and y as indices into vertexes, not as coordinates; entries
            // missing either index are skipped.
            if (conn.x == null || conn.y == null) continue;

            int posX = conn.x.intValue(), posY = conn.y.intValue();

            LatLng x = vertexes.get(posX).getLatLng(),
                    y = vertexes.get(posY).getLatLng();

            PolylineOptions opt = new PolylineOptions()
                    .add(x)
                    .add(y)
                    .color(Colors.getColor(128, red * i, green * i, blue * i))
                    .width(mPathStrokeWidth);
            Polyline pline = mMap.addPolyline(opt);
            // The edge entry is the tag, so a click handler gets the vertex indices and direction.
            pline.setTag(conn);
            float _z = startZIndex;
            startZIndex += 1;
            pline.setZIndex(_z);
            pathEdges.add(pline);

            // Direction 1 draws an arrow going from x to y, direction 2 one going from y to x, and
            // any other value draws none.
            int dir = (int) conn.direction;
            LatLng directionMarkerPos;

            switch (dir) {
                case 1:

                    // Both ends are converted into the metric plane first, so the arrow is placed
                    // and turned with the vector between them there.
                    double[] v1 = VektorCalc.vektor(mc.fromLatLng(x), mc.fromLatLng(y)),
                            n0 = VektorCalc.n(v1);

                    float angle = Double.valueOf(VektorCalc.r(v0, v1)).floatValue();
                    // The sign of the vector's first component decides the rotation's sign, since
                    // the value from VektorCalc.r is applied with this sign; a zero component
                    // gives rotation 0.
                    double sg = Math.signum(v1[0]);
                    double pcs = VektorCalc.vektorhossz(v1);

                    // Both components of m0 are half the value VektorCalc.vektorhossz gives for
                    // v1.
                    double[] m0 = {pcs / 2, pcs / 2};
                    double[] s0 = VektorCalc.s(mc.fromLatLng(x), VektorCalc._m(n0, m0));
                    // The arrow position is worked out in the metric plane from x and then
                    // converted back to a LatLng.
                    directionMarkerPos = mc.toLatLng(s0[0], s0[1]);

                    MarkerOptions dirOptions = new MarkerOptions()
                            .title("dir X(" + conn.x + " -> Y(" + conn.y + ")")
                            .icon(ic2)
                            .anchor(0.5f, 0.5f)
                            .rotation(Double.valueOf(sg * angle).floatValue())
                            .position(directionMarkerPos);

                    pathArrows.add(mMap.addMarker(dirOptions));
                    break;
                case 2:

                    // Same steps as case 1 with the ends swapped, starting from y so the arrow is
                    // turned toward x.
                    double[]
                            y0 = mc.fromLatLng(y),
                            v2 = VektorCalc.vektor(y0, mc.fromLatLng(x)),
                            n2 = VektorCalc.n(v2);

                    float angle2 = Double.valueOf(VektorCalc.r(v0, v2)).floatValue();
                    double sg2 = Math.signum(v2[0]);
                    double pcs2 = VektorCalc.vektorhossz(v2);

                    double[] m2 = {pcs2 / 2, pcs2 / 2};

                    double[] s2 = VektorCalc.s(y0, VektorCalc._m(n2, m2));
                    directionMarkerPos = mc.toLatLng(s2[0], s2[1]);

                    MarkerOptions dirOptions2 = new MarkerOptions()
                            .title("dir Y(" + conn.y + " -> X(" + conn.x + ")")
                            .icon(ic2)
                            .anchor(0.5f, 0.5f)
                            .rotation(Double.valueOf(sg2 * angle2).floatValue())
                            .position(directionMarkerPos);

                    pathArrows.add(mMap.addMarker(dirOptions2));
                    break;
            }

            red++;
            green += 2;
            blue += 3;
        }
    }

    /**
     * Lines from the user to a start and an end point, created on the first update and moved on
     * later ones.
     */
    private Polyline nearingPath, nearingPath2;

    public void getMarkerFor(String areaId) {

    }

    /**
     * Nulling the fields makes the next updateNearingPath create new lines.
     */
    public void removeNearingPath() {
        if (nearingPath != null) {
            nearingPath.remove();
            nearingPath = null;
        }
        if (nearingPath2 != null) {
            nearingPath2.remove();
            nearingPath2 = null;
        }
    }

    public static class Res {
        /**
         * Linear search for the first vertex whose id from Vertex.createId on its x and y equals
         * the node's name; returns null when none matches.
         */
        public static PointModel p(Node node, LevelModel lvl) {
            PointModel pr = null;
            String idt = node.getName();
            for (PointModel pm : lvl.graphs.vertexes) {
                String idc = Vertex.createId(pm.x, pm.y);
                if (idt.equals(idc)) {
                    pr = pm;
                    break;
                }
            }
            return pr;
        }
    }

    public void updateNearingPath(PointModel user, PointModel startPoint, PointModel endPoint) {
        // First call creates both yellow lines, user to startPoint and user to endPoint.
        if (nearingPath == null) {
            PolylineOptions opt = new PolylineOptions()
                    .add(user.getLatLng())
                    .add(startPoint.getLatLng())
                    .width(6.0f)
                    .color(Colors.getColor(200, 255, 255, 0));
            PolylineOptions opt2 = new PolylineOptions()
                    .add(user.getLatLng())
                    .add(endPoint.getLatLng())
                    .width(6.0f)
                    .color(Colors.getColor(200, 255, 255, 0));
            nearingPath = mMap.addPolyline(opt);
            nearingPath2 = mMap.addPolyline(opt2);
        } else {
            // Later calls only move the existing lines; one list is refilled for each line.
            List<LatLng> latlngs = new ArrayList<>();
            latlngs.add(user.getLatLng());
            latlngs.add(startPoint.getLatLng());
            nearingPath.setPoints(latlngs);
            latlngs.clear();
            latlngs.add(user.getLatLng());
            latlngs.add(endPoint.getLatLng());
            nearingPath2.setPoints(latlngs);
        }
    }

    static class Colors {
        /**
         * Packs the channels into an ARGB int, each masked to 8 bits; getColor(200, 255, 250, 0)
         * gives 0xC8FFFA00.
         */
        static int getColor(int a, int r, int g, int b) {
            return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
        }
    }
}
