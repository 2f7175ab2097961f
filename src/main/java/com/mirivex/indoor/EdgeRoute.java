/*
 * Models one edge of an indoor walking graph: its end nodes, floors, polyline geometry and length,
 * plus a walked span from startPosition to endPosition and an orientation telling which way it is
 * walked. projectTo snaps a point onto the nearest allowed edge and records the fraction of the
 * length where it lands. getCost turns an oriented edge into an integer cost, cached per direction
 * in costFT or costTF. getGeometryForRoute and getTravelTime use the span to cut out the part
 * actually walked. Each edge has two oriented ids, 2*index for from-to and 2*index+1 for to-from,
 * so index must be set before ft, tf or getOrientedEdgeId are used.
 */
package com.mirivex.indoor;

import java.util.Map;

class EdgeRoute implements Comparable<EdgeRoute> {

	/**
	 * Divisor that turns a length into the base cost in getCost; a 30-unit edge walked in full
	 * contributes 10.
	 */
	public static final double WALKINGSPEED = 3.0;

	/**
	 * Codes returned by changeFloor: the sign gives the orientation (positive from-to, negative
	 * to-from) and the magnitude the direction (1 up, 2 down).
	 */
	public static final int GOINGDOWN_TF = -2;
	public static final int GOINGDOWN_FT = 2;
	public static final int GOINGUP_TF = -1;
	public static final int GOINGUP_FT = 1;

	public String id;
	public String startNode, endNode;

	public String type;
	public String buildingId;

	public String startFloorId;
	public int startFloorNumber;
	public String endFloorId;
	public int endFloorNumber;

	/**
	 * Per-direction costs filled lazily by getCost: 0 means not computed yet, -1 means the edge
	 * cannot be walked that way, and 1<<30 is added when a user setting forbids it.
	 */
	public int costTF;
	public int costFT;
	/**
	 * Position of this edge in the caller's edge list; it is the base of the two oriented ids.
	 */
	public int index;

	public Coordinates[] geometry;

	/**
	 * Fraction of the length, from 0 to 1, where projectTo placed a point on this edge.
	 */
	public double position;
	/**
	 * Part of the edge actually walked, as fractions of its length; the constructors set the whole
	 * edge, 0 to 1.
	 */
	public double startPosition, endPosition;

	public double distance;
	Map<String, String> properties;
	public String direction;
	/**
	 * True walks from the first vertex to the last; read by getTravelTime, changeFloor, getAngle
	 * and getGeometryForRoute.
	 */
	public boolean orientation;

	public EdgeRoute() {
	}

	public EdgeRoute(String id, String type, String START_NODE,
			String END_NODE, String BUILDING_ID, String START_FLOOR_ID,
			int START_FLOOR_NUMBER, String END_FLOOR_ID,
			int END_FLOOR_NUMBER, Coordinates[] geometry, double distance,
			Map<String, String> properties, String direction) {
		this.id = id;
		this.type = type;
		this.startNode = START_NODE;
		this.endNode = END_NODE;
		this.buildingId = BUILDING_ID;
		this.startFloorId = START_FLOOR_ID;
		this.startFloorNumber = START_FLOOR_NUMBER;
		this.endFloorId = END_FLOOR_ID;
		this.endFloorNumber = END_FLOOR_NUMBER;
		this.distance = distance;
		this.geometry = geometry;
		this.properties = properties;
		this.position = 0;
		this.costFT = 0;
		this.costTF = 0;
		this.startPosition = 0;
		this.endPosition = 1;
		this.direction = direction;
	}

	public EdgeRoute(String id, String type, String START_NODE,
			String END_NODE, String BUILDING_ID, String START_FLOOR_ID,
			int START_FLOOR_NUMBER, String END_FLOOR_ID,
			int END_FLOOR_NUMBER, Coordinates[] geometry, double distance,
			Map<String, String> properties, String direction, float position) {
		this.id = id;
		this.type = type;
		this.startNode = START_NODE;
		this.endNode = END_NODE;
		this.buildingId = BUILDING_ID;
		this.startFloorId = START_FLOOR_ID;
		this.startFloorNumber = START_FLOOR_NUMBER;
		this.endFloorId = END_FLOOR_ID;
		this.endFloorNumber = END_FLOOR_NUMBER;
		this.distance = distance;
		this.geometry = geometry;
		this.properties = properties;
		this.position = position;
		this.costFT = 0;
		this.costTF = 0;
		this.startPosition = 0;
		this.endPosition = 1;
		this.direction = direction;
	}

