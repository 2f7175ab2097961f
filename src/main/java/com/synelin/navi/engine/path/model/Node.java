package com.synelin.navi.engine.path.model;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A node of the path finding graph, named after the vertex it stands for
 * (see {@link Vertex#createId(Double, Double)}). Dijkstra fills in its distance
 * from the source and the nodes of the shortest path leading to it.
 */
public class Node {

    private String name;

    private List<Node> shortestPath = new LinkedList<>();

    /**
     * Double.MAX_VALUE means the node has not been reached from the source yet.
     */
    private Double distance = Double.MAX_VALUE;

    /**
     * Keys compare by identity, since Node does not override equals. Adding the same destination
     * again replaces its distance.
     */
    private Map<Node, Double> adjacentNodes = new HashMap<>();

    public Node(String name) {
        this.name = name;
    }

    public void addDestination(Node destination, double distance) {
        adjacentNodes.put(destination, distance);
    }

    public String getName() {
        return name;
    }

    public Map<Node, Double> getAdjacentNodes() {
        return adjacentNodes;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public List<Node> getShortestPath() {
        // The live list is returned, not a copy.
        return shortestPath;
    }

    public void setShortestPath(List<Node> shortestPath) {
        this.shortestPath = shortestPath;
    }

    @Override
    public String toString() {
        return name;
    }
}
