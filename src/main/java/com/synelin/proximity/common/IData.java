/*
 * Exposes one untyped data object held by the implementer.
 */
package com.synelin.proximity.common;

public interface IData {
    Object getData();
}
