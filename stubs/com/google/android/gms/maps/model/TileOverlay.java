/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.TileOverlay (not served here):
 * a tile layer on a stand-in GoogleMap; keeps its provider and leaves the map on remove().
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class TileOverlay {

    private final String id;
    private final Collection<TileOverlay> shownOn;
    private final TileProvider tileProvider;
    private final float zIndex;

    /** Made by GoogleMap.addTileOverlay; shownOn is the map's list of tile overlays. */
    public TileOverlay(String id, TileOverlayOptions options, Collection<TileOverlay> shownOn) {
        this.id = id;
        this.shownOn = shownOn;
        tileProvider = options.getTileProvider();
        zIndex = options.getZIndex();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        shownOn.remove(this);
    }

    /** Stand-in read-back: where the layer's tiles come from. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getZIndex() {
        return zIndex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TileOverlay && ((TileOverlay) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
