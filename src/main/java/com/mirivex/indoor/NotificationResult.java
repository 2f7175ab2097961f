/*
 * Pairs a Notification with the Place it belongs to so both can be delivered together. A result is
 * built either from a NotificationWrapper's current fields or by Jackson from JSON. fromIntent
 * reads the JSON from the KEY_JSON Intent extra.
 */
package com.mirivex.indoor;

import android.content.Intent;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationResult {
    public final Notification notification;
    public final Place place;
    
    /**
     * Takes the wrapper's current references. If the wrapper's fields are reassigned later, this
     * result still holds the old ones.
     */
    NotificationResult(NotificationWrapper wrapper) {
        this.notification = wrapper.notification;
        this.place = wrapper.place;
    }
    
    @JsonCreator
    NotificationResult(@JsonProperty("notification") Notification notification, @JsonProperty("place") Place place) {
        this.notification = notification;
        this.place = place;
    }
    
    static final String KEY_JSON = "OYM_JSON_NOTIFICATIONRESULT";
    static final String JSON_TYPE = "OYM_TYPE_NOTIFICATIONRESULT";
    
    static NotificationResult fromIntent(Intent intent) throws Exception {
        String json = intent.getStringExtra(KEY_JSON);
        return JSON.mapper.readValue(json, NotificationResult.class);
    }
}
