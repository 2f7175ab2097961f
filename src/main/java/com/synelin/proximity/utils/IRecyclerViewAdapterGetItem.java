package com.synelin.proximity.utils;

/**
 * Defines a method to return the object of an index
 */
public interface IRecyclerViewAdapterGetItem {
    /**
     * position is the index of the item in the adapter's data.
     */
    Object getItem(int position);
}
