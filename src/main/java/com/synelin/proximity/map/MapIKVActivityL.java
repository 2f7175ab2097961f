/*
 * Subclass of MapIKVActivity that adds no behaviour of its own.
 */
package com.synelin.proximity.map;

public class MapIKVActivityL extends MapIKVActivity
{

}
