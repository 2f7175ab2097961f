/*
 * Accepts an untyped data object pushed into the implementer.
 */
package com.synelin.proximity.common;

public interface IDataUpdate {
    void setData(Object data);
}
