/*
 * Holds one iBeacon-style or Eddystone-style beacon: its identity (uuid, major, minor), transmit
 * power, map position, building and floor, scan time and status. The frame constructors test the
 * raw advertisement bytes with detectIbeacon and then detectEddystone. Whichever layout matches
 * decides which byte ranges are read through bytesToHex and parsed as hexadecimal, and a frame
 * matching neither leaves the fields at their defaults. Instances built by Jackson use the
 * protected no-argument constructor and the setters instead. Equality, hashing and getIdentifier
 * all rest on uuid, major and minor, while ordering uses minor alone.
 */
package com.mirivex.indoor;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * This class represents an iBeacon or an ESN
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Beacon implements Comparable<Beacon> {
    private static final String TAG = "Utils";

    public static final String TYPE = "IBEACON";
    public static final int STATUS_OUT_OF_ORDER = 3;
    public static final int STATUS_NEEDS_MAINTENANCE = 2;
    public static final int STATUS_LOST = 1;
    public static final int STATUS_OK = 0;
    public static final int STATUS_NO_BATTERY = 4;
    public static final int STATUS_LOW_BATTERY = -1;

    protected static final String KEY_MINOR = "minor";
    protected static final String KEY_MAJOR = "major";
    protected static final String KEY_TX = "tx";
    protected static final String KEY_UUID = "proximityUUID";
    protected static final String KEY_BUILDING = "building";
    protected static final String KEY_FLOOR = "floor";
    protected static final String KEY_FLOOR_NUMBER = "floornumber";
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_STATUS = "status";
    protected static final String KEY_WARNING_COUNTER = "warningCounter";

    private static final int HEX_BASE = 16;
    private static final int TWO_POWER_7 = 128;
    private static final int TWO_POWER_8 = 256;

    protected static final String BEACON_HEADER1 = "02";
    protected static final String BEACON_HEADER2 = "0215";
    protected static final String EDDYSTONE_HEADER1 = "0201060303AAFE";
    protected static final String EDDYSTONE_HEADER2 = "16AAFE";
    protected static final String EDDYSTONE_FRAME_UID = "00";

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Source-only marker placed on the status getter and setter; it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BeaconStatus {}

    protected double longitude;
    protected double latitude;
    protected String building;
    protected String floor;
    protected int floorNumber;
    protected String uuid;

    /**
     * Set to IBEACON both by this initializer and by the frame constructors; Asset overwrites it
     * with ASSET.
     */
    @Deprecated @JsonIgnore protected String type = "IBEACON";
    protected int major;
    protected int minor;
    @JsonProperty(KEY_TX) protected int txPower;
    protected String id;
    protected String scanDate;
    protected int status;
    @JsonProperty(KEY_WARNING_COUNTER) protected int warningCounter;

    @JsonCreator
    protected Beacon() {
    }

    /**
     *
     * @param device The bt device associated to this beacon. It can be null
     * @param rssi The RSSI for this beacon
     * @param bytes The bytes array containing the beacon frame
     */
    public Beacon (BluetoothDevice device, int rssi, byte[] bytes) {

        // iBeacon layout read here, with end indexes exclusive: 16 uuid bytes at 9 to 24 (32 hex
        // digits), major at 25 to 26, minor at 27 to 28 and one transmit-power byte at 29. A frame
        // too short for these ranges gets "0" from bytesToHex, which parses as 0 and makes
        // formatUuid return null.
        if (detectIbeacon(bytes)) {

            this.uuid = bytesToHex(bytes, 9, 25);
            this.uuid = formatUuid(uuid);
            this.major = Integer.parseInt(bytesToHex(bytes, 25,27), HEX_BASE);
            this.minor = Integer.parseInt(bytesToHex(bytes, 27,29), HEX_BASE);
            this.txPower = Integer.parseInt(bytesToHex(bytes, 29,30), HEX_BASE);
            // Reads the unsigned byte as signed: 0xC5 = 197 is at least 128, so it becomes 197 -
            // 256 = -59.
            if (this.txPower >= TWO_POWER_7) {
                this.txPower -= TWO_POWER_8;
            }
            this.type = TYPE;
            this.scanDate = Utils.getIso8601UTCDateStringWithSeconds(new Date());

        } else if (detectEddystone(bytes)) {

            // Eddystone layout read here: 10 uuid bytes at 13 to 22, kept as 20 hex digits without
            // dashes, a three-byte major at 23 to 25, a three-byte minor at 26 to 28 and the
            // transmit-power byte at 12.
            this.uuid = bytesToHex(bytes, 13,23);
            this.major = Integer.parseInt(bytesToHex(bytes, 23,26), HEX_BASE);
            this.minor = Integer.parseInt(bytesToHex(bytes, 26,29), HEX_BASE);
            this.txPower = Integer.parseInt(bytesToHex(bytes, 12,13), HEX_BASE);
            if (this.txPower >= TWO_POWER_7) {
                this.txPower -= TWO_POWER_8;
            }
            // Correct the Eddystone TX power by a fixed -41 offset

            this.txPower -= 41;
            this.type = TYPE;
            this.scanDate = Utils.getIso8601UTCDateStringWithSeconds(new Date());
        }
    }

    /**
     *
     * @param device The bt device associated to this beacon. It can be null
     * @param rssi The RSSI for this beacon
     * @param bytes The bytes array containing the beacon frame
     */
    public Beacon (BluetoothDevice device, int rssi, byte[] bytes, Building building, Floor floor) {

        // Same parsing as the three-argument constructor, plus the building id, floor id and floor
        // number. Building and floor are dereferenced only when one of the two layouts matches, so
        // a null there fails only for a recognized frame.
        if (detectIbeacon(bytes)) {
            this.uuid = bytesToHex(bytes, 9, 25);
            this.uuid = formatUuid(uuid);
            this.major = Integer.parseInt(bytesToHex(bytes, 25,27), HEX_BASE);
            this.minor = Integer.parseInt(bytesToHex(bytes, 27,29), HEX_BASE);
            this.txPower = Integer.parseInt(bytesToHex(bytes, 29,30), HEX_BASE);
            if (this.txPower >= TWO_POWER_7) {
                this.txPower -= TWO_POWER_8;
            }
            this.type = Beacon.TYPE;
            scanDate = Utils.getIso8601UTCDateStringWithSeconds(new Date());
            this.building = building.getId();
            this.floor = floor.getId();
            this.floorNumber = floor.getFloorNumber();
        } else if (detectEddystone(bytes)) {

            this.uuid = bytesToHex(bytes, 13,23);
            this.major = Integer.parseInt(bytesToHex(bytes, 23,26), HEX_BASE);
            this.minor = Integer.parseInt(bytesToHex(bytes, 26,29), HEX_BASE);
            this.txPower = Integer.parseInt(bytesToHex(bytes, 12,13), HEX_BASE);
            if (this.txPower >= TWO_POWER_7) {
                this.txPower -= TWO_POWER_8;
            }
            // Correct the Eddystone TX power by a fixed -41 offset

            this.txPower -= 41;
            this.type = Beacon.TYPE;
            scanDate = Utils.getIso8601UTCDateStringWithSeconds(new Date());
            this.building = building.getId();
            this.floor = floor.getId();
            this.floorNumber = floor.getFloorNumber();
        }
    }

    /**
     * Check if byte array looks like an iBeacon or an ESN
     */
    public static boolean detect(final byte[] bytes) {

        // An array too short for a header range makes bytesToHex return "0", which equals no
        // header constant, so short input yields false rather than an exception.
        return detectIbeacon(bytes) || detectEddystone(bytes);
    }

    /**
     * Check if byte array looks like an iBeacon
     */
    private static boolean detectIbeacon(final byte[] bytes) {
        // Check that at least 2 bytes of different Beacon frames were found at their respective positions
        return BEACON_HEADER1.equals(bytesToHex(bytes, 0, 1)) &&
                BEACON_HEADER2.equals(bytesToHex(bytes, 7, 9));
    }

    /**
     * Check if byte array looks like an ESN
     */
    private static boolean detectEddystone(final byte[] bytes) {
        // Check that 3 bytes of different eddystone frames were found at their respective positions
        return EDDYSTONE_HEADER1.equals(bytesToHex(bytes, 0, 7)) &&
                EDDYSTONE_HEADER2.equals(bytesToHex(bytes, 8, 11)) &&
                EDDYSTONE_FRAME_UID.equals(bytesToHex(bytes, 11, 12));
    }

    public static String bytesToHex(byte[] bytes, int startPos, int endPos) {
        try {
            // endPos is exclusive and each byte gives two uppercase hex digits, high nibble first;
            // equal indexes give an empty string.
            char[] hexChars = new char[(endPos - startPos) * 2];
            int j = 0;
            for ( int i = startPos; i < endPos; i++ ) {
                // The & 0xFF mask lifts negative bytes into 0 to 255, so byte -59 becomes 197 and
                // prints as "C5".
                int v = bytes[i] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
                j++;
            }
            return new String(hexChars);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Wrong indexes in bytesToHex()");
            return "0";
        } catch (Exception e) {
            Log.e(TAG, "Error in bytesToHex()");
            return "0";
        }
    }

    /**
     * Format UUID from contiguous string (length=32) to the string with dashes
     * @param contiguousUuid the input string
     * @return null in case the input string is too short
     */
    private static String formatUuid(String contiguousUuid) {
        try {
            // Splits 32 hex digits into 8-4-4-4-12 groups, with the last group taking whatever
            // remains. Input under 20 characters, or null, throws into the handler and gives null.
            return contiguousUuid.substring(0, 8) + '-'
                    + contiguousUuid.substring(8, 12) + '-'
                    + contiguousUuid.substring(12, 16) + '-'
                    + contiguousUuid.substring(16, 20) + '-'
                    + contiguousUuid.substring(20);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int compareTo(Beacon another) {
        // Orders by minor alone, regardless of uuid or major; for example, minor 5 against minor 2
        // returns 3.
        return this.minor - another.minor;
    }

    @Override
    public boolean equals(Object another) {
        // Beacons match on uuid, major and minor only, so position, status and type are ignored
        // and an Asset can equal a plain Beacon. Any other object falls back to identity
        // comparison.
        if (another instanceof Beacon) {
            Beacon b = (Beacon) another;
            return b.uuid.equals(this.uuid) &&
                    b.major == this.major &&
                    b.minor == this.minor;
        }
        return super.equals(another);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal beacons always get the same hash.
        return uuid.hashCode() + 111 + major + minor;
    }

    /**
     * Compute the accuracy in mt of a Beacon (approx)
     */
    public double computeAccuracy(double rssi) {

        // When both values are negative, ratio is positive. For example, rssi -50 with txPower -59
        // gives ratio 0.847, and 0.847^10 ≈ 0.19. Rssi -70 gives ratio 1.186 and 0.89976 ×
        // 1.186^7.7095 + 0.111 ≈ 3.46. A txPower of 0 makes the double division give an infinite
        // or NaN result instead of throwing.
        double ratio = rssi * 1.0 / this.getTxPower();
        if (ratio <= 1) {
            return Math.pow(ratio, 10);
        } else {
            return 0.89976 * Math.pow(ratio, 7.7095)  + 0.111;
        }
    }

    @JsonIgnore
    public String getIdentifier() {
        // Plain concatenation with no separators; for example, uuid "ab" with major 1 and minor 23
        // gives "ab123".
        return this.uuid + this.major + this.minor;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Deprecated alias pair in which x is longitude and y is latitude, the same mapping
     * Coordinates.parseGeometryString uses.
     */
    @Deprecated
    @JsonIgnore
    public double getX() {
        return longitude;
    }

    @Deprecated @JsonIgnore public void setX(double x) {
        this.longitude = x;
    }

    @Deprecated @JsonIgnore public double getY() {
        return latitude;
    }

    @Deprecated @JsonIgnore public void setY(double y) {
        this.latitude = y;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int power) {
        this.txPower = power;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getFloor() {
        return this.floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }

    @Deprecated
    @JsonIgnore
    public String getType() {
        return type;
    }

    @Deprecated
    @JsonIgnore
    public void setType(String type) {
        this.type = type;
    }

    public String getScanDate() {
        return scanDate;
    }

    public void setScanDate(String scanDate) {
        this.scanDate = scanDate;
    }

    public @BeaconStatus int getStatus() {
        return status;
    }

    public void setStatus(@BeaconStatus int status) {
        this.status = status;
    }
}
