package com.mirivex.indoor;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Contains a representation of a Location object projected into a Route
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RouteProjectedPoint extends RoutePoint {

    private static final double EARTH_RADIUS = 6387007.348792d;

    public final double distanceFromStart;
    public final double distanceToShape;
    public final double bearing;

    @Deprecated
    public RouteProjectedPoint(double latitude, double longitude, int floorNumber, String buildingId,
                               double distanceFromStart, double distanceToShape, double bearing) {
      super(latitude, longitude, floorNumber, buildingId);
      this.distanceFromStart = distanceFromStart;
      this.distanceToShape = distanceToShape;
      this.bearing = bearing;
    }

    /**
     * Takes buildingId before floorNumber, unlike the deprecated constructor. The JSON field names
     * differ from the Java names.
     */
    @JsonCreator
    public RouteProjectedPoint(@JsonProperty("latitude") double latitude,
                               @JsonProperty("longitude") double longitude,
                               @JsonProperty("building") String buildingId,
                               @JsonProperty("floorNumber") int floorNumber,
                               @JsonProperty("distanceStart") double distanceFromStart,
                               @JsonProperty("distanceShape") double distanceToShape,
                               @JsonProperty("bearingAngle") double bearing) {
        super(latitude, longitude, buildingId, floorNumber);
        this.distanceFromStart = distanceFromStart;
        this.distanceToShape = distanceToShape;
        this.bearing = bearing;
    }

    /**
     * Find the position on the path that has the lowest distance
     * from the current Location object
     * @param location the location to project
     * @param route    the Route representation for this location
     * @return         a new RouteProjectedPoint set to be the projection of
     *                 the Location representation into the parameter path
     */
    public static RouteProjectedPoint project(LocationResult location, Route route) {
        // Longitude goes to x and latitude to y, the same order in which path points are read.
        Coordinates loc = new Coordinates(location.longitude, location.latitude);

        // Iterate over Route, find the min distance
        RouteProjectedPoint minProjectedPoint = null;
        final ArrayList<RoutePoint> path = route.route;
        double min_distance = Double.MAX_VALUE;
        double distance_from_start = 0.0d;

        // Needs at least two path points. Returns null when no segment lies wholly on the
        // location's floor.
        for (int i = 0; i < path.size() - 1; i++) {
            Coordinates start = new Coordinates(path.get(i).x, path.get(i).y);
            Coordinates end = new Coordinates(path.get(i + 1).x, path.get(i + 1).y);

            // If the point is in a different floor, the projection
            // is not valid
            if(location.floorNumber != path.get(i).floorNumber
            || location.floorNumber != path.get(i+1).floorNumber) {
              // Skipped segments still add their length, so distanceFromStart is measured along
              // the whole route.
              distance_from_start += ProjectionOnSegment.getDistance(start, end);
              continue;
            }

            ProjectionOnSegment pr = new ProjectionOnSegment(loc, start, end);

            // The strict comparison keeps the earliest segment on ties.
            if (pr.distance < min_distance) {
                min_distance = pr.distance;
                // minimum distance is set to the current one.
                // TODO: for the moment this iteration proposes x,y, maybe if the length
                // is enough we should create a new point between x,y.

                //calculate the bearing angle
                double alphaStep1 = getBearingFromAlpha1(Math.atan2(path.get(i+1).y - path.get(i).y,
                                                                    path.get(i+1).x - path.get(i).x));
                // distanceFromStart is the length of all earlier segments plus the position along
                // this one, in meters. distanceToShape is the distance from the location to its
                // projection.
                minProjectedPoint = new RouteProjectedPoint(pr.projectedPoint.x,
                                                            pr.projectedPoint.y,
                                                            path.get(i).floorNumber,
                                                            path.get(i).buildingId,
                                                            distance_from_start + pr.position,
                                                            pr.distance,
                                                            alphaStep1);
            }
            // Added after the comparison, so a segment's own length is not counted in its
            // projection.
            distance_from_start += ProjectionOnSegment.getDistance(start, end);
        }
        return minProjectedPoint;
    }

    private static double getDistanceInMeters(double lon1, double lat1, double lon2, double lat2) {
      double ldx = Math.toRadians(lon1);
      double ldy = Math.toRadians(lat1);
      double lgx = Math.toRadians(lon2);
      double lgy = Math.toRadians(lat2);

      double step1 = Math.cos(ldy) * Math.cos(lgy) * ( Math.cos(ldx) * Math.cos(lgx) + Math.sin(ldx) * Math.sin(lgx) );
      double step2 = Math.sin(ldy) * Math.sin(lgy);

      double distance = EARTH_RADIUS * Math.acos( step1 + step2 );
      return distance;
    }

    //from alpha1 to bearing
    private static double getBearingFromAlpha1(double alpha1) {
        // Turns a math angle, counterclockwise from east, into a compass bearing clockwise from
        // north. 90° gives 0 (north), 0° gives 90 (east) and -90° gives 180 (south). Results run
        // from -90 to just under 270, so headings between north and west come out negative.
        double bearing = Math.toDegrees(alpha1);
        bearing -= 90.0;
        bearing *= -1.0;
        return bearing;
    }
}
