/*
 * Declares a single constant, _all, with value zero.
 */
package com.synelin.proximity;

public class BR {
  public static final int _all = 0;
}
