/*
 * Projects a point onto the segment start–end (x = longitude, y = latitude) and keeps the
 * projected point, its distance from the point, its distance along the segment and the fraction of
 * the segment that covers. The nearer endpoint is the default; the perpendicular foot replaces it
 * only when it lies past start, before end and closer than that endpoint in plane degree terms.
 */
package com.mirivex.indoor;

class ProjectionOnSegment {
    public Coordinates projectedPoint;
    public double distance;
    public double position;
    public double positionPercent;

	public ProjectionOnSegment(Coordinates point, Coordinates start, Coordinates end) {
		Coordinates vAB = new Coordinates(end.x - start.x, end.y - start.y);
		double vAB_mod = Math.sqrt(vAB.x * vAB.x + vAB.y * vAB.y);
		Coordinates vAP = new Coordinates(point.x - start.x, point.y - start.y);

		double segment_distance = getDistance(start, end);
		double distanceStart = getDistance(start, point);

		// Default assignment (in case the point is outside the segment)
		this.positionPercent = this.position = 0;
		this.projectedPoint = new Coordinates(start);
		this.distance = distanceStart;

		double distance = Math.sqrt((point.x - start.x) * (point.x - start.x) + (point.y - start.y) * (point.y - start.y));

		double distance_end = getDistance(end, point);

		// If end is nearer, it becomes the default with position at the full segment length and
		// fraction 1.
		if (distance_end < distanceStart) {
			this.position = segment_distance;
			this.positionPercent = 1;
			this.projectedPoint = new Coordinates(end);
			this.distance = distance_end;
			distance = Math.sqrt((point.x - end.x) * (point.x - end.x) + (point.y - end.y) * (point.y - end.y));
		}
		distanceStart = distance;

		double angleAB = Math.atan2(vAB.y, vAB.x);
		double angleAP = Math.atan2(vAP.y, vAP.x);

		// Folds angle differences that cross the ±π seam of atan2: AB at 170° and AP at −170° give
		// 20°, not 340°.
		if (angleAB > Math.PI / 2 && angleAP < -Math.PI / 2) {
			distance = Math.abs(angleAP + 2 * Math.PI - angleAB);
		} else if (angleAP > Math.PI / 2 && angleAB < -Math.PI / 2) {
			distance = Math.abs(angleAB + 2 * Math.PI - angleAP);
		} else {
			distance = Math.abs(angleAP - angleAB);
		}

		if (distance < Math.PI / 2) {
			double vAP_mod = Math.sqrt(vAP.x * vAP.x + vAP.y * vAP.y);
			double distanceSegment = vAP_mod * Math.sin(distance);
			double distancePointStart = vAP_mod * Math.cos(distance);
			if (distancePointStart < vAB_mod && distanceSegment < distanceStart) {
				double versor_x = vAB.x / vAB_mod;
				double versor_y = vAB.y / vAB_mod;
				this.projectedPoint.x = start.x + versor_x * distancePointStart;
				this.projectedPoint.y = start.y + versor_y * distancePointStart;
				this.position = getDistance(start, this.projectedPoint);
				this.positionPercent = this.position / segment_distance;
				this.distance = getDistance(point, this.projectedPoint);
			}
		}
	}

	/**
	 * Spherical law of cosines: the bracket equals cos(Δlongitude), the factor converts degrees to
	 * radians, and min keeps rounding above 1 from making acos return NaN.
	 */
	public static double getDistance(Coordinates A, Coordinates B) {
		final double EARTH_RADIUS = 6387007.348792d;

    double ldx = A.x * 0.017453292516666667d;
    double ldy = A.y * 0.017453292516666667d;
    double lgx = B.x * 0.017453292516666667d;
    double lgy = B.y * 0.017453292516666667d;

    double step1 = Math.cos(ldy) * Math.cos(lgy) * ( Math.cos(ldx) * Math.cos(lgx) + Math.sin(ldx) * Math.sin(lgx) );
    double step2 = Math.sin(ldy) * Math.sin(lgy);

    double distance = EARTH_RADIUS * Math.acos(Math.min(1d, step1 + step2));
    return distance;
	}

}
