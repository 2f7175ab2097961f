/*
 * A currently seen beacon: id, position, level, signal strength and boxed distance.
 */
package com.synelin.navigation.interfaces;

public interface ILiveBeacon {
    boolean hasValidLocation();

    String getId();

    double getLat();

    double getLng();

    String getLevelId();

    Double getDistance();

    double getRssi();
}
