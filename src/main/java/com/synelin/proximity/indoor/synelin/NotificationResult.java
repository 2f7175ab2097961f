/*
 * Empty class, used as the parameter type of LocationBroadcast.onNotification.
 */
package com.synelin.proximity.indoor.synelin;

public class NotificationResult {
}
