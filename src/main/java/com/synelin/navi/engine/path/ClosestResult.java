/*
 * Bundles the nearest graph vertex, the chosen edge at it, and the snapped point on that edge.
 */
package com.synelin.navi.engine.path;

import com.synelin.navi.engine.path.model.Edge;
import com.synelin.navi.engine.path.model.Vertex;

public class ClosestResult {
	public Vertex vertex;
	public CloserResult snapping;
	public Edge edge;
}
