/*
 * Deserialised floor with places, a routing graph, a map string and four corner coordinates.
 * postCalculate pushes the level id into the graph points, and getLevelGraph builds and caches a
 * LevelGraph from this level. getPlaceForPoint finds which place polygon contains a point, using
 * raycastIntersect crossing counts. Other methods give the corner-to-corner size in metres, cached
 * bounds of all place vertices, and a SHA-1 hex digest of the map string.
 */
package com.synelin.navi.model;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.Expose;
import com.synelin.navi.engine.path.model.LevelGraph;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class LevelModel
{
    @Expose
    public String id;
    @Expose
    public String title;
    @Expose
    public String weight;
    @Expose
    public String published;

    /**
     * Built lazily by getLevelGraph and kept for the life of this object.
     */
    private LevelGraph lg;

    @Expose
    public List<PlaceModel> places;
    @Expose
    public GraphsModel      graphs;
    @Expose
    public String           map;

    @Expose
    public LatLngModel topleft;
    @Expose
    public LatLngModel topright;
    @Expose
    public LatLngModel bottomleft;
    @Expose
    public LatLngModel bottomright;

    public static final boolean CLOSED_POLYGON = false;

    private boolean selected = false;

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean hasPlaces()
    {
        return places != null && places.size() > 0;
    }

    public void postCalculate()
    {
        if (graphs != null)
        {
            graphs.postCalculate(this);
        }
    }

    public LevelGraph getLevelGraph()
    {
        if (lg == null)
        {
            lg = LevelGraph.getForLevel(this);
        }
        return lg;
    }

    /**
     * Even-odd test: counts crossings of an eastward ray with every edge, including the closing
     * edge from the last vertex back to the first. Places with null geometry or fewer than three
     * vertices are skipped. The first place in list order with an odd count is returned, and null
     * when none match.
     */
    public static PlaceModel getPlaceForPoint(List<PlaceModel> places, LatLng point)
    {
        for (PlaceModel pm : places)
        {
            if (pm.geometry == null || pm.geometry.size()<3)
            {
                continue;
            }

            LatLng previousPoint = pm.geometry.get(0).toLatLng();
            LatLng firstPoint = previousPoint;

            int intersections = 0;
            for (int j = 0; j < pm.geometry.size() - 1; j++)
            {
                LatLng currentPoint = pm.geometry.get(j).toLatLng();

                if (raycastIntersect(point, currentPoint, pm.geometry.get(j + 1).toLatLng()))
                {
                    intersections++;
                }
            }

            // Closing edge, so the polygon need not repeat its first vertex at the end.
            previousPoint = pm.geometry.get(pm.geometry.size() - 1).toLatLng();

            if (raycastIntersect(point, firstPoint, previousPoint))
            {
                intersections++;
            }

            if (intersections % 2 == 1)
            {
                return pm;
            }
        }
        return null;
    }


    /**
     * Reports whether the horizontal ray from P toward larger longitude crosses the edge v1–v2.
     */
    public static boolean raycastIntersect(LatLng P, LatLng v1, LatLng v2)
    {
        double ay = v1.latitude, by = v2.latitude, ax = v1.longitude, bx = v2.longitude;
        double py = P.latitude, px = P.longitude;

        // No crossing if the edge lies wholly above, wholly below, or wholly west of P.
        if (ay > py && by > py || ay < py && by < py || ax < px && bx < px)
        {
            return false;
        }

        // A vertical edge crosses exactly when it lies east of P.
        if (ax == bx)
        {
            return ax > px;
        }

        //lerp longitude from latitude
        double m = (ay - by) / (ax - bx);
        // Example: P=(lat 1, lng 0), edge (0,2)–(2,4): m=(0-2)/(2-4)=1, b=0-2=-2,
        // xValue=(1+2)/1=3, which is greater than 0, so true.
        double b = ay - (m * ax);
        double xValue = (py - b) / m;
        return xValue > px;
    }

    /**
     * Appends three fixed polygons to places. places must already be non-null.
     */
    public void updateWithTestData()
    {
        PlaceModel pm = new PlaceModel();
        pm.id = "test1";
        pm.geometry = new ArrayList<>();
        pm.geometry.add(LatLngModel.create(47.50775, 19.09550));
        pm.geometry.add(LatLngModel.create(47.50758, 19.09549));
        pm.geometry.add(LatLngModel.create(47.50762, 19.09572));
        places.add(pm);
        pm = new PlaceModel();
        pm.id = "test2";
        pm.geometry = new ArrayList<>();
        pm.geometry.add(LatLngModel.create(47.50760, 19.09561));
        pm.geometry.add(LatLngModel.create(47.50762, 19.09572));
        pm.geometry.add(LatLngModel.create(47.50753, 19.09583));
        pm.geometry.add(LatLngModel.create(47.50748, 19.09575));
        places.add(pm);
        pm = new PlaceModel();
        pm.id = "test3";
        pm.geometry = new ArrayList<>();
        pm.geometry.add(LatLngModel.create(47.50737, 19.09560));
        pm.geometry.add(LatLngModel.create(47.50748, 19.09575));
        pm.geometry.add(LatLngModel.create(47.50760, 19.09561));
        pm.geometry.add(LatLngModel.create(47.50758, 19.09549));
        places.add(pm);
    }

    //suppose rectangular (from gps)
    public float getWidth()
    {
        float[] result = new float[1];
        Location.distanceBetween(topleft.lat, topleft.lng, topright.lat, topright.lng, result);
        return result[0];
    }


    /**
     * Distance in metres from the top-left to the bottom-left corner. Both corners must be set.
     */
    public float getHeight()
    {
        float[] result = new float[1];
        Location.distanceBetween(topleft.lat, topleft.lng, bottomleft.lat, bottomleft.lng, result);
        return result[0];
    }

    private LatLngBounds mLevelBounds;

    /**
     * Cached once built. If no place has vertices, it returns null and retries on the next call. A
     * null places list throws.
     */
    public LatLngBounds getBounds()
    {
        if (mLevelBounds == null)
        {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            int n = 0;
            for (PlaceModel p : places)
            {
                if (p.geometry == null)
                {
                    continue;
                }
                for (LatLngModel m : p.geometry)
                {
                    builder.include(m.toLatLng());
                    n++;
                }
            }

            if (n > 0)
            {
                mLevelBounds = builder.build();
            }
        }

        return mLevelBounds;
    }

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase hex digits, high nibble first: 0x2A gives "2A", and -1 (0xFF
     * after masking) gives "FF".
     */
    public static String bytesToHex(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++)
        {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * SHA-1 over the UTF-8 bytes of map, returned as 40 hex characters. A null map returns null,
     * and any failure is logged and also returns null.
     */
    public String getMapHash()
    {
        if (map == null)
        {
            return null;
        }
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] utf = map.getBytes("UTF-8");
            digest.update(utf, 0, utf.length);
            byte[] shasum = digest.digest();
            return bytesToHex(shasum);
        }
        catch (Exception e)
        {
            Log.w("LevelModel", "Cannot create SHA-1 hash", e);
        }

        return null;
    }
}
