/*
 * Projects a location onto a route and flags recomputation when there is no projection or the
 * projected point lies more than 10.0 from the route shape, e.g. 12.5 sets the flag. toJson
 * serializes the result with JSON.mapper and returns null if writing fails.
 */
package com.mirivex.indoor;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RoutingResult implements Jsonify {

	public final boolean isRecomputeRequired;
	public final RouteProjectedPoint projectedPoint;

	private final static double THRESHOLD_DISTANCE = 10.0;

	RoutingResult(@JsonProperty("route") Route route, @JsonProperty("loc") LocationResult loc) {

		this.projectedPoint = route.getProjectedPoint(loc);

		this.isRecomputeRequired = (this.projectedPoint == null || this.projectedPoint.distanceToShape > THRESHOLD_DISTANCE);

		}
		@Override
		public String toJson() {
			try {
				return JSON.mapper.writeValueAsString(this);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
