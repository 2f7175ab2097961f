/*
 * Marker type shared by request results; it declares no methods.
 */
package com.torroro.framework.network.model;

public interface RequestResult {
}
