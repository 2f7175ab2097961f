/*
 * Subclass of MapActivity that adds no members or behaviour.
 */
package com.synelin.proximity.map;

public class MapActivityL extends MapActivity {
}
