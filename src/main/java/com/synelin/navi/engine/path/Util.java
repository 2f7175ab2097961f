package com.synelin.navi.engine.path;

import com.google.android.gms.maps.model.LatLng;
import com.synelin.navi.engine.path.model.Edge;
import com.synelin.navi.engine.path.model.LevelGraph;
import com.synelin.navi.engine.path.model.Vertex;
import com.synelin.navi.geo.Vector;
import com.synelin.navi.map.SphericalMetricConverter;
import com.synelin.navi.model.LevelModel;

import java.util.List;

/**
 * Utility function is containing utilities function must work on and can be
 * accessed from multiple places.
 */

public class Util {

    /**
     * Distances are taken in the converter's metric plane. Returns null when graph is null, has no
     * vertices, or its nearest vertex has no edges.
     */
    public static ClosestResult getClosest(LatLng position, LevelGraph graph) {
        if (graph == null)
            return null;

        SphericalMetricConverter converter = new SphericalMetricConverter();
        Vector posVector = Vector.create(converter.fromLatLng(position));

        ClosestResult result = new ClosestResult();

        List<Vertex> totalVertexes = graph.getVertexes();

        // Step 1: get closest vertex
        Vertex pivotVertex = null;
        double shortestDistanceMeters = Double.MAX_VALUE;


        for (Vertex vertex : totalVertexes) {
            Vector vertexPosition = Vector.create(Vector.create(vertex.toXY()), posVector);
            // The comparison is strict, so of equally near vertices the first in the list wins.
            if (vertexPosition.length() < shortestDistanceMeters) {
                shortestDistanceMeters = vertexPosition.length();
                pivotVertex = vertex;
            }
        }

        // Step 2: get closest edge from ALL connected edge to the vertex
        Edge currentEdge = null;
        if (pivotVertex != null) {

            shortestDistanceMeters = Double.MAX_VALUE;
            List<Edge> edges = graph.getEdgesForVertex(pivotVertex);
            for (Edge edge : edges) {

                Vertex start1 = graph.getVertexes().get(edge.startVertexIndex);
                Vertex start2 = graph.getVertexes().get(edge.endVertexIndex);

                Vector location1 = Vector.create(start1.toXY());
                Vector location2 = Vector.create(start2.toXY());

                Vector vectorToEdge;
                // Each edge is scored by the distance from the position to a point one unit along
                // it from the pivot. With the pivot at (0,0), edges to (10,0) and (0,10) and the
                // position at (3,1), the probes (1,0) at about 2.24 and (0,1) at 3 make the first
                // edge win.
                if (pivotVertex.getId().equals(start1.getId())) {
                    Vector avg1 = Vector.create(location1, location2).normalized();
                    avg1 = avg1.add(location1);
                    vectorToEdge = Vector.create(posVector, avg1);

                }else {
                    Vector avg2 = Vector.create(location2, location1).normalized();
                    avg2 = avg2.add(location2);
                    vectorToEdge = Vector.create(posVector, avg2);
                }

                if (vectorToEdge.length() < shortestDistanceMeters) {

                    shortestDistanceMeters = vectorToEdge.length();
                    currentEdge = edge;
                }
            }

            if (currentEdge != null) {
                result.vertex = pivotVertex;
                result.snapping = getCloser(graph, currentEdge, pivotVertex, position);
                result.edge = currentEdge;
                return result;
            }
            return null;
        }
        return null;
    }

    public static ClosestResult getClosest(LatLng latLng, LevelModel levelModel) {
        return getClosest(latLng, levelModel.getLevelGraph());
    }


    /**
     * the locaiton is should be snapped to the line closest to {@code location}.
     * Basically crossing the {@code from} vertex, we calculate the seeking angle
     * between location and the other edge vertice, then we compute the cathet
     * which is seking for intersection between location and edge incoming vector
     * from {@code from} which is the {@code result} in return
     *
     * @param graph The graph
     * @param edge currently closest edge
     * @param vertex possibly the closest vertex
     * @param position the moving user position
     * @return float point place on the edge from the {@code vertex} which is closest
     * to the  user position possibly
     */
    public static CloserResult getCloser(LevelGraph graph, Edge edge, Vertex vertex, LatLng position) {
        SphericalMetricConverter converter = new SphericalMetricConverter();
        Vertex start1 = graph.getVertexes().get(edge.startVertexIndex);
        Vertex start2 = graph.getVertexes().get(edge.endVertexIndex);
        // The edge's other endpoint; if vertex is neither endpoint, start1 is used.
        Vertex end = !start1.getId().equals(vertex.getId()) ? start1 : start2;


        Vector p = Vector.create(converter.fromLatLng(position));
        Vector a = Vector.create(vertex.toXY());
        Vector b = Vector.create(end.toXY());
        Vector ap = Vector.create(a, p);
        Vector bp = Vector.create(b, p);
        Vector ab = Vector.create(a, b);
        double seekingAngle = ap.angleRad(ab);

        double aToPLength = ap.length();
        double bToPLength = bp.length();
        double aToBLength = ab.length();
        // Triangle sides are a_ = |AP|, b_ = |BP| and c_ = |AB|, and m_ is only logged. For sides
        // 3, 4 and 5 it gives 24 / 10 = 2.4.
        double a_ = aToPLength;
        double b_ = bToPLength;
        double c_ = aToBLength;

        // metric distance to edge (triangle height over c, from Heron's formula)
        double m_ = Math.sqrt(a_ + b_ + c_)
                * Math.sqrt(-a_ + b_ + c_)
                * Math.sqrt(a_ - b_ + c_)
                * Math.sqrt(a_ + b_ - c_)
                / (2 * c_);

        // metric location on edge starting from vertex
        double x_ = (ap.x * ab.x + ap.y * ab.y) / aToBLength;
        System.out.println("m: " + m_ + ", x: " + x_ + ", a: " + a_ + ", b: " + b_ + ", c: " + c_);
        if (Double.isNaN(seekingAngle)) {
            System.out.println("there is no angle");
        } else {
            System.out.println("Angle: " + seekingAngle);
        }

        // x_ is the projection of AP onto AB measured from a, and nothing caps it at |AB|. A
        // (0,0), B (10,0) and P (12,3) give x_ = 12 and a snap to (12,0).
        Vector unitV = ab.normalized();
        Vector seekingPoint;
        // An angle over 90 degrees between AP and AB puts P behind a, so the snap stays on a, as
        // it also does when a equals b. A NaN angle fails this test and takes the projection
        // branch.
        if (Math.toDegrees(seekingAngle) > 90 || a.equals(b)) {
            seekingPoint = a;
        } else
            seekingPoint = a.add(new Vector(unitV.x * x_, unitV.y * x_));

        CloserResult result = new CloserResult();
        // Metric distance from the position to the snapped point.
        result.distance = Vector.create(p, seekingPoint).length();
        result.originalPosition = position;
        result.closePosition = converter.toLatLng(seekingPoint.x, seekingPoint.y);

        return result;
    }

    public static CloserResult getCloser(LevelModel levelModel, Edge edge, Vertex vertex, LatLng position) {
        return getCloser(levelModel.getLevelGraph(), edge, vertex, position);
    }
}
