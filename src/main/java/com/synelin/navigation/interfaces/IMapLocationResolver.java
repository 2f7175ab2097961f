/*
 * Converts a raw location into a level-aware map location.
 */
package com.synelin.navigation.interfaces;

public interface IMapLocationResolver {
    IMapLocation resolveMapLocation(ILocation location);
}
