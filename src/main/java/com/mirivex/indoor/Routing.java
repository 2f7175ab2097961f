/*
 * Finds indoor routes over edges, a sorted array of EdgeRoute, and a Graph built from it. The
 * constructor or updateEdges fills, sorts and indexes edges, then builds the graph. computeRoute
 * projects start and finish onto edges, runs findShortestPath, and turns the edge path into a
 * Route with geometry, distance, travel time and instructions. Oriented ids halve to an index into
 * edges, so the array, each element's index and graph have to change together.
 */
package com.mirivex.indoor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

class Routing {
	/**
	 * Sorted, and each element's index equals its position, which the search relies on when it
	 * maps oriented id 7 to edges[3]; index is therefore assigned only after sorting.
	 */
	EdgeRoute[] edges;
	Graph graph;

	
	/**
	 * Bit 30 (1073741824) of a cost; if it is set for any path edge, computeRoute marks the
	 * route's properties as not fulfilled.
	 */
	static final int MASK_PROPERTIES_NOT_FULFILLED = 1 << 30;

	public static final String EXCEPTION_NO_EDGES = "Edge list is empty";

	/**
	 * Rejects a null or empty list with IllegalArgumentException. lift-icon edges are dropped, and
	 * the array is trimmed to the kept count, since sort would fail on the null tail.
	 */
	public Routing(String routingPackageId, ArrayList<Edge> edgesList) throws IllegalArgumentException {

		if (edgesList == null || edgesList.size() == 0)
			throw new IllegalArgumentException(EXCEPTION_NO_EDGES);

		EdgeRoute[] tmpEdges = new EdgeRoute[edgesList.size()];
		int idx = 0;

		for (Edge e : edgesList) {

			if (!e.getType().equals("lift-icon")) {
				tmpEdges[idx] = new EdgeRoute(e);
				idx++;
			}
		}
		edges = Arrays.copyOf(tmpEdges, idx);
		Arrays.sort(edges);
		for (int i = 0; i < edges.length; i++)
			edges[i].index = i;

		buildGraph();
	}

	void buildGraph() {
		graph = new Graph(edges);
	}

	/**
	 * Same rebuild as the constructor, but keeps lift-icon edges and throws a plain Exception on
	 * null or empty input.
	 */
	private void updateEdges(List<Edge> edgesList) throws Exception {
		if (edgesList == null || edgesList.size() == 0)
			throw new Exception(EXCEPTION_NO_EDGES);

		edges = new EdgeRoute[edgesList.size()];

		int idx = 0;

		for (Edge e : edgesList) {
			edges[idx] = new EdgeRoute(e);
			idx++;
		}

		Arrays.sort(edges);
		for (int i = 0; i < edges.length; i++)
			edges[i].index = i;
		buildGraph();
	}

	public Route computeRoute(RoutePoint start, RoutePoint finish, UserProfile userProfile) {
		// Zeroes costFT and costTF on each edge before projecting, so every call starts from the
		// same field values.
		for (EdgeRoute e : edges) {
			e.costFT = 0;
			e.costTF = 0;
		}
		EdgeRoute startRoute = EdgeRoute.projectTo(start, edges, userProfile);
		EdgeRoute finishRoute = EdgeRoute.projectTo(finish, edges, userProfile);
		startRoute.debug();
		finishRoute.debug();

		EdgeRoute[] edgesList = findShortestPath(startRoute, finishRoute, userProfile);
		if (edgesList == null)
			return null; // no route found

		ArrayList<RoutePoint> geometryPoints = new ArrayList<RoutePoint>();
		double totalDistance = 0.0;
		double totalJouleCost=0.0;
		boolean propsFulfilled = true;
		for (int k = 0; k < edgesList.length; k++) {
			System.out.println("Edge " + edgesList[k].id + ", FT : " + edgesList[k].orientation + ", cost : " + edgesList[k].getCost(edgesList[k].orientation, userProfile) * Math.abs(edgesList[k].endPosition - edgesList[k].startPosition) + ", position : " + edgesList[k].startPosition + "-" + edgesList[k].endPosition);
			if (propsFulfilled && (edgesList[k].getCost(edgesList[k].orientation, userProfile) & Routing.MASK_PROPERTIES_NOT_FULFILLED) != 0)
				propsFulfilled = false;
			totalJouleCost +=edgesList[k].getTravelTime(userProfile);
			totalDistance += edgesList[k].realDistance();
			RoutePoint[] points = edgesList[k].getGeometryForRoute();
			for (int j = 0; j < points.length; j++) {
				// Each edge after the first begins at the previous edge's last point, so that
				// point is not added twice.
				if (k > 0 & j == 0) // skip first point (already exist)
					continue;
				geometryPoints.add(points[j]);
			}
		}
		List<Instruction> instructions = Instruction.generateRoadMap(edgesList);
		// Summed travel times are truncated to int, e.g. 12.7 becomes 12.
		return new Route(geometryPoints, instructions, totalDistance, (int) totalJouleCost, propsFulfilled);
	}

