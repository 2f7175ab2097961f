/*
 * Subclass of IndoorMapActivity that adds no members or behaviour.
 */
package com.synelin.proximity.map;

public class IndoorMapActivityL extends IndoorMapActivity {
}
