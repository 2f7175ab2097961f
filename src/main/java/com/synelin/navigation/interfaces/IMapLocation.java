/*
 * A location that also names the building level it lies on.
 */
package com.synelin.navigation.interfaces;

public interface IMapLocation extends ILocation {
    String getLevelId();
}
