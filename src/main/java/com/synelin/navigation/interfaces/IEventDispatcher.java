/*
 * Registration of listeners that receive integer-coded events with a context.
 */
package com.synelin.navigation.interfaces;

public interface IEventDispatcher {
    void addEventListener(IEventListener eventListener);

    void removeEventListener(IEventListener eventListener);
}
