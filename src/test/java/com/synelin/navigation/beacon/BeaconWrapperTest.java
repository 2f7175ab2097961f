/*
 * Checks how BeaconWrapper derives a beacon's id and distance. ranged builds an altbeacon Beacon
 * by writing a Parcel in the field order Beacon.CREATOR reads it, so a test can set the
 * identifiers, RSSI, address and service UUID. One test feeds two readings and checks the averaged
 * distance and the id; the other gives a beacon with no identifiers and checks that its id is
 * taken from the address.
 */
package com.synelin.navigation.beacon;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.altbeacon.beacon.Beacon;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconWrapperTest {

    /** A beacon as the radio ranges it with the Kontakt layout: UUID, major, minor and the 4-byte ASCII id. */
    private static Beacon ranged(String[] identifiers, int rssi, String address, int serviceUuid) {
        // Each write must line up with CREATOR's read order, since any mismatch shifts every later
        // field.
        Parcel p = Parcel.obtain();
        p.writeInt(identifiers.length);
        for (String id : identifiers) {
            p.writeString(id);
        }
        p.writeDouble(1.0);
        p.writeInt(rssi);
        p.writeInt(-59);
        p.writeString(address);
        p.writeInt(0x0215);
        p.writeInt(serviceUuid);
        p.writeInt(0);
        p.writeInt(0);
        p.writeInt(0x004c);
        p.writeString("Kontakt");
        p.writeString("kontakt");
        p.writeByte((byte) 0);
        // Rewinding is required so that CREATOR reads from the first written value.
        p.setDataPosition(0);
        Beacon b = Beacon.CREATOR.createFromParcel(p);
        p.recycle();
        return b;
    }

    private static final String[] KONTAKT_IDS = {"f7826da6-4fa2-4e98-8024-bc5b71e0893e", "1", "2", "0x41624364"};

    @Test
    public void takesTheIdFromTheFourthIdentifierAndTheDistanceFromTheAverageRssi() {
        BeaconWrapper wrapper = new BeaconWrapper(ranged(KONTAKT_IDS, -75, "00:11:22:33:44:55", 0xfeaa), null);
        // update adds a second reading, and -75 and -83 average to -79.
        wrapper.update(ranged(KONTAKT_IDS, -83, "00:11:22:33:44:55", 0xfeaa));

        assertEquals("AbCd", wrapper.getId());
        // average RSSI -79 is 20 dB under the power at 1 m (-59): sqrt(10^2) = 10 m
        assertEquals(10.0, wrapper.getDistance(), 1e-9);
    }

    @Test
    public void identifiesARecordedDemoBeaconByItsAddress() {
        // With no identifiers, RSSI -70, address "Ab3x" and service UUID -100, the id is expected
        // to equal the address.
        Beacon demo = ranged(new String[0], -70, "Ab3x", -100);

        assertEquals("Ab3x", BeaconWrapper.getKontaktBeaconIdFromBeaconData(demo));
    }
}
