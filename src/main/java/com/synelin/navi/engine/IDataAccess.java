/*
 * Source from which the map engine reads the map model and the map info.
 */
package com.synelin.navi.engine;

import com.synelin.navi.model.MapInfoModel;
import com.synelin.navi.model.MapModel;

public interface IDataAccess {
    MapModel getMap();

    MapInfoModel getMapInfo();
}
