/*
 * Orders a String-to-Integer map's entries by value into a new LinkedHashMap, whose insertion
 * order then carries the ranking, and logs any map's entries at debug level.
 */
package com.synelin.navi.utils;

import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SortMapByValue {

    // returns a copy of the map ordered by value, descending when order is true
public static Map<String, Integer> sortByComparator(Map<String, Integer> map, final boolean order)
{
    // Entries are copied into a list because a map cannot be sorted in place; the input map itself
    // is left unchanged.
    List<Map.Entry<String, Integer>> list = new LinkedList<>(map.entrySet());
    Collections.sort(list, new Comparator<Map.Entry<String, Integer>>()
    {
        @Override
        public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2)
        {
            // When order is true, larger values come first, so {a=1, b=3} gives b then a; when
            // false, it gives a then b. A null value makes compareTo throw NullPointerException.
            if (order)
            {
                // getValue is entry value
                return o2.getValue().compareTo(o1.getValue());
            }
            else
            {
                return o1.getValue().compareTo(o2.getValue());

            }
        }
    });
    // LinkedHashMap keeps insertion order, so iterating the result follows the sorted list.
    Map<String, Integer> sortedMap = new LinkedHashMap<>();
    for (Map.Entry<String, Integer> entry : list)
    {
        sortedMap.put(entry.getKey(), entry.getValue());
    }

    return sortedMap;
}
public static void printMap(Map<String, Integer> map)
{
    for (Map.Entry<String, Integer> entry : map.entrySet())
    {
        // Writes one line per entry under the tag "lol", in the map's own iteration order.
        Log.d("lol","Key : " + entry.getKey() + " Value : " + entry.getValue());
    }
}

}
