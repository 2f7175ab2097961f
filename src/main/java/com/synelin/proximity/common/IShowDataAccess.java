/*
 * Returns ShowData collections, either all shows or those for one date string.
 */
package com.synelin.proximity.common;

import com.synelin.vhsapp.api.model.ShowData;

import java.util.Collection;

public interface IShowDataAccess {
    Collection<ShowData> getShowsForDate(String date);
    Collection<ShowData> getAllShows();
}
