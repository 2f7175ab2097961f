/*
 * Records timestamped GPS and beacon readings into an in-memory event list while recording is on,
 * writes them out as JSON, and rebuilds Beacon objects from a saved log. start turns logging on
 * and notes the start time; logGps and logBeacons add events only while it is on; stop turns it
 * off and calls save, which writes the list to a file under the public Documents/logs directory
 * and then empties it. load parses such a file back into events, and fromEvent turns a beacons
 * event into Beacon instances through a hand-built Parcel.
 */
package com.synelin.navigation.util;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.synelin.navigation.beacon.BeaconWrapper;
import com.synelin.navigation.interfaces.GeoLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;

public class RouteRecorder {
    public static final String TAG = RouteRecorder.class.getSimpleName();

    public static final int DEMO_SERVICE_UUID = -100;

    public static final String EVENT_BEACONS = "Beacons";
    public static final String EVENT_GPS = "GPS";

    /**
     * Gates every log method; stays false until start is called.
     */
    @Expose(deserialize = false, serialize = false)
    boolean doLog = false;

    /**
     * Start time in milliseconds, set by start and used by stop to build the file name.
     */
    @Expose(deserialize = false, serialize = false)
    Long from;

    @Expose(deserialize = false, serialize = false)
    Context ctx;

    /**
     * Filled by the log methods, serialized by save and cleared after each save.
     */
    @Expose
    List<Event> events;

    public RouteRecorder(Context ctx) {
        this.ctx = ctx;
        events = new ArrayList<>();
    }

    public void logSensor() {
        if (!doLog) {
            return;
        }

    }

    /**
     * One reading. For GPS events data holds "lat" and "lng"; for beacon events it maps each
     * beacon id to "distance,rssi,txPower".
     */
    public static class Event {
        @Expose public Long ts;
        @Expose public String eventType;
        @Expose public Map<String, String> data;

        public Event(Long ts, String eventType, Map<String, String> data) {
            this.ts = ts;
            this.eventType = eventType;
            this.data = data;
        }
    }

    public void logGps(GeoLocation location) {
        if (!doLog) {
            return;
        }
        long ts = System.currentTimeMillis();
        // Coordinates are stored as strings so every event can share the Map<String, String> type;
        // LinkedHashMap keeps lat before lng in the JSON.
        Map<String, String> msg = new LinkedHashMap();
        msg.put("lat", String.valueOf(location.getLat()));
        msg.put("lng", String.valueOf(location.getLng()));
        Event evt = new Event(ts, EVENT_GPS, msg);
        events.add(evt);
    }

    // Builds a parcel in the layout Beacon.CREATOR reads back
    private static Parcel beaconDataToParcel(String beaconDataString, double distance, int rssi, int txPower) {
        // Fields are written in a fixed order. The identifier, type-code and extra-data lists are
        // empty, so only their zero lengths are written.
        Parcel parcel = Parcel.obtain();
        Identifier [] identifiers = {};
        List<Long> beaconTypeCodes = new ArrayList<>();
        List<Long> extraDataFields = new ArrayList<>();

        parcel.writeInt(identifiers.length);
        for (Identifier identifier : identifiers) {
            parcel.writeString(identifier == null ? null : identifier.toString());
        }
        parcel.writeDouble(distance);
        parcel.writeInt(rssi);
        parcel.writeInt(txPower);
        parcel.writeString(beaconDataString);
        parcel.writeInt(1);
        parcel.writeInt(DEMO_SERVICE_UUID);
        parcel.writeInt(beaconTypeCodes.size());
        for (Long typeId : beaconTypeCodes) {
            parcel.writeLong(typeId);
        }
        parcel.writeInt(extraDataFields.size());
        for (Long dataField : extraDataFields) {
            parcel.writeLong(dataField);
        }
        parcel.writeInt(1);
        parcel.writeString("");
        parcel.writeString("");
        parcel.writeByte((byte) 0);
        // Rewinds so the caller's createFromParcel starts reading at the first field.
        parcel.setDataPosition(0);
        return parcel;
    }


    /**
     * Returns an empty list for any event that is not a beacons event, so GPS events can be passed
     * in without a type check.
     */
    public static Collection<Beacon> fromEvent(Event evt) {
        List<Beacon> ll = new ArrayList<>();
        if (EVENT_BEACONS.equals(evt.eventType)) {
            for (String id : evt.data.keySet()) {
                try {
                    // A value such as "1.5,-70,-59" gives distance 1.5, rssi -70 and txPower -59;
                    // the map key becomes the parcel's beacon data string.
                    String[] info = evt.data.get(id).split(",");
                    Parcel parcel = beaconDataToParcel(id, Double.valueOf(info[0]), Integer.valueOf(info[1]), Integer.valueOf(info[2]));
                    Beacon b = Beacon.CREATOR.createFromParcel(parcel);
                    parcel.recycle();
                    ll.add(b);
                } catch (Exception w) {
                    w.printStackTrace();
                }

            }

        }
        return ll;
    }

    public void logBeacons(Collection<Beacon> values) {
        if (!doLog) {
            return;
        }

        long ts = System.currentTimeMillis();
        Map<String, String> msg = new LinkedHashMap<>();
        // Entries are keyed by beacon id, so a second beacon with the same id overwrites the first
        // one's reading.
        for (Beacon beacon : values) {
            String id = BeaconWrapper.getKontaktBeaconIdFromBeaconData(beacon);
            msg.put(id, new StringBuffer()
                    .append(beacon.getDistance()).append(",")
                    .append(beacon.getRssi()).append(",")
                    .append(beacon.getTxPower())
                    .toString());
        }

        Event evt = new Event(ts, EVENT_BEACONS, msg);
        events.add(evt);
    }

    public File getStorageDir() {
        File docDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File logsAppDir = new File(docDir, "logs");
        if (!logsAppDir.mkdirs()) {
            Log.e(TAG, "Cant create directory!" + docDir.toString() + "/logs");
        }
        // The directory is returned even when mkdirs reports false.
        return logsAppDir;
    }

    /**
     * Parses the JSON array that save writes back into Event objects, ready for fromEvent.
     */
    public static List<Event> load(String contents) {
        Gson g = new GsonBuilder().create();
        return g.fromJson(contents, new TypeToken<List<Event>>(){}.getType());
    }

    public void save(String title) {
        try {
            Gson g = new GsonBuilder().create();
            // Only the events list is serialized, so the file holds a JSON array of Event objects.
            String data = g.toJson(events);

            File externalStorageDir = getStorageDir();

            File myFile = new File(externalStorageDir, title);
            Log.d(TAG, "Output file: " + myFile.getAbsolutePath());
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(data);
            myOutWriter.close();

            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is emptied even if writing failed, so those events are lost.
        events.clear();
    }

    public void start() {
        doLog = true;
        from = System.currentTimeMillis();
    }

    public void stop() {
        doLog = false;
        Long to = System.currentTimeMillis();
        // With start at 1000 and stop at 2000 the file is named log_1000__2000.dat.
        save("log_" + from + "__" + to + ".dat");
    }

}
