/*
 * Routing contract used by NavigationHelper: it sets endpoints, toggles accessibility, lift and
 * stairs, and queries the route. The boolean setters report a change; the route is redrawn only on
 * true.
 */
package com.synelin.navigation.helper;

import com.synelin.navi.engine.path.ClosestResult;
import com.synelin.navi.engine.path.model.Node;
import com.synelin.navi.model.LevelModel;
import com.synelin.navigation.interfaces.IMapLocation;

import java.util.Map;

public interface IRoutePlan {
    boolean setFromTo(IMapLocation from, IMapLocation to);

    boolean hasRoute();

    LevelModel getLevel(Object levelId);

    boolean setAccessibility(boolean enabled);

    boolean setLift(boolean enabled);

    boolean setStairs(boolean enabled);

    ClosestResult getClosest(IMapLocation mapLocation);

    Map<String, Node> getPlan();
}
