/*
 * Callback pair for DataServer.connect: one method reports success, the other the exception behind
 * a failure.
 */
package com.mirivex.indoor;

public interface ConnectCallback {
    public void onConnected();
    public void onConnectFailure(Exception e);
}
