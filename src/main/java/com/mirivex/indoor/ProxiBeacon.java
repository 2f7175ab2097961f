/*
 * Beacon read by Jackson that carries the identifier of a place; the private creator fixes its
 * type to PROXIBEACON, and unknown JSON fields are ignored.
 */
package com.mirivex.indoor;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProxiBeacon extends Beacon {

    public static final String TYPE = "PROXIBEACON";
    protected static final String KEY_PLACE = "place";

    private String place;

    @JsonCreator
    private ProxiBeacon() {
        this.type = ProxiBeacon.TYPE;
    }

    public String getPlace() {
        return this.place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