	public EdgeRoute(Edge e) {
		this.id = e.getId();
		this.startNode = e.getStartNode();
		this.endNode = e.getEndNode();
		this.startFloorId = e.getStartFloor();
		this.startFloorNumber = e.getStartFloorNumber();
		this.endFloorId = e.getEndFloor();
		this.endFloorNumber = e.getEndFloorNumber();
		this.buildingId = e.getBuilding();
		this.geometry = Coordinates.parseGeometryString(e.getGeometry());
		this.distance = e.getDistance();
		this.properties = e.getProperties();
		this.type = e.getType();
		this.direction = e.getDirection();
		// Starts true for any direction other than "both".
		this.orientation = !direction.equals("both");
		this.position = 0;
		this.costFT = 0;
		this.costTF = 0;
		this.startPosition = 0;
		this.endPosition = 1;
		// The length is rebuilt from the parsed polyline, so the value read from e above is
		// overwritten.
		this.computeDistance();
	}

	/**
	 * Copies every field of r; geometry gets a new array of Coordinates made by the copy
	 * constructor, while the properties map is shared with r.
	 */
	public void copy(EdgeRoute r) {
		this.type = r.type;
		this.buildingId = r.buildingId;
		this.distance = r.distance;
		this.endNode = r.endNode;
		this.startFloorId = r.startFloorId;
		this.startFloorNumber = r.startFloorNumber;
		this.endFloorId = r.endFloorId;
		this.endFloorNumber = r.endFloorNumber;
		this.id = r.id;
		this.position = r.position;
		this.geometry = new Coordinates[r.geometry.length];

		for (int i = 0; i < r.geometry.length; i++)
			this.geometry[i] = new Coordinates(r.geometry[i]);

		this.startNode = r.startNode;
		this.properties = r.properties;
		this.costFT = r.costFT;
		this.costTF = r.costTF;
		this.position = r.position;
		this.startPosition = r.startPosition;
		this.endPosition = r.endPosition;
		this.index = r.index;
		this.direction = r.direction;
		this.orientation = r.orientation;
	}

	/**
	 * Orders by id string only, so two entries with equal ids compare equal whatever their span or
	 * orientation.
	 */
	@Override
	public int compareTo(EdgeRoute other) {
		return id.compareTo(other.id);
	}

	/**
	 * Returns a copy of the edge whose segment lies closest to p, with position set to where p
	 * lands, as a fraction of that edge's length. Only edges on p's floor that the profile allows
	 * are tried. If none qualifies, the result is the bare no-arg object with null id and
	 * geometry.
	 */
	public static EdgeRoute projectTo(RoutePoint p, EdgeRoute[] allEdges,
			UserProfile profile) {

		EdgeRoute res = new EdgeRoute();
		double mindist = Double.MAX_VALUE;
		Coordinates coordinate = new Coordinates(p.x, p.y);

		for (EdgeRoute edge : allEdges) {

			// Only the start floor is compared; the end floor is not checked.
			if (p.floorNumber != edge.startFloorNumber)
				continue;
			
			// Skip edges forbidden by the user's navigation properties

			boolean forbidden = false;

			// An edge is forbidden when the profile has a same-named setting that is true and the
			// edge's value for it does not parse as true; properties with no profile setting are
			// ignored.
			for (Map.Entry<String, String> e : edge.properties.entrySet()) {
				Values.Settings.UserValue prop = profile.getNavProp(e.getKey());

				if (prop != null) {
					boolean b1 = (Boolean) prop.value;
					boolean b2 = Boolean.valueOf(e.getValue());
					forbidden = forbidden || (b1 && !b2);
				}
			}

			if (forbidden)
				continue;

			double totalDist = 0;

			// totalDist holds the length before segment i, so the position is measured from the
			// first vertex. Example: with segments of length 4 and 6 and c.position 2 on the
			// second, position is (4+2)/10 = 0.4.
			for (int i = 0; i < edge.geometry.length - 1; i++) {
				ProjectionOnSegment c = new ProjectionOnSegment(coordinate,
						edge.geometry[i], edge.geometry[i + 1]);

				// Strict comparison keeps the first segment found on ties; each closer segment
				// re-copies its whole edge into res.
				if (c.distance < mindist) {
					mindist = c.distance;
					res.copy(edge);
					// A zero-length edge is divided by 1e-7 instead, avoiding division by zero.
					res.position = (totalDist + c.position)
							/ (edge.distance == 0 ? 0.0000001 : edge.distance);
				}

				totalDist += ProjectionOnSegment.getDistance(edge.geometry[i],
						edge.geometry[i + 1]);
			}

		}

		return res;

	}

