package com.synelin.navi.engine.path.model;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The nodes of a level graph, handed to the path finder.
 */
public class Graph {

    /**
     * Keeps nodes in insertion order. Node does not override equals, so only the same object added
     * twice is dropped.
     */
    private Set<Node> nodes = new LinkedHashSet<>();

    public void addNode(Node node) {
        nodes.add(node);
    }

    public Set<Node> getNodes() {
        return nodes;
    }
}
