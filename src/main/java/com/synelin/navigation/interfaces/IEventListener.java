/*
 * Callback receiving an event code and an untyped context from a dispatcher.
 */
package com.synelin.navigation.interfaces;

public interface IEventListener {
    void onEvent(int eventCode, Object context);
}
