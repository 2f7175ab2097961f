/*
 * Plane vector helpers on two-element arrays indexed by X=0 and Y=1: difference, sum, dot product,
 * length, unit vector, angle and point-to-line distance. Each method returns a new array or a
 * scalar, and each leaves its inputs unchanged.
 */
package com.synelin.navi.map;

public class VektorCalc
{
    static final int X = 0;
    static final int Y = 1;

    /**
     * Angle in degrees from acos of dot product over the product of lengths, so (1,0) and (0,1)
     * give 90. A zero-length vector makes the quotient NaN.
     */
    public static double r(double[] u, double[] v)
    {
        return Math.toDegrees(Math.acos(m(u, v) / (vektorhossz(u) * vektorhossz(v))));
    }

    /**
     * Perpendicular distance from point to the infinite line through egyen1 and egyen2: the
     * cross-product magnitude divided by the segment length.
     */
    public static double pont_egyenes_tavolsag(double[] egyen1, double[] egyen2, double[] point)
    {
        return Math.abs((egyen2[X] - egyen1[X]) * (egyen1[Y] - point[Y]) -
                            (egyen1[X] - point[X]) * (egyen2[Y] - egyen1[Y])) /
                   Math.sqrt(Math.pow(egyen2[X] - egyen1[X], 2) + Math.pow(egyen1[Y] - egyen2[Y], 2));

    }

    public static double[] s(double[] a, double[] b)
    {
        double[] result = new double[]{0, 0};

        result[X] = a[X] + b[X];
        result[Y] = a[Y] + b[Y];

        return result;
    }

    public static double[] _m(double[] a, double[] b)
    {
        return new double[]{a[X] * b[X], a[Y] * b[Y]};
    }

    /**
     * Dot product, formed by summing the component-wise products from _m.
     */
    public static double m(double[] a, double[] b)
    {
        double[] con = _m(a, b);
        return con[X] + con[Y];
    }

    public static double vektorhossz(double[] a)
    {
        return Math.sqrt(Math.pow(a[X], 2) + Math.pow(a[Y], 2));
    }

    public static double[] vektor(double[] a, double[] b)
    {
        return new double[] {b[X] - a[X], b[Y] - a[Y]};
    }

    /**
     * Scales by the length, so (3,4) becomes (0.6,0.8). A zero vector yields NaN components.
     */
    public static double[] n(double[] a)
    {
        double l = vektorhossz(a);
        return new double[]{a[X] / l, a[Y] / l};
    }
}
