// Stand-in for org.altbeacon.beacon.BeaconParser of the AltBeacon Android Beacon Library (not served
// by the registry): holds the layout ("m:2-3=0215,i:4-19,…") by which the radio decodes advertisements.
package org.altbeacon.beacon;

import java.util.regex.Pattern;

public class BeaconParser {
    // m: matching bytes, i: identifier, p: power, d: data field, s: service uuid, x: extra frame
    private static final Pattern TERM = Pattern.compile(
            "^(m:\\d+-\\d+=[0-9a-fA-F]+|i:\\d+-\\d+[lv]*|p:\\d+-\\d+(:-?\\d+)?|d:\\d+-\\d+[bl]*|s:\\d+-\\d+l?=[0-9a-fA-F]+|x)$");

    /** The AltBeacon layout, which a BeaconManager's parser list holds from the start. */
    static final String ALTBEACON_LAYOUT = "m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25";

    private int identifierCount;

    /** Sets the layout; its terms are separated by "," (the library also finds several terms in one, as in "d:25-25;i:41-44"). */
    public BeaconParser setBeaconLayout(String beaconLayout) {
        boolean hasMatcher = false;
        int identifiers = 0;
        for (String term : beaconLayout.split("[,;]")) {
            if (!TERM.matcher(term.trim()).matches()) {
                // Unlike the library, which throws BeaconLayoutException, this stub throws
                // IllegalArgumentException for bad terms or no m: term.
                throw new IllegalArgumentException("Cannot parse beacon layout term: " + term);
            }
            hasMatcher |= term.trim().startsWith("m:");
            identifiers += term.trim().startsWith("i:") ? 1 : 0;
        }
        if (!hasMatcher) {
            throw new IllegalArgumentException("You must supply a matching beacon type expression with a prefix of 'm:'");
        }
        this.identifierCount = identifiers;
        return this;
    }

    /** Whether a beacon has the identifiers this layout decodes, i.e. the radio could have read it with this parser. */
    boolean decodes(Beacon beacon) {
        return beacon.getIdentifiers().size() == identifierCount;
    }
}
