// Stand-in for org.altbeacon.beacon.Identifier of the AltBeacon Android Beacon Library (not served
// by the registry): one identifier of a beacon, kept as the bytes the radio read from the advertisement.
package org.altbeacon.beacon;

import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Pattern;

public class Identifier {
    private static final Pattern HEX = Pattern.compile("^0x[0-9a-fA-F]*$");
    private static final Pattern DECIMAL = Pattern.compile("^0|[1-9][0-9]*$");
    private static final Pattern UUID_FORMAT = Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    private final byte[] value;

    private Identifier(byte[] value) {
        this.value = value;
    }

    /**
     * Reads an identifier as {@link #toString()} writes it: "0x…" hex bytes, a UUID (16 bytes) or a
     * decimal number up to 65535 (2 bytes).
     */
    public static Identifier parse(String s) {
        if (s == null) {
            throw new NullPointerException("Identifiers cannot be constructed from null pointers");
        }
        if (HEX.matcher(s).matches()) {
            String hex = s.substring(2);
            if (hex.length() % 2 != 0) {
                hex = "0" + hex;
            }
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new Identifier(bytes);
        }
        if (UUID_FORMAT.matcher(s).matches()) {
            UUID uuid = UUID.fromString(s);
            byte[] bytes = new byte[16];
            long msb = uuid.getMostSignificantBits(), lsb = uuid.getLeastSignificantBits();
            for (int i = 0; i < 8; i++) {
                bytes[i] = (byte) (msb >>> (8 * (7 - i)));
                bytes[8 + i] = (byte) (lsb >>> (8 * (7 - i)));
            }
            return new Identifier(bytes);
        }
        if (DECIMAL.matcher(s).matches()) {
            int v = Integer.parseInt(s);
            if (v > 65535) {
                throw new IllegalArgumentException("Decimal identifiers must be between 0 and 65535: " + s);
            }
            return new Identifier(new byte[]{(byte) (v >> 8), (byte) v});
        }
        throw new IllegalArgumentException("Unable to parse identifier: " + s);
    }

    public byte[] toByteArray() {
        return value.clone();
    }

    @Override
    public String toString() {
        if (value.length == 2) {
            return String.valueOf(((value[0] & 0xff) << 8) | (value[1] & 0xff));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b & 0xff));
        }
        if (value.length == 16) {
            return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                    + hex.substring(16, 20) + "-" + hex.substring(20);
        }
        return "0x" + hex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && Arrays.equals(value, ((Identifier) o).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }
}