	public void debug() {
		System.out.println("Edge " + id + " at "
				+ (int) (100 * position) + "%");
	}

	/**
	 * Returns the cost from-to when orientation is true and to-from otherwise, computed once and
	 * then cached. Later calls return the cached value even with another profile, and a computed
	 * cost of 0 is recomputed on each call.
	 */
	public int getCost(boolean orientation, UserProfile profile) {
		if (orientation) {

			if (costFT == 0) {
				// From-to is blocked only on "tofrom" edges, which get -1.
				if (!direction.equals("tofrom")) {
					// A forbidden edge gets a very high base cost

					boolean forbidden = false;

					for (Map.Entry<String, String> e : properties.entrySet()) {
						Values.Settings.UserValue prop = profile.getNavProp(e
								.getKey());

						if (prop == null) 
							continue;
						
						boolean b1 = (Boolean) prop.value;
						boolean b2 = Boolean.valueOf(e.getValue());
						
						
						// The loop stops at the first forbidden property and adds a 1<<30 penalty
						// rather than dropping the edge, so it stays usable but costs far more
						// than any normal edge.
						forbidden = b1 && !b2;

						if (forbidden) {
							costFT = 1 << 30;
							break;
						}
					}

					// Walking part: length over WALKINGSPEED times the span fraction, truncated to
					// int. Example: length 30 with span 0 to 1 gives 10.
					costFT += (int) ((this.distance / WALKINGSPEED) * Math
							.abs(this.endPosition - this.startPosition));

					// Connectors add a fixed and a per-floor charge: lift 10 plus 3 per floor,
					// stairs 1 plus 10 per floor, escalator 8 per floor. Example: stairs over two
					// floors add 1 + 20 = 21; other types add nothing.
					switch (type) {

					case "lift-connecting":
						costFT += 10 + Math.abs(endFloorNumber
								- startFloorNumber) * 3;
						break;
					case "stairs-connecting":
						costFT += 1 + Math.abs(endFloorNumber
								- startFloorNumber) * 10;
						break;
					case "escalator-connecting":
						costFT += Math.abs(endFloorNumber
								- startFloorNumber) * 8;
						break;

					}
				} else {
					costFT = -1;
				}
			}

			return costFT;

		} else {

			if (costTF == 0) {
				// Mirror of the from-to branch: to-from is blocked only on "fromto" edges.
				if (!direction.equals("fromto")) {
					// A forbidden edge gets a very high base cost

					boolean forbidden = false;

					for (Map.Entry<String, String> e : properties.entrySet()) {
						Values.Settings.UserValue prop = profile.getNavProp(e
								.getKey());

						if (prop == null) 
							continue;
						
						boolean b1 = (Boolean) prop.value;
						boolean b2 = Boolean.valueOf(e.getValue());
						
						
						forbidden = b1 && !b2;

						if (forbidden) {
							costTF = 1 << 30;
							break;
						}
					}

					costTF += (int) ((this.distance / WALKINGSPEED) * Math
							.abs(this.endPosition - this.startPosition));

					switch (type) {

					case "lift-connecting":
						costTF += 10 + Math.abs(endFloorNumber
								- startFloorNumber) * 3;
						break;
					case "stairs-connecting":
						costTF += 1 + Math.abs(endFloorNumber
								- startFloorNumber) * 10;
						break;
					case "escalator-connecting":
						costTF += Math.abs(endFloorNumber
								- startFloorNumber) * 8;
						break;

					}
				} else {
					costTF = -1;
				}
			}

			return costTF;

		}
	}

	/**
	 * Sums the straight-line lengths between consecutive vertices; a geometry with fewer than two
	 * points gives 0.
	 */
	public void computeDistance() {
		this.distance = 0;
		for (int k = 0; k < geometry.length - 1; k++) {
			this.distance += ProjectionOnSegment.getDistance(this.geometry[k],
					this.geometry[k + 1]);
		}
	}

