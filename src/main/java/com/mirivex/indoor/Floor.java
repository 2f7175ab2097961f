/*
 * Represents a building floor built for Jackson through the private constructor, skipping unknown
 * JSON fields; toValue writes it back as a map of id, building and floor number. Setting the id
 * also picks the floor's map tile provider: tiles bundled in the asset folder for that id when any
 * exist, otherwise tiles fetched from the server at GoIndoor.url. The static assetManager and any
 * custom folder name must be set before ids are assigned, since the choice is made only in setId.
 */
package com.mirivex.indoor;

import android.content.res.AssetManager;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonValue;

/**
 * Contains all the information about a floor
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Floor {

    public static final String TYPE = "FLOOR";
    private static final String ASSET_FOLDER_NAME = "goindoorTiles";
    /**
     * Shared by all floors; if it is still null when setId runs, listing throws and the floor
     * falls back to server tiles.
     */
    static AssetManager assetManager;
    private String id;
    private TileProvider tileProvider;

    // JSON attributes
    protected static final String KEY_FLOOR = "floorNumber";
    /**
     * Map keys written by toValue.
     */
    protected static final String KEY_BUILDING = "building";
    /**
     * Ignored by JSON, and toValue does not write it either.
     */
    @Deprecated
    @JsonIgnore
    private String type = TYPE;
    private int floorNumber;
    private String building;
    private static String assetFolderName = ASSET_FOLDER_NAME;
    protected static final String KEY_TYPE = "type";

    @JsonCreator
    private Floor() {
    }

    /**
     * Serialized form: three string entries, with the floor number written as text.
     */
    @JsonValue
    HashMap<String, String> toValue() {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put(Floor.KEY_BUILDING, building);
        map.put(Floor.KEY_FLOOR, Integer.toString(floorNumber));

        return map;
    }

    /**
     * A null name restores the default folder.
     */
    static void setAssetFolderName(String assetFolderName) {
        Floor.assetFolderName = (assetFolderName == null) ? ASSET_FOLDER_NAME : assetFolderName;
    }

    /**
     * An empty or missing asset listing is turned into an exception, so the catch below returns
     * the server-backed provider for it and for any other failure.
     */
    private TileProvider createTileProvider() {

        try {
            String[] tiles = assetManager.list(String.format("%s/%s",
                    Floor.assetFolderName, this.id));

            if (tiles == null || tiles.length <= 0)
                throw new Exception();

            return new TileProvider() {

                @Override
                public Tile getTile(int x, int y, int zoom) {

                    // Map tile rows count from the top while stored rows count from the bottom, so
                    // the row is flipped: at zoom 2, row 0 becomes 3.
                    double ny = Math.pow(2, zoom) - y - 1;
                    int myy = (int) ny;
                    try {

                        // Tiles sit at folder/id/zoom/x/row.png; Locale.ENGLISH keeps the numbers
                        // in ASCII digits.
                        String path = String.format(Locale.ENGLISH, "%s/%s/%d/%d/%d.png",
                                assetFolderName, id, zoom, x, myy);
                        InputStream fis = assetManager.open(path);
                        try {

                            // The asset bytes become one 256 by 256 tile; the stream is closed in
                            // finally.
                            byte[] data = new byte[fis.available()];
                            fis.read(data);

                            return new Tile(256, 256, data);
                        } finally {
                            fis.close();
                        }
                    } catch (Exception e) {

                        // Tile asset missing or unreadable

                        return NO_TILE;
                    }
                }

            };
        } catch (Exception e) {
            // Tiles are requested from the server under ws/v2/sql/tiles/id/zoom/x/row, with the
            // same row flip.
            return new UrlTileProvider(256, 256) {

                @Override
                public URL getTileUrl(int x, int y, int zoom) {
                    double ny = Math.pow(2, zoom) - y - 1;
                    int myy = (int) ny;

                    String url = String.format(Locale.ENGLISH, GoIndoor.url
                            + "ws/v2/sql/tiles/%s/%d/%d/%d", id, zoom, x, myy);

                    try {
                        URL u = new URL(url);

                        HttpURLConnection connection = (HttpURLConnection) u
                                .openConnection();

                        // The URL is returned only when the server answers 200 with at least one
                        // line of body; otherwise, and on any error, null is returned, which the
                        // map treats as no tile.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream stream = connection.getInputStream();
                            BufferedReader rd = new BufferedReader(
                                    new InputStreamReader(stream));
                            if (rd.readLine() != null) {
                                rd.close();
                                return u;
                            }
                        }
                    } catch (Exception e) {

                    }

                    return null;
                }
            };
        }

    }

    /**
     * @return The identifier of the floor
     */
    public String getId() {
        return id;
    }

    /**
     * Assigning the id rebuilds the tile provider, which may scan assets.
     */
    private void setId(String id) {
        this.id = id;
        this.tileProvider = createTileProvider();
    }

    /**
     * @return The building this floor is located in.
     */
    public String getBuilding() {
        return building;
    }

    /**
     * @return The floor number for the floor.
     */
    public int getFloorNumber() {
        return floorNumber;
    }

    /**
     * Builds a new server-only provider on each call, ignoring bundled assets; getGMTileProvider
     * returns the one chosen in setId.
     */
    @Deprecated
    public UrlTileProvider getTileProvider() {
        return new UrlTileProvider(256, 256) {

            @Override
            public URL getTileUrl(int x, int y, int zoom) {

                double ny = Math.pow(2, zoom) - y - 1;
                int myy = (int) ny;

                String url = String.format(Locale.ENGLISH, GoIndoor.url
                        + "ws/v2/sql/tiles/%s/%d/%d/%d", id, zoom, x, myy);

                try {
                    URL u = new URL(url);

                    HttpURLConnection connection = (HttpURLConnection) u
                            .openConnection();

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream stream = connection.getInputStream();
                        BufferedReader rd = new BufferedReader(
                                new InputStreamReader(stream));
                        if (rd.readLine() != null) {
                            rd.close();
                            return u;
                        }
                    }
                } catch (Exception e) {

                }

                return null;
            }
        };
    }

    /**
     * Null until an id has been set.
     */
    public TileProvider getGMTileProvider() {
        return tileProvider;
    }

}
