// Stand-in for org.altbeacon.beacon.Beacon of the AltBeacon Android Beacon Library (not served by the
// registry): one beacon as the radio reported it; the parcel layout is the library's, which
// navigation/util/RouteRecorder writes to replay recorded beacons.
package org.altbeacon.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the library's Beacon, this stub overrides neither equals() nor hashCode(), so two beacons
 * with the same identifiers stay distinct in sets and maps; it also has no Beacon.Builder or copy
 * constructor, so beacons here come only from parcels.
 */
public class Beacon implements Parcelable {
    private final List<Identifier> identifiers;
    private final double distance;
    private final int rssi;
    private final int txPower;
    private final String bluetoothAddress;
    private final int beaconTypeCode;
    private final int serviceUuid;
    private final List<Long> dataFields;
    private final List<Long> extraDataFields;
    private final int manufacturer;
    private final String bluetoothName;
    private final String parserIdentifier;
    private final boolean multiFrameBeacon;

    public static final Parcelable.Creator<Beacon> CREATOR = new Parcelable.Creator<Beacon>() {
        @Override
        public Beacon createFromParcel(Parcel in) {
            return new Beacon(in);
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };

    protected Beacon(Parcel in) {
        int size = in.readInt();
        identifiers = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String s = in.readString();
            identifiers.add(s == null ? null : Identifier.parse(s));
        }
        distance = in.readDouble();
        rssi = in.readInt();
        txPower = in.readInt();
        bluetoothAddress = in.readString();
        beaconTypeCode = in.readInt();
        serviceUuid = in.readInt();
        dataFields = readLongs(in);
        extraDataFields = readLongs(in);
        manufacturer = in.readInt();
        bluetoothName = in.readString();
        parserIdentifier = in.readString();
        multiFrameBeacon = in.readByte() != 0;
    }

    private static List<Long> readLongs(Parcel in) {
        int size = in.readInt();
        List<Long> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(in.readLong());
        }
        return list;
    }

    /** The identifier at index i (0: proximity UUID, 1: major, 2: minor, 3…: further ids of the layout). */
    public Identifier getIdentifier(int i) {
        return identifiers.get(i);
    }

    /**
     * Package-private in this stub, while the library's getIdentifiers() is public.
     */
    List<Identifier> getIdentifiers() {
        return Collections.unmodifiableList(identifiers);
    }

    /** Distance in metres, as estimated from the signal when the beacon was ranged. */
    public double getDistance() {
        return distance;
    }

    public int getRssi() {
        return rssi;
    }

    public int getTxPower() {
        return txPower;
    }

    public int getServiceUuid() {
        return serviceUuid;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(identifiers.size());
        for (Identifier identifier : identifiers) {
            out.writeString(identifier == null ? null : identifier.toString());
        }
        out.writeDouble(distance);
        out.writeInt(rssi);
        out.writeInt(txPower);
        out.writeString(bluetoothAddress);
        out.writeInt(beaconTypeCode);
        out.writeInt(serviceUuid);
        out.writeInt(dataFields.size());
        for (Long l : dataFields) {
            out.writeLong(l);
        }
        out.writeInt(extraDataFields.size());
        for (Long l : extraDataFields) {
            out.writeLong(l);
        }
        out.writeInt(manufacturer);
        out.writeString(bluetoothName);
        out.writeString(parserIdentifier);
        out.writeByte((byte) (multiFrameBeacon ? 1 : 0));
    }
}