	/**
	 * Oriented ids are even for from-to and odd for to-from; index 3 gives 6 and 7.
	 */
	public int ft() {
		return index * 2;
	}

	public int tf() {
		return index * 2 + 1;
	}

	/**
	 * Flips between the two oriented ids of one edge: 6 becomes 7 and 7 becomes 6.
	 */
	public static int reverse(int i) {
		if (i % 2 == 0)
			return i + 1;
		else
			return i - 1;

	}

	public int getOrientedEdgeId(boolean ft) {
		if (ft)
			return index * 2;
		else
			return index * 2 + 1;
	}

	/**
	 * True for an even id, meaning from-to.
	 */
	public static boolean orientation(int id) {
		return id % 2 == 0;
	}

	/**
	 * Builds the polyline of the walked span, in walking order, as points on the start floor.
	 * Segment i covers the length fractions prop1 to prop2. Segments wholly outside the span are
	 * skipped. The segment where the span starts gives the interpolated start point, and later
	 * segments give their first vertex. The segment holding endPosition adds the interpolated end
	 * point and stops the walk.
	 */
	public RoutePoint[] getGeometryForRoute() {

		RoutePoint[] res = new RoutePoint[geometry.length];
		int l = 0;

		if (orientation) {

			double current = 0;

			for (int i = 0; i < geometry.length - 1; i++) {
				double d = ProjectionOnSegment.getDistance(geometry[i],
						geometry[i + 1]);
				// Zero segment and total lengths become 1e-6 to avoid division by zero; the
				// distance field itself is changed.
				d = (d == 0 ? 0.000001 : d);

				distance = (distance == 0 ? 0.000001 : distance);

				double prop1 = (current) / distance;
				current += d;
				double prop2 = (current) / distance;

				if (endPosition < prop1)
					continue;

				if (startPosition > prop2)
					continue;

				// Interpolation moves (fraction - prop1) * distance along the segment. Example:
				// segment (0,0) to (10,0), total length 20, prop1 0, startPosition 0.25 gives x =
				// 0 + 10/10 * 5 = 5.
				if (startPosition < prop1) {

					res[l++] = new RoutePoint(geometry[i].x, geometry[i].y,
							startFloorNumber, buildingId);

				} else {

					// startPosition is on the arc

					res[l++] = new RoutePoint(geometry[i].x
							+ (geometry[i + 1].x - geometry[i].x) / d
							* (startPosition - prop1) * distance, geometry[i].y
							+ (geometry[i + 1].y - geometry[i].y) / d
							* (startPosition - prop1) * distance,
							startFloorNumber, buildingId);
				}
				System.out.println("added point to shape : " + res[l - 1].x + " "
						+ res[l - 1].y + " " + res[l - 1].floorNumber);

				if (endPosition <= prop2) {

					res[l++] = new RoutePoint(geometry[i].x
							+ (geometry[i + 1].x - geometry[i].x) / d
							* (endPosition - prop1) * distance, geometry[i].y
							+ (geometry[i + 1].y - geometry[i].y) / d
							* (endPosition - prop1) * distance, startFloorNumber,
							buildingId);
					System.out.println("added point to shape : " + res[l - 1].x + " "
							+ res[l - 1].y + " " + res[l - 1].floorNumber);

					break;

				}

			}
		} else {
			// To-from walks segments from the last vertex backwards and mirrors positions as 1 -
			// p, so the same window test and interpolation are measured from the end.
			double current = 0;

			for (int i = geometry.length - 1; i > 0; i--) {
				double d = ProjectionOnSegment.getDistance(geometry[i],
						geometry[i - 1]);
				d = (d == 0 ? 0.000001 : d);

				distance = (distance == 0 ? 0.000001 : distance);

				double prop1 = (current) / distance;
				current += d;
				double prop2 = (current) / distance;

				double startPositionReversed = 1 - startPosition;
				double endPositionReversed = 1 - endPosition;

				if (endPositionReversed < prop1)
					continue;

				if (startPositionReversed > prop2)
					continue;

				if (startPositionReversed < prop1) {

					res[l++] = new RoutePoint(geometry[i].x, geometry[i].y,
							startFloorNumber, buildingId);

				} else {

					// startPositionReversed is on the arc

					res[l++] = new RoutePoint(geometry[i].x
							+ (geometry[i - 1].x - geometry[i].x) / d
							* (startPositionReversed - prop1) * distance,
							geometry[i].y + (geometry[i - 1].y - geometry[i].y)
									/ d * (startPositionReversed - prop1)
									* distance, startFloorNumber, buildingId);
				}
				System.out.println("added point to shape : " + res[l - 1].x + " "
						+ res[l - 1].y + " " + res[l - 1].floorNumber);

				if (endPositionReversed <= prop2) {
					res[l++] = new RoutePoint(geometry[i].x
							+ (geometry[i - 1].x - geometry[i].x) / d
							* (endPositionReversed - prop1) * distance,
							geometry[i].y + (geometry[i - 1].y - geometry[i].y)
									/ d * (endPositionReversed - prop1)
									* distance, startFloorNumber, buildingId);
					System.out.println("added point to shape : " + res[l - 1].x + " "
							+ res[l - 1].y + " " + res[l - 1].floorNumber);

					break;
				}
			}

		}

		// res was sized to the vertex count; only the l filled entries are returned.
		RoutePoint[] ans = new RoutePoint[l];
		for (int i = 0; i < l; i++)
			ans[i] = res[i];

		return ans;
	}

