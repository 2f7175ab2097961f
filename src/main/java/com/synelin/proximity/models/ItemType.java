/*
 * Integer codes for item layout kinds: full, horizontal and near.
 */
package com.synelin.proximity.models;

public class ItemType
{
    public static final int FULL = 0;
    public static final int HORIZONTAL = 1;
    public static final int NEAR = 2;
}
