/*
 * Pairs an edge id with a cost, ordered by cost ascending.
 */
package com.mirivex.indoor;

class EdgeBucketNode implements Comparable<EdgeBucketNode> {
    public int edgeId;
    public double cost;

    public EdgeBucketNode(int edgeId, double cost) {
        this.edgeId = edgeId;
        this.cost = cost;
    }

    @Override
    public int compareTo(EdgeBucketNode node) {
        if (cost > node.cost) return 1;
        if (cost < node.cost) return -1;
        // Equal costs fall back to edgeId, so distinct edges never compare as equal.
        if (edgeId > node.edgeId) return 1;
        if (edgeId < node.edgeId) return -1;
        return 0;
    }
}
