/*
 * Builds one navigation graph per level from a LevelModel and caches it by level id in a static
 * map. The constructor stamps the graph id onto every edge and vertex and then sets each edge
 * weight to the planar distance between its endpoints. Query methods filter a level's
 * level-switcher vertices by accessibility and allowed transport, pick the one nearest a location,
 * and collect the edges that touch a vertex.
 */
package com.synelin.navi.engine.path.model;

import com.google.android.gms.maps.model.LatLng;
import com.synelin.navi.geo.Vector;
import com.synelin.navi.model.LevelModel;
import com.synelin.navi.model.PointModel;
import com.synelin.navigation.util.LatLngFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LevelGraph  {

    /**
     * Shared by every caller and keyed by LevelModel.id; the shown code never removes entries.
     * Cached graphs hold the same Edge and Vertex objects, so changes to them are seen by all
     * users.
     */
    private static Map<String, LevelGraph> levelGraphsCache = new LinkedHashMap<>();

    /**
     * Only setLevelID assigns this; the constructor sets id instead.
     */
    String levelID;
    String id;
    List<Edge> edges;
    List<Vertex> vertexes;

    public String getLevelID() {
        return levelID;
    }

    public void setLevelID(String levelID) {
        this.levelID = levelID;
    }

    public String getId() {
        return id;
    }

    public List<Vertex> getVertexes() {
        return vertexes;
    }

    public List<Edge> getEdges() {
        return edges;
    }

    /**
     * Distances are measured in the XY plane, from LatLngFactory.convertToXY for the location and
     * Vertex.getX/getY for the candidates. Returns null when no vertex passes the filter; on a
     * tie, the first vertex in list order wins.
     */
    public Vertex getNearestLevelSwitcherVertexes(LatLng location, boolean isAccessible, boolean liftAllowed, boolean stairAllowed, String levelID) {
        List<Vertex> vertexes = getLevelSwitcherVertexes(isAccessible, liftAllowed, stairAllowed, levelID);

        LatLngFactory.XYLocation sourceXY = LatLngFactory.convertToXY(location);
        Vector source = new Vector(sourceXY.x, sourceXY.y);

        double nearest = Double.MAX_VALUE;
        Vertex nearestVertex = null;
        for (Vertex vertex : vertexes) {
            double x = vertex.getX();
            double y = vertex.getY();

            double distance = source.distance(new Vector(x, y));
            if (distance < nearest) {
                nearest = distance;
                nearestVertex = vertex;
            }
        }

        return nearestVertex;
    }


    /**
     * Keeps level switchers whose levelId equals levelID. For accessible routes the lift and stair
     * flags are ignored: a switcher qualifies if it is a lift or is marked reduced mobility (or
     * reduced-mobility-only). So stairs with ACCESSIBILITY_REDUCED_MOBILITY are included.
     * Otherwise lifts need liftAllowed, stairs and moving stairs need stairAllowed, and
     * reduced-mobility-only switchers are excluded.
     */
    public List<Vertex> getLevelSwitcherVertexes(boolean isAccessible, boolean liftAllowed, boolean stairAllowed, String levelID) {
        List<Vertex> vertexes = new ArrayList<>();
        for (Vertex vertex : this.vertexes) {

            // A null type is skipped before the Integer is unboxed for the comparison below.
            if (vertex.type == null) {
                continue;
            }

            if (vertex.type == Vertex.TYPE_LEVEL_SWITCHER) {
                boolean vertexFound = false;
                if (vertex.levelId.equals(levelID)) {
                    if (isAccessible) {
                        if (vertex.accessibility != null){

                            if (vertex.levelSwitcherType == Vertex.LSTYPE_LIFT ||
                                vertex.accessibility == Vertex.ACCESSIBILITY_REDUCED_MOBILITY ||
                                vertex.accessibility == Vertex.ACCESSIBILITY_REDUCED_MOBITILTY_ONLY) {
                                vertexFound = true;
                            }
                        }
                    }
                    else {
                        if ((vertex.levelSwitcherType == Vertex.LSTYPE_LIFT && liftAllowed) ||
                            (vertex.levelSwitcherType == Vertex.LSTYPE_MOVING_STAIRS && stairAllowed) ||
                            (vertex.levelSwitcherType == Vertex.LSTYPE_STAIRS && stairAllowed)) {

                            vertexFound = true;

                            if (vertex.accessibility != null) {
                                if (vertex.accessibility == Vertex.ACCESSIBILITY_REDUCED_MOBITILTY_ONLY) {
                                    vertexFound = false;
                                }
                            }
                        }
                    }

                    if (vertexFound) {
                        vertexes.add(vertex);
                    }
                }
            }
        }

        return vertexes;
    }

    /**
     * Endpoints are matched by Vertex.getId, a string built from latitude and longitude, so any
     * vertex at the same coordinates matches. Because of the else-if, an edge is added once even
     * when both of its ends match.
     */
    public List<Edge> getEdgesForVertex(Vertex vertex) {
        List<Edge> edges = new ArrayList<>();
        for (Edge edge : getEdges()) {
            Vertex x = vertexes.get(edge.startVertexIndex);
            Vertex y = vertexes.get(edge.endVertexIndex);

            if (x.getId().equals(vertex.getId())) {
                edges.add(edge);
            }
            else if (y.getId().equals(vertex.getId())) {
                edges.add(edge);
            }
        }

        return edges;
    }

    /**
     * Both indexes must be valid positions in vertexes. For example, endpoints projected to (0,0)
     * and (3,4) get weight 5.
     */
    private void calculateEdgeWeights() {
        for (Edge edge : this.edges) {
            int x = edge.startVertexIndex;
            int y = edge.endVertexIndex;

            Vertex v1 = vertexes.get(x);
            Vertex v2 = vertexes.get(y);

            double weight = Math.sqrt((v1.getX() - v2.getX()) * (v1.getX() - v2.getX()) + (v1.getY() - v2.getY()) * (v1.getY() - v2.getY()));
            edge.setWeight(weight);
        }
    }
    public LevelGraph(String id, List<Edge> edges, List<Vertex> vertexes) {

        this.id = id;
        this.edges = edges;
        this.vertexes = vertexes;

        // getForLevel passes LevelModel.id as the id, so every edge and vertex carries its level's
        // id.
        for (Edge edge : this.edges) {
            edge.levelId = this.id;
        }

        for (Vertex vertex : this.vertexes) {
            vertex.levelId = this.id;
        }

        // This must run after both lists are assigned, because it reads them.
        calculateEdgeWeights();

    }

    public static LevelGraph getForLevel(final LevelModel level) {
        // A null level yields null.
        if (level != null && levelGraphsCache != null) {
            if (!levelGraphsCache.containsKey(level.id)) {
                List<Edge> edges = new ArrayList<>();
                List<Vertex> vertexes = new ArrayList<>();

                for(PointModel vertex : level.graphs.vertexes) {
                    vertexes.add(Vertex.fromPointModel(vertex));
                }

                for (PointModel point : level.graphs.edges) {
                    // Edges missing either vertex index are dropped here.
                    if (point.x == null || point.y == null) {
                        continue;
                    }
                    edges.add(Edge.fromPointModel(point));
                }

                // Each graph is built only once per level id; later calls return the cached graph
                // even if the LevelModel has changed since.
                levelGraphsCache.put(level.id, new LevelGraph(level.id, edges, vertexes));
            }

            return levelGraphsCache.get(level.id);
        }

        return null;
    }
}
