/*
 * Holds an IDataAccess, but resolveMapLocation returns null for every input, so callers never get
 * a map location from this resolver.
 */
package com.synelin.navigation.util;

import com.synelin.navi.engine.IDataAccess;
import com.synelin.navigation.interfaces.ILocation;
import com.synelin.navigation.interfaces.IMapLocation;
import com.synelin.navigation.interfaces.IMapLocationResolver;

public class MapLocationResolver implements IMapLocationResolver {

    IDataAccess mData;
    public MapLocationResolver(IDataAccess data) {
        mData = data;
    }
    @Override
    public IMapLocation resolveMapLocation(ILocation location) {
        return null;
    }
}
