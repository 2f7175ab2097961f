/*
 * Immutable two-dimensional vector: each operation returns a new instance and leaves the operands
 * unchanged. Differences run from the receiver to the argument, and lengths, distances and angles
 * are built on the component-wise product and difference.
 */
package com.synelin.navi.geo;

import java.util.List;

public class Vector {
    public final double x;
    public final double y;

    /**
     * Returns b minus a, the vector from a to b. For example, a=(1,1) and b=(4,5) give (3,4).
     */
    public static Vector create(Vector a, Vector b) {
        return a.substract(b);
    }

    public static Vector create(double[] xy) {
        if (xy == null || xy.length != 2) {
            throw new IllegalArgumentException();
        }
        return new Vector(xy[0], xy[1]);
    }

    public double[] toArray() {
        return new double[]{ x, y };
    }

    public Vector(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Vector copy() {
        return new Vector(x, y);
    }

    /**
     * Component-wise product, not multiplication by a number. For example, (2,3) with (4,5) gives
     * (8,15), and dotProduct sums that to 23.
     */
    public Vector scalar(Vector scalar) {
        return new Vector(this.x * scalar.x,  this.y * scalar.y);
    }

    /**
     * Takes the arc cosine of the dot product divided by both lengths. If either vector has zero
     * length, the result is NaN.
     */
    public double angle(Vector other) {
        return Math.toDegrees(Math.acos(dotProduct(other) / (this.length() * other.length())));
    }

    public double angleRad(Vector other) {
        return Math.acos(dotProduct(other) / (this.length() * other.length()));
    }

    public Vector add(Vector v) {
        return new Vector(x + v.x, y + v.y);
    }

    public double dotProduct(Vector v2) {
        Vector product = this.scalar(v2);
        return product.x + product.y;
    }

    /**
     * magnitude
     */
    public double length() {
        return Math.sqrt(x * x + y * y);
    }

    public Vector to(Vector v) {
        return substract(v);
    }

    /**
     * Computes the argument minus the receiver, so (1,1).substract((4,5)) is (3,4), the same as
     * to().
     */
    public Vector substract(Vector v) {
        return new Vector(v.x - this.x, v.y - this.y);
    }

    public double distance(Vector v2) {
        return to(v2).length();
    }
    
    /**
     * A zero vector gives NaN components, since both are divided by a length of zero.
     */
    public Vector normalized() {
        double length = length();
        return new Vector(x / length, y / length);
    }

    /**
     * find the shortest of the given vectors
     * (by vector length)
     * @param list vectors to compare
     * @return the shortest vector, or null if the list is null or empty
     */
    public static Vector shortest(List<Vector> list) {
        Vector shortest = null;
        if (list == null || list.size() <= 0) {
            return shortest;
        }
        double shortestLen = Double.MAX_VALUE;
        for (Vector v : list) {
            // Strict less-than keeps the first of several vectors with equal length.
            if (v.length() < shortestLen) {
                shortest = v;
                shortestLen = v.length();
            }
        }
        return shortest;
    }

    /**
     * Overloads rather than overrides Object.equals, and compares both components exactly as
     * doubles.
     */
    public boolean equals(Vector vector) {
        return this.x == vector.x && this.y == vector.y;
    }

}
