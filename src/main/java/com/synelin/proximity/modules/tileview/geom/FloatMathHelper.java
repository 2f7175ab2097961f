package com.synelin.proximity.modules.tileview.geom;

public class FloatMathHelper {

    /** A size at scale 1 shown at the given scale, rounded to whole pixels. */
    public static int scale(int base, float multiplier) {
        // Adding 0.5 before the cast rounds halves up for positive sizes: 10 at 1.25 is 12.5,
        // which gives 13.
        return (int) ((base * multiplier) + 0.5);
    }

    /** A size shown at the given scale taken back to scale 1, rounded to whole pixels. */
    public static int unscale(int base, float multiplier) {
        return (int) ((base / multiplier) + 0.5);
    }
}
