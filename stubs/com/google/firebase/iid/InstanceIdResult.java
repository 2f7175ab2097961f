/*
 * Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult (not served here):
 * the app instance's id and the token for sending it messages.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
