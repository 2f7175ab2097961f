/*
 * Lifecycle hooks that an activity forwards to a component controller: start, stop and destroy.
 */
package com.synelin.navi.components;

public interface IController {
    void onStartActivity();

    void onStopActivity();

    void onDestroyActivity();
}
