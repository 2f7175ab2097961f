/*
 * Single no-argument, no-result callback invoked through execute.
 */
package com.synelin.navi.engine;

public interface IPeriodic {
    void execute();
}
