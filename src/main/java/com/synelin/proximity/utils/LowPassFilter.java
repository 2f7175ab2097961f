/*
 * Smooths float vectors with an exponential moving average, writing the result into the
 * previous-values array.
 */
package com.synelin.proximity.utils;

public class LowPassFilter {
  static public  float ALPHA = 0.05f;

  static public float[] filter(float[] input, float[] prev) {
    return filter(input, prev, ALPHA);
  }

  static public float[] filter(float[] input, float[] prev, float alpha) {
    if ( input == null || prev == null) {
      throw new NullPointerException("input and prev float arrays must be non-NULL");
    }
    if (input.length != prev.length) {
      throw new IllegalArgumentException("input and prev must be the same length");
    }

    for (int i = 0; i < input.length; i++) {
      // Each value moves alpha of the way toward the new input: prev 0, input 10 and alpha 0.05
      // give 0.5. prev is changed in place and returned.
      prev[i] = prev[i] + alpha * (input[i] - prev[i]);
    }
    return prev;
  }
}
