/*
 * Returns typed items for one date, for a year and month, or as distinct entries.
 */
package com.synelin.proximity.common;

import java.util.List;

public interface ICustomDataAdapter<T> {
    List<T> getForDate(String date);
    List<T> getDistinct();
    List<T> getForMonth(int year, int month);
}