	/**
	 * Dijkstra-style search over oriented edges: an even id is travelled from position 0 to 1, an
	 * odd one from 1 to 0. Returns the path from start to finish, or null when the finish edge is
	 * never reached.
	 */
	EdgeRoute[] findShortestPath(EdgeRoute start, EdgeRoute finish, UserProfile userProfile) {

		// On the same edge, unless start is forward and past the finish, one edge is returned with
		// its orientation taken from the positions, e.g. 0.7 to 0.2 gives false.
		if (start.id.equals(finish.id)) {
			if ((start.orientation && start.position <= finish.position)
					|| (!start.orientation)) {
				EdgeRoute[] edge = new EdgeRoute[]{start};
				edge[0].startPosition = start.position;
				edge[0].endPosition = finish.position;
				if (edge[0].startPosition > edge[0].endPosition) {
					edge[0].orientation = false;
				} else {
					edge[0].orientation = true;
				}
				return edge;
			}
		}
		// Forward start past the finish: start gets fresh random ids and a copy is appended to
		// edges, which is re-sorted and re-indexed, and the graph is rebuilt, so the search leaves
		// start and loops back. The entry stays in edges afterwards.
		if (start.id.equals(finish.id) && start.orientation
				&& start.position > finish.position) {
			start.id = UUID.randomUUID().toString();
			start.startNode = UUID.randomUUID().toString();

			EdgeRoute finish1 = new EdgeRoute();
			finish1.copy(start);

			edges = Arrays.copyOf(edges, edges.length + 1);
			edges[edges.length - 1] = finish1;
			Arrays.sort(edges);
			for (int i = 0; i < edges.length; i++) {
				edges[i].index = i;
				if (edges[i].id.equals(start.id))
					start.index = i;
				if (edges[i].id.equals(finish.id))
					finish.index = i;
			}
			buildGraph();
		}

		// list holds the best cost and parent for each oriented id; bucketNodeMap finds an id's
		// set entry so it can be replaced.
		HashMap<Integer, EdgeNode> list = new HashMap<Integer, EdgeNode>();
		HashMap<Integer, EdgeBucketNode> bucketNodeMap = new HashMap<Integer, EdgeBucketNode>();

		SortedSet<EdgeBucketNode> bucket = new TreeSet<EdgeBucketNode>();
		// Seeds each start direction with the cost of the part still to travel, e.g. cost 10 at
		// position 0.25 gives 7.5 forward and 2.5 backward. A seed is its own parent, which ends
		// the backtrack.
		if (start.getCost(true, userProfile) > 0) {
			EdgeBucketNode bu1 = new EdgeBucketNode(start.ft(), start.getCost(true, userProfile)* (1 - start.position));
			bucket.add(bu1);
			bucketNodeMap.put(bu1.edgeId, bu1);
			list.put(start.ft(), new EdgeNode(start.ft(), start.ft(), start.getCost(true, userProfile)* (1 - start.position), false));
		}
		if (start.getCost(false, userProfile) > 0) {
			EdgeBucketNode bu2 = new EdgeBucketNode(start.tf(), +start.getCost(false, userProfile) * (start.position));
			bucket.add(bu2);
			bucketNodeMap.put(bu2.edgeId, bu2);
			list.put(start.tf(), new EdgeNode(start.tf(), start.tf(),
					+start.getCost(false, userProfile)
							* (start.position), false));
		}

		EdgeNode foundNode = null;

		while (!bucket.isEmpty()) {
			EdgeBucketNode node = bucket.first();
			System.out.println(node.edgeId + " : " + node.cost
					+ " picked from bucket");

			EdgeNode currentNode = list.get(node.edgeId);

			currentNode.chosen = true;

			// Stops the first time either orientation of the finish edge is taken from the set;
			// that id's parity sets finish's direction.
			if (finish.index == (currentNode.edgeId / 2)
					&& currentNode.chosen == true) {
				foundNode = currentNode;

				if (currentNode.edgeId % 2 == 0){
					finish.startPosition = 0;
					finish.endPosition = 1;
				}
				else{
					finish.startPosition = 1;
					finish.endPosition = 0;
				}
				break;
			}

			int[] nextEdges = graph.getNextEdges(currentNode.edgeId);
			for (int i = 0; i < nextEdges.length; i++) {
				EdgeRoute nextEdge = edges[nextEdges[i] / 2];
				boolean orientation = EdgeRoute.orientation(nextEdges[i]);


				// check if next edge is disabled
				if (nextEdge.getCost(orientation, userProfile) < 0){
					continue;
				}

				EdgeNode edgeNode = list.get(nextEdges[i]);
				if (edgeNode == null) {
					list.put(nextEdge.getOrientedEdgeId(orientation), new EdgeNode(nextEdge.getOrientedEdgeId(orientation), currentNode.edgeId, currentNode.cost + nextEdge.getCost(orientation, userProfile), false));
					EdgeBucketNode buNew = new EdgeBucketNode(nextEdge.getOrientedEdgeId(orientation), currentNode.cost + nextEdge.getCost(orientation, userProfile));
					bucket.add(buNew);
					bucketNodeMap.put(buNew.edgeId, buNew);
				} else {

					if (!edgeNode.chosen)
						if ((currentNode.cost + nextEdge.getCost(orientation, userProfile)) < edgeNode.cost) {
							// update costs
							edgeNode.parentEdgeId = currentNode.edgeId;
							edgeNode.cost = currentNode.cost + nextEdge.getCost(orientation, userProfile);

							// The entry is removed before its cost changes and added back after,
							// since a TreeSet does not reorder an element in place.
							EdgeBucketNode b = bucketNodeMap
									.get(edgeNode.edgeId);
							bucket.remove(b);
							bucketNodeMap.remove(edgeNode.edgeId);
							b.cost = edgeNode.cost;
							bucket.add(b);
							bucketNodeMap.put(b.edgeId, b);
						}
				}
			}

			bucketNodeMap.remove(node.edgeId);
			bucket.remove(node);
		}

		if (foundNode != null) {
			System.out.println("route found !");

			List<EdgeRoute> res = new ArrayList<EdgeRoute>();
			EdgeRoute finish1 = new EdgeRoute();
			finish1.copy(finish);
			finish1.orientation = EdgeRoute.orientation(foundNode.edgeId);
			res.add(finish1);
			// Walks parents back to the seed, copying each edge whole in its travel direction. The
			// finish-first list is reversed below, and only its two ends are then cut to the
			// projected positions.
			while (foundNode.edgeId != foundNode.parentEdgeId) {
				foundNode = list.get(foundNode.parentEdgeId);
				EdgeRoute edgeRes = new EdgeRoute();
				edgeRes.copy(edges[foundNode.edgeId / 2]);
				edgeRes.orientation = EdgeRoute.orientation(foundNode.edgeId);
				if (edgeRes.orientation) {
					edgeRes.startPosition = 0;
					edgeRes.endPosition = 1;
				} else {
					edgeRes.startPosition = 1;
					edgeRes.endPosition = 0;
				}
				res.add(edgeRes);
			}

			EdgeRoute[] edgesRoute = new EdgeRoute[res.size()];

			for (int i = 0, k = edgesRoute.length - 1; k >= 0; k--, i++) {
				edgesRoute[i] = res.get(k);
			}

			edgesRoute[0].startPosition = start.position;
			edgesRoute[edgesRoute.length - 1].endPosition = finish.position;
			return edgesRoute;
		} else {
			System.out.println("route not found ...");
			return null;
		}
	}


	public interface RoutingCallback {
		void onSucceed();

		void onFailure(Exception e);
	}
}
