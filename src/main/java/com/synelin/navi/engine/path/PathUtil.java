/*
 * Builds a fresh routing graph from a level's edges and returns the destination node after a
 * shortest-path run from the start, so the caller reads the route from that node's path and
 * distance. Nodes are keyed by vertex id, and start and end are matched to vertices by position
 * rather than by identity.
 */
package com.synelin.navi.engine.path;

import com.synelin.navi.engine.path.model.Edge;
import com.synelin.navi.engine.path.model.Graph;
import com.synelin.navi.engine.path.model.LevelGraph;
import com.synelin.navi.engine.path.model.Node;
import com.synelin.navi.engine.path.model.Vertex;

import java.util.LinkedHashMap;
import java.util.Map;

public class PathUtil {

    private double calculateDistance(Vertex a, Vertex b) {
        // Straight-line distance in the vertices' X/Y units; for example, (0,0) to (3,4) gives 5.
        return Math.abs(Math.sqrt((a.getX() - b.getX()) * (a.getX() - b.getX()) + (a.getY() - b.getY())*(a.getY() - b.getY())));
    }

    public Node find(LevelGraph gLevel, Vertex start, Vertex end) {
        if (start == null || end == null)
            throw new RuntimeException("a or b is null");
        // Fresh nodes on each call keep distances and paths from an earlier search from leaking
        // in, and insertion order fixes the order in which nodes enter the graph. Only vertices
        // touched by some edge become nodes.
        Map<String, Node> nodesMap = new LinkedHashMap<>();
        Node a = null;
        Node b = null;
        for (Edge line : gLevel.getEdges()) {
            Vertex start1 = gLevel.getVertexes().get(line.startVertexIndex);
            Vertex start2 = gLevel.getVertexes().get(line.endVertexIndex);

            // insert all the initial vertices in the nodesmap if not exist
            if (!nodesMap.containsKey(start1.getId())) {
                nodesMap.put(start1.getId(), new Node(start1.getId()));
            }

            if (!nodesMap.containsKey(start2.getId())) {
                nodesMap.put(start2.getId(), new Node(start2.getId()));
            }
            // calculate the distance between two vertices
            Node node1 = nodesMap.get(start1.getId());
            Node node2 = nodesMap.get(start2.getId());

            double distance = calculateDistance(start1, start2);
            int direction = line.direction;
            // Direction 0 links both ways, 1 links only start to end, 2 links only end to start,
            // and any other value adds no link.
            switch (direction) {
                case 0:
                    node1.addDestination(node2, distance);
                    node2.addDestination(node1, distance);
                    break;

                case 1:
                    node1.addDestination(node2, distance);
                    break;

                case 2:
                    node2.addDestination(node1, distance);
                    break;

                default:
                    break;
            }

            // When several vertices share the start or end position, the one met last while
            // walking the edges is kept.
            if (start.equalsByPosition(start1)) {
                a = node1;
            }

            if (end.equalsByPosition(start1)) {
                b = node1;
            }

            if (start.equalsByPosition(start2)) {
                a = node2;
            }

            if (end.equalsByPosition(start2)) {
                b = node2;
            }
        }
        // add all the nodes in the graph
        Graph g = new Graph();

        for (Map.Entry<String, Node> x : nodesMap.entrySet()) {
            g.addNode(x.getValue());
        }

        Graph graph = Dijkstra.calculateShortestPathFromSource(g, a);
        // return only the wanted one
        for (Node n : graph.getNodes()) {
            if (n.equals(b)) {
                return n;
            }
        }

        return null;

    }

}
