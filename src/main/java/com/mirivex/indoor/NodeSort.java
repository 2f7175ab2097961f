/*
 * Pairs an index with a node string so that entries sort by node text while each keeps its index.
 */
package com.mirivex.indoor;

class NodeSort implements Comparable<NodeSort> {
    public int index;
    public String node;
    
    public NodeSort(int index, String node) {
        this.index = index;
        this.node = node;
    }

    /**
     * Orders by the node strings' case-sensitive String order only; index plays no part.
     */
    @Override
    public int compareTo(NodeSort another) {
        return (node.compareTo(another.node));
    }
}
