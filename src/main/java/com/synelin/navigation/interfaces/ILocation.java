/*
 * A timestamped latitude/longitude fix with signal, inside and region queries.
 */
package com.synelin.navigation.interfaces;

public interface ILocation {
    double getLat();

    double getLng();

    double getTimestamp();

    Boolean isGPSSignal();
    
    Boolean isInside();

    String getRegion();
}
