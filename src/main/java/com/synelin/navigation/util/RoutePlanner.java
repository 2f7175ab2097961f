/*
 * Plans a route from the current location to a target over the current level's graph, and stores
 * it as a map from level id to the Node returned by PathUtil. Setting the endpoints with
 * setFromTo, or changing the accessibility, lift or stairs option, runs calculate, which discards
 * the old plan first. A target on the same level gets a direct path. Otherwise the plan covers
 * only the current level and ends at the nearest level switcher leading one level closer.
 * getClosest turns the planned path into a small LevelGraph used to snap positions onto it.
 */
package com.synelin.navigation.util;

import com.synelin.navi.engine.IDataAccess;
import com.synelin.navi.engine.path.ClosestResult;
import com.synelin.navi.engine.path.PathUtil;
import com.synelin.navi.engine.path.Util;
import com.synelin.navi.engine.path.model.Edge;
import com.synelin.navi.engine.path.model.LevelGraph;
import com.synelin.navi.engine.path.model.Node;
import com.synelin.navi.engine.path.model.Vertex;
import com.synelin.navi.fragments.NearestCalculator;
import com.synelin.navi.map.PathHelper;
import com.synelin.navi.model.LevelModel;
import com.synelin.navi.model.MapInfoModel;
import com.synelin.navi.model.PointModel;
import com.synelin.navigation.controllers.NavigationViewController;
import com.synelin.navigation.helper.IRoutePlan;
import com.synelin.navigation.interfaces.IMapLocation;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.map.XOMapNavigationFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RoutePlanner implements IRoutePlan {

    private final static String TAG = RoutePlanner.class.getSimpleName();

    private NavigationViewController viewController;

    IDataAccess mData;

    /**
     * Together with the next two flags, this filters which switchers getLevelSwitcherVertexes
     * returns. The set* methods replan only when one of these values actually changes.
     */
    boolean isAccessibilityEnabled = false;

    boolean isLiftEnabled = true;

    boolean isStairsEnabled = true;

    /**
     * Keyed by level id. Every branch that builds it stores exactly one entry, under the current
     * location's level id.
     */
    private Map<String, Node> plan;

    IMapLocation currentLocation;
    IMapLocation targetLocation;
    /**
     * Point on currentGraph nearest to currentLocation. It is the start point for same-level
     * searches.
     */
    NearestCalculator.Result startLocation;

    /**
     * Set by calculate and read by the helpers it calls, so those helpers must run after it.
     */
    LevelGraph currentGraph;
    private XOMapNavigationFragment xoMapNavigationFragment;
    private List<Vertex> ss;

    public RoutePlanner(XOMapNavigationFragment xoMapNavigationFragment, NavigationViewController viewController, IDataAccess mData) {
        this.xoMapNavigationFragment = xoMapNavigationFragment;
        this.viewController = viewController;
        this.mData = mData;
    }

    /**
     * Resets the endpoints and the plan, and sets all three switcher options to false, so lifts
     * and stairs stay excluded until they are enabled again. currentGraph and startLocation are
     * left unchanged.
     */
    public RoutePlanner clear() {
        isAccessibilityEnabled = false;
        isLiftEnabled = false;
        isStairsEnabled = false;
        plan = null;
        currentLocation = null;
        targetLocation = null;

        return this;
    }

    private RoutePlanner setLocation(IMapLocation currentLocation) {

        this.currentLocation = currentLocation;
        return this;
    }

    private RoutePlanner setTarget(IMapLocation targetLocation) {

        this.targetLocation = targetLocation;
        return this;
    }

    /**
     * Returns null when NearestCalculator finds no point on currentGraph for the location.
     * calculate treats that as no route.
     */
    private NearestCalculator.Result getNearestPathElement(IMapLocation location) {

        NearestCalculator nearestCalculator = new NearestCalculator(currentGraph);
        if (nearestCalculator.calculate(location.getLat(), location.getLng())) {
            return nearestCalculator.getResult();
        }

        return null;
    }

    @Override
    public LevelModel getLevel(Object pointModelOrID) {
        if (pointModelOrID instanceof String) {
            return mData.getMapInfo().getLevelById((String) pointModelOrID);
        } else if (pointModelOrID instanceof Integer) {
            return mData.getMapInfo().getLevelById(pointModelOrID.toString());
        } else {
            return null;
        }
    }

    /**
     * Returns the switchers on the current level that lie in the given region and whose
     * connectedLevels include the target level's id. That id goes through Integer.parseInt, so it
     * must be numeric. For example, with the current level at index 2 and targetLevelIndex 3, only
     * switchers that reach the level at index 3 are kept.
     */
    private List<Vertex> levelChangerListCalculator(Integer targetLevelIndex, String region) {
        MapInfoModel.AreaLevel currentAreaLevel = mData.getMapInfo().getAreaLevelByLevelId(currentLocation.getLevelId());
        currentAreaLevel.getArea().getLevelIndexFromLevelId(currentLocation.getLevelId());
        LevelModel targetLevel = mData.getMapInfo().getLevelByIndex(targetLevelIndex);
        List<Vertex> allLevelSwitcherVertexes = LevelGraph.getForLevel(getLevel(currentLocation.getLevelId())).getLevelSwitcherVertexes(isAccessibilityEnabled, isLiftEnabled, isStairsEnabled, currentLocation.getLevelId());
        List<Vertex> levelSwitcherVertexes = new ArrayList<>();
        for (Vertex v : allLevelSwitcherVertexes) {

            if (v.getRegion().equals(region) && (v.connectedLevels.contains(Integer.parseInt(targetLevel.id)))) {
                levelSwitcherVertexes.add(v);
            }
        }
        return levelSwitcherVertexes;
    }

    /**
     * Runs PathUtil from the current location's nearest graph point to each switcher and keeps the
     * path with the fewest nodes, skipping empty paths. For example, paths of 5 and 3 nodes select
     * the 3-node one. Returns null if no path qualifies.
     */
    private Node shortestPointCalculator(List<Vertex> levelSwitcherVertexes, IMapLocation currentLocation) {

        PathUtil pathUtil = new PathUtil();

        NearestCalculator.Result nearestPathElement = getNearestPathElement(currentLocation);
        Node retVal = null;
        int minPathLength = Integer.MAX_VALUE;
        for (Vertex switcherVertex : levelSwitcherVertexes) {
            Node node = pathUtil.find(currentGraph, nearestPathElement.nearestPoint, switcherVertex);
            if (node != null && node.getShortestPath().size() != 0 && node.getShortestPath().size() < minPathLength) {
                minPathLength = node.getShortestPath().size();
                retVal = node;
            }
        }

        return retVal;
    }

    /**
     * Handles a target in another region by comparing the current level index with the index of
     * the level configured as the connection for the target's region. If the current level is the
     * target's own level, it plans a direct path. If the connecting level has the same index but
     * is a different level, it uses switchers in the target's region that reach the target's
     * level. Otherwise it heads one level toward the connecting level.
     */
    private RoutePlanner calculateRouteForOtherRegion() {
        MapInfoModel.AreaLevel currentAreaLevel = mData.getMapInfo().getAreaLevelByLevelId(currentLocation.getLevelId());
        int currentLevelIndex = currentAreaLevel.getArea().getLevelIndexFromLevelId(currentLocation.getLevelId());

        String targetConnectLevel = ConfigManager.getInstance().getConfig(AppApplication.app).getLevelConnectForRegion(targetLocation.getRegion());
        int targetConnectLevelIndex = mData.getMapInfo().getAreaLevelByLevelId(targetConnectLevel).getArea().getLevelIndexFromLevelId(targetConnectLevel);
        Integer targetLevelIndex;
        if (targetConnectLevelIndex == currentLevelIndex) {
            if (targetLocation.getLevelId().equals(currentLocation.getLevelId())) {
                calculateRouteFor(targetLocation, true);
                return this;
            } else {
                if (currentLevelIndex == targetConnectLevelIndex) {
                    mData.getMapInfo().getAreaLevelByLevelId(targetLocation.getLevelId());
                    Node minNode = shortestPointCalculator(levelChangerListCalculator(currentAreaLevel.getArea().getLevelIndexFromLevelId(targetLocation.getLevelId()), targetLocation.getRegion()), currentLocation);
                    if (minNode == null) return this;

                    plan = new LinkedHashMap<>();
                    plan.put(this.currentLocation.getLevelId(), minNode);
                    return this;
                } else {
                    if (currentLevelIndex < targetConnectLevelIndex) {
                        targetLevelIndex = currentLevelIndex + 1;
                    } else {
                        targetLevelIndex = currentLevelIndex - 1;
                    }
                    List<Vertex> levelSwitcherVertexes = levelChangerListCalculator(targetLevelIndex, currentLocation.getRegion());
                    if (levelSwitcherVertexes.size() == 0) return null;

                    Node minNode = shortestPointCalculator(levelSwitcherVertexes, currentLocation);

                    plan = new LinkedHashMap<>();
                    plan.put(this.currentLocation.getLevelId(), minNode);
                    return this;
                }
            }

        } else {
            // For example, index 1 with connecting index 3 uses switchers that reach index 2. The
            // plan covers only this first step.
            if (currentLevelIndex < targetConnectLevelIndex) {
                targetLevelIndex = currentLevelIndex + 1;
            } else {
                targetLevelIndex = currentLevelIndex - 1;
            }
            List<Vertex> levelSwitcherVertexes = levelChangerListCalculator(targetLevelIndex, currentLocation.getRegion());
            // With no switcher found, the plan stays null, because calculate already cleared it.
            if (levelSwitcherVertexes.size() == 0) return this;

            Node minNode = shortestPointCalculator(levelSwitcherVertexes, currentLocation);
            if (minNode != null) {
                plan = new LinkedHashMap<>();
                plan.put(this.currentLocation.getLevelId(), minNode);
            }
            return this;
        }
    }

    /**
     * Keeps the target and the switcher options, so a later call can plan again from a new start.
     */
    public void clearAfterNaviStop() {
        plan = null;
        currentLocation = null;
    }

    // calculates new route; clears the plan if the current or target location is missing.
    private RoutePlanner calculate() {
        // Clearing first means every early return below leaves no stale route behind.
        plan = null;
        if (targetLocation == null || currentLocation == null) {
            return this;
        }

        currentGraph = LevelGraph.getForLevel(getLevel(currentLocation.getLevelId()));

        startLocation = getNearestPathElement(currentLocation);

        if (startLocation == null) {
            return this;
        }

        // A region mismatch is checked before any level comparison and takes precedence over it.
        if (!currentLocation.getRegion().equals(targetLocation.getRegion())) {
            return calculateRouteForOtherRegion();
        } else {
            if (currentLocation.getLevelId().equals(targetLocation.getLevelId())) {
                calculateRouteFor(targetLocation, true);
            } else {
                calculateRouteFor(targetLocation, false);
            }
        }

        return this;
    }

    /**
     * On the same level, it searches between the nearest graph points of the start and the target,
     * both on currentGraph. Otherwise it moves one level toward the target's index; for example,
     * current index 4 with target index 1 uses switchers that reach index 3.
     */
    private void calculateRouteFor(IMapLocation location, boolean inSameLevel) {
        if (inSameLevel) {
            NearestCalculator.Result targetPotintOnPath = getNearestPathElement(location);
            if (targetPotintOnPath == null) return;
            PathUtil pathUtil = new PathUtil();
            Node path = pathUtil.find(currentGraph, startLocation.nearestPoint, targetPotintOnPath.nearestPoint);

            if (path != null) {
                plan = new LinkedHashMap<>();
                plan.put(this.currentLocation.getLevelId(), path);
            }
        } else {
            MapInfoModel.AreaLevel currentAreaLevel = mData.getMapInfo().getAreaLevelByLevelId(currentLocation.getLevelId());
            Integer currentLevelIndex = currentAreaLevel.getArea().getLevelIndexFromLevelId(currentLocation.getLevelId());
            MapInfoModel.AreaLevel targetAreaLevel = mData.getMapInfo().getAreaLevelByLevelId(location.getLevelId());
            Integer targetLevelIndex = targetAreaLevel.getArea().getLevelIndexFromLevelId(location.getLevelId());
            List<Vertex> levelSwitcherVertexes;
            if (currentLevelIndex < targetLevelIndex) {
                levelSwitcherVertexes = levelChangerListCalculator(currentLevelIndex + 1, currentLocation.getRegion());
            } else {
                levelSwitcherVertexes = levelChangerListCalculator(currentLevelIndex - 1, currentLocation.getRegion());
            }
            if (levelSwitcherVertexes.size() == 0) return;

            Node minNode = shortestPointCalculator(levelSwitcherVertexes, currentLocation);
            if (minNode != null) {
                plan = new LinkedHashMap<>();
                plan.put(this.currentLocation.getLevelId(), minNode);
            }
        }
    }

    private boolean planRoute() {
        // setLocation and setTarget reapply the stored endpoints. calculate assigns plan itself,
        // and getPlan returns that same field.
        plan = setLocation(this.currentLocation).setTarget(targetLocation).calculate().getPlan();
        return plan != null;
    }

    @Override
    public boolean setAccessibility(boolean accessibility) {
        // Returns whether a plan exists after replanning. If the value is unchanged, it returns
        // false without replanning.
        if (isAccessibilityEnabled != accessibility) {
            isAccessibilityEnabled = accessibility;
            return planRoute();
        }
        return false;
    }

    @Override
    public boolean setLift(boolean lift) {
        if (isLiftEnabled != lift) {
            isLiftEnabled = lift;
            return planRoute();
        }
        return false;
    }

    @Override
    public boolean setStairs(boolean stairs) {

        if (isStairsEnabled != stairs) {
            isStairsEnabled = stairs;
            return planRoute();
        }
        return false;
    }

    @Override
    public boolean setFromTo(IMapLocation from, IMapLocation to) {

        setLocation(from);

        setTarget(to);

        // Returns true whether or not a plan was found, so callers should use hasRoute to check.
        planRoute();
        return true;
    }

    @Override
    public boolean hasRoute() {
        return plan != null && plan.size() > 0;
    }

    @Override
    public ClosestResult getClosest(IMapLocation location) {
        if (!hasRoute()) {
            return null;
        }

        // Only a location on the planned level gets a result. Positions on any other level get
        // null.
        if (plan.containsKey(location.getLevelId())) {
            Node route = plan.get(location.getLevelId());
            LevelModel level = getLevel(location.getLevelId());
            LevelGraph graph = convertRouteToLevelGraph(route.getShortestPath(), route, level);
            return Util.getClosest(LatLngFactory.fromLocation(location), graph);
        } else {
            return null;
        }
    }

    @Override
    public Map<String, Node> getPlan() {
        return plan;
    }

    /**
     * Rebuilds a route as a LevelGraph of separate segments. Each consecutive pair of nodes
     * becomes two new vertices joined by one edge; for example, nodes A, B, C give vertices A, B,
     * B, C and edges 0-1 and 2-3. Vertices are not shared between segments.
     */
    public static LevelGraph convertRouteToLevelGraph(List<Node> routeNodes, Node finalRelativeNode, LevelModel level) {
        if (routeNodes == null || routeNodes.size() == 0) {
            return null;
        }

        String levelId = level.id;
        // The final node is appended to the list passed in, not to a copy of it.
        if (finalRelativeNode != null) {
            // add at the end
            routeNodes.add(finalRelativeNode);
        }

        List<Vertex> vertices = new ArrayList<>();
        List<Edge> edges = new ArrayList<>();

        int vId = 0;
        for (int i = 0; i < routeNodes.size() - 1; i++) {
            PointModel a = PathHelper.Res.p(routeNodes.get(i), level);
            PointModel b = PathHelper.Res.p(routeNodes.get(i + 1), level);

            Vertex aV = Vertex.fromPointModel(a);
            Vertex bV = Vertex.fromPointModel(b);

            vertices.add(aV);
            vertices.add(bV);

            edges.add(Edge.create(vId, vId + 1, null));
            vId += 2;
        }

        return new LevelGraph(levelId, edges, vertices);
    }
}