	/**
	 * Length of the walked part; a 30-unit edge with span 0.2 to 0.7 gives 15.
	 */
	public double realDistance() {

		return Math.abs(endPosition - startPosition) * distance;

	}

	/**
	 * Takes the cost for the current orientation, removes the 1<<30 penalty when that bit is set,
	 * and scales by the span fraction. Example: cost 20 with span 0 to 0.5 gives 10.
	 */
	public int getTravelTime(UserProfile profile) {

		int cost = getCost(orientation, profile);
		// Strip the forbidden-edge penalty bit before scaling
		double base = (cost & 0x40000000) != 0 ? cost - (1 << 30) : cost;

		int prop = (int) (base * Math.abs(endPosition - startPosition));

		return prop;
	}

	/**
	 * False when either edge is a lift connector, true otherwise.
	 */
	public boolean hasChoice(EdgeRoute other) {
		return !(type.equals("lift-connecting") || other.type
				.equals("lift-connecting"));
	}

	/**
	 * Returns 0 on one floor; otherwise compares floors in walking order, so walked to-from, an
	 * edge whose start floor is higher leads up.
	 */
	public int changeFloor() {

		if (startFloorNumber == endFloorNumber)
			return 0;

		if (orientation) {
			if (startFloorNumber > endFloorNumber)
				return GOINGDOWN_FT;
			else
				return GOINGUP_FT;
		} else {
			if (startFloorNumber > endFloorNumber)
				return GOINGUP_TF;
			else
				return GOINGDOWN_TF;
		}
	}

	/**
	 * Signed turn in degrees from this edge's last segment, as walked, into r's first segment, as
	 * walked. acos gives 0 to 180, the factor converts radians, and the cross-product sign makes
	 * left turns positive in a y-up frame. Both edges need at least two vertices.
	 */
	public double getAngle(EdgeRoute r) {
		Coordinates u = new Coordinates(), v = new Coordinates();

		if (this.orientation) {
			u.x = this.geometry[geometry.length - 1].x
					- this.geometry[geometry.length - 2].x;
			u.y = this.geometry[geometry.length - 1].y
					- this.geometry[geometry.length - 2].y;
		} else {
			u.x = this.geometry[0].x - this.geometry[1].x;
			u.y = this.geometry[0].y - this.geometry[1].y;
		}

		if (r.orientation) {
			v.x = r.geometry[1].x - r.geometry[0].x;
			v.y = r.geometry[1].y - r.geometry[0].y;
		} else {
			v.x = r.geometry[r.geometry.length - 2].x
					- r.geometry[r.geometry.length - 1].x;
			v.y = r.geometry[r.geometry.length - 2].y
					- r.geometry[r.geometry.length - 1].y;
		}

		double nU = Math.sqrt(u.x * u.x + u.y * u.y);
		double nV = Math.sqrt(v.x * v.x + v.y * v.y);
		double ang = (Math.acos((u.x * v.x + u.y * v.y) / (nU * nV)))
				* 57.2957795;
		double det = u.x * v.y - u.y * v.x;
		if (det < 0)
			ang *= -1;
		return ang;
	}

}
