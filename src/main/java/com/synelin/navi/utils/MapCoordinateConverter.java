package com.synelin.navi.utils;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between geographic positions and the map's plane (screen pixels of its
 * current projection), where distances can be computed linearly, e.g. by {@link MapTriliterator}.
 */
public class MapCoordinateConverter
{
    private GoogleMap mMap;

    private MapCoordinateConverter(GoogleMap map)
    {
        this.mMap = map;
    }

    public static MapCoordinateConverter create(GoogleMap map)
    {
        return new MapCoordinateConverter(map);
    }

    /**
     * A geographic position.
     */
    public static class GeoLocation
    {
        private final LatLng latLng;

        public GeoLocation(LatLng latLng)
        {
            this.latLng = latLng;
        }

        public LatLng getLatLng()
        {
            return latLng;
        }
    }

    /**
     * A position on the map's plane.
     */
    public static class MetricLocation
    {
        public final Point point;

        public MetricLocation(Point point)
        {
            this.point = point;
        }
    }

    public List<MetricLocation> toMetricCoordinates(List<GeoLocation> locations)
    {
        // One projection for the whole list, so every point is converted against the same camera.
        // The pixels are integers, and they are valid only while the map is not moved.
        Projection projection = mMap.getProjection();
        List<MetricLocation> metric = new ArrayList<>(locations.size());
        for (GeoLocation location : locations) {
            metric.add(new MetricLocation(projection.toScreenLocation(location.getLatLng())));
        }
        return metric;
    }

    /**
     * @return one {x, y} row per location, as the trilateration takes them.
     */
    public double[][] toMetriclocationArray(List<MetricLocation> locations)
    {
        // One row per location. Example: three locations give a [3][2] array of {x, y}.
        double[][] array = new double[locations.size()][2];
        for (int i = 0; i < locations.size(); i++) {
            array[i][0] = locations.get(i).point.x;
            array[i][1] = locations.get(i).point.y;
        }
        return array;
    }

    public GeoLocation toGeoCoordinate(MetricLocation location)
    {
        // Uses the projection of the moment. If the camera has moved since toMetricCoordinates,
        // the same pixel maps back to a different position.
        return new GeoLocation(mMap.getProjection().fromScreenLocation(location.point));
    }
}
