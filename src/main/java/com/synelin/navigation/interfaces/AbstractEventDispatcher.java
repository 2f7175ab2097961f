/*
 * Base class for event sources. It keeps listeners in registration order and calls each onEvent
 * synchronously when notified. A listener added twice is notified twice, and remove drops only one
 * occurrence.
 */
package com.synelin.navigation.interfaces;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEventDispatcher implements IEventDispatcher {
    private List<IEventListener> mEventListeners = new ArrayList<>();

    @Override
    public void addEventListener(IEventListener listener) {
        mEventListeners.add(listener);
    }

    @Override
    public void removeEventListener(IEventListener listener) {
        mEventListeners.remove(listener);
    }

    protected void notifyEventListeners(int event, Object context) {
        for (IEventListener listener : mEventListeners) {
            listener.onEvent(event, context);
        }
    }
}
