// Stand-in for org.altbeacon.beacon.Region of the AltBeacon Android Beacon Library (not served by the
// registry): a named set of beacons; a null identifier matches any value.
package org.altbeacon.beacon;

import java.util.Arrays;
import java.util.List;

public class Region {
    private final String uniqueId;
    private final List<Identifier> identifiers;

    public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
        if (uniqueId == null) {
            throw new NullPointerException("uniqueId may not be null");
        }
        this.uniqueId = uniqueId;
        this.identifiers = Arrays.asList(id1, id2, id3);
    }

    /** Whether every identifier this region fixes equals the beacon's one at the same index. */
    boolean matchesBeacon(Beacon beacon) {
        List<Identifier> beaconIds = beacon.getIdentifiers();
        for (int i = 0; i < identifiers.size(); i++) {
            Identifier id = identifiers.get(i);
            if (id != null && (i >= beaconIds.size() || !id.equals(beaconIds.get(i)))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Region && uniqueId.equals(((Region) o).uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < identifiers.size(); i++) {
            sb.append(i == 0 ? "" : " ").append("id").append(i + 1).append(": ")
                    .append(identifiers.get(i) == null ? "" : identifiers.get(i));
        }
        return sb.toString();
    }
}
