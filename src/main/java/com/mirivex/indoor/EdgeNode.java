/*
 * Holds one search entry for an edge: its id, the edge it was reached from, an accumulated cost
 * and a chosen flag. Entries sort by edge id, then by cost.
 */
package com.mirivex.indoor;

class EdgeNode implements Comparable<EdgeNode> {

	public double cost;
	public int parentEdgeId;
	public int edgeId;
	public boolean chosen;

	public EdgeNode(int edgeId, int parentEdgeId, double cost, boolean chosen) {
		this.edgeId = edgeId;
		this.cost = cost;
		this.chosen = chosen;
		this.parentEdgeId = parentEdgeId;
	}

	@Override
	public int compareTo(EdgeNode other) {
		if (this.edgeId > other.edgeId)
			return 1;
		else if (this.edgeId < other.edgeId)
			return -1;
		else
			return (this.cost > other.cost ? 1
					: (this.cost < other.cost ? -1 : 0));
	}

}
