/*
 * Subclass of ItemActivity that adds no members of its own.
 */
package com.synelin.proximity.item;

public class ItemActivityL extends ItemActivity {
}
