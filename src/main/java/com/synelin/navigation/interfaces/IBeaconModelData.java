/*
 * Lookup of stored BeaconModel data by beacon id, with a presence check.
 */
package com.synelin.navigation.interfaces;

import com.synelin.navi.model.BeaconModel;

public interface IBeaconModelData {
    boolean hasDataForBeacon(String id);

    BeaconModel getDataForBeacon(String id);
}
