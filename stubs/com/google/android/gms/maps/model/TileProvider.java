/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.TileProvider (not served here):
 * gives the tile image for tile x, y at a zoom level; NO_TILE where there is none, null to try again later.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
