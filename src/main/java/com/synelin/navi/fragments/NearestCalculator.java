/*
 * For a point given as latitude and longitude, finds the edge of a LevelGraph that lies closest to
 * it, along with which of the edge's two vertices is nearer. calculate converts the point with
 * Vertex.fromLatLng and scans every edge, measuring the point-to-segment distance and keeping the
 * minimum. It stores the winner in a Result that getResult returns until the next calculate call.
 */
package com.synelin.navi.fragments;

import com.synelin.navi.engine.path.model.Edge;
import com.synelin.navi.engine.path.model.LevelGraph;
import com.synelin.navi.engine.path.model.Vertex;
import com.synelin.navi.map.VektorCalc;

public class NearestCalculator {
	private LevelGraph lg;
	/**
	 * Holds the outcome of the last calculate call, or null when that call found no edge.
	 */
	private Result result;

	private Edge found;
	private Vertex foundP;

	public static class Result {
		public Edge edge;
		public Vertex nearestPoint;
		public Vertex farthestPoint;
	}

	public NearestCalculator(LevelGraph lg) {
		this.lg = lg;
	}

	public Result getResult() {
		return this.result;
	}

	// -------------------------------------------------------------------------

	private double distance(Vertex a, Vertex b) {
		double[] A = new double[]{a.getX(), a.getY()};
		double[] B = new double[]{b.getX(), b.getY()};
		double[] vektorAB = VektorCalc.vektor(A, B);
		return VektorCalc.vektorhossz(vektorAB);
	}

	// distance of the pinpoint from the segment a-b
	private double distance(Vertex a, Vertex b, Vertex pinpoint) {
		double px = pinpoint.getX();
		double py = pinpoint.getY();
		double ax = a.getX();
		double ay = a.getY();
		double bx = b.getX();
		double by = b.getY();

		double x = px - ax;
		double y = py - ay;
		double dx = bx - ax;
		double dy = by - ay;

		double dot = x * dx + y * dy;

		if (dot < 0) { // APB angle is obtuse, A is the closest point
			return Math.sqrt(x * x + y * y);
		}

		x = px - bx;
		y = py - by;
		dot = -dx * x + -dy * y;

		if (dot < 0) { // AQB angle is obtuse, B is the closest point
			return Math.sqrt(x * x + y * y);
		}

		// For a zero-length segment, both dot products are 0 and this gives 0/0, which is NaN.
		double nom = Math.abs(px * (ay - by) + py * (bx - ax) + (ax * by - bx * ay));
		double denom = Math.sqrt(dx * dx + dy * dy);
		double distance = nom / denom;

		return distance;

	}

	public boolean calculate(double lat, double lng) {
		this.result = null;

		Double minWholeDistance = Double.MAX_VALUE;

		Vertex pinpoint = Vertex.fromLatLng(lat, lng);

		// Edges are looked up by their start and end indexes into the graph's vertex list.
		for (Edge edge : lg.getEdges()) {
			Vertex start = lg.getVertexes().get(edge.startVertexIndex);
			Vertex end = lg.getVertexes().get(edge.endVertexIndex);

			double wholeDistance = distance(start, end, pinpoint);

			// Because of the strict comparison, the first of several equally close edges wins, and
			// a NaN distance never wins.
			if(wholeDistance < minWholeDistance) {
				minWholeDistance = wholeDistance;
				result = new Result();
				result.edge = edge;
				// When both ends are equally distant, the end vertex is taken as the nearest
				// point.
				if(distance(pinpoint, start) < distance(pinpoint, end)) {
					result.nearestPoint = start;
					result.farthestPoint = end;
				}
				else {
					result.nearestPoint = end;
					result.farthestPoint = start;
				}
			}
		}

		// The result is false only when no edge qualified, for example when the graph has no
		// edges.
		if(result == null)
			return false;
		else
			return true;
	}




}
