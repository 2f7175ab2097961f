/*
 * Subclass of EventsActivity that adds nothing and inherits all of its behavior unchanged.
 */
package com.synelin.proximity.events;

public class EventsActivityL extends EventsActivity {
}
