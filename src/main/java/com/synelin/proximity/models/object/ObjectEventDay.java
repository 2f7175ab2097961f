/*
 * Models a day entry, either parsed from JSON or built from an id and a start and end string, and
 * sorts entries by their date_from value.
 */
package com.synelin.proximity.models.object;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;

import java.io.Serializable;

import org.json.JSONObject;

public class ObjectEventDay implements ModelClass, Serializable, Comparable<ObjectEventDay> {

	public int id;
	public String address, building, date_from, date_to;

	public ObjectEventDay(JSONObject json) {

		ModelParser.mapAll(this, json);
	}

	public ObjectEventDay(int id, String date_from, String date_to) {
		this.id = id;
		this.date_from = date_from;
		this.date_to = date_to;
	}

	@Override
	public int compareTo(ObjectEventDay another) {
		
		// A null start never sorts first: both null gives 0, non-null against null gives 1, and
		// null against non-null also gives 0.
		if (date_from == null && another.date_from == null) {
			return 0;
		} else if (date_from != null && another.date_from == null) {
			return 1;
		} else if (date_from == null && another.date_from != null) {
			return 0;
		}
			
		// Plain String ordering, so "10" sorts before "9" unless values share one fixed-width
		// format.
		return date_from.compareTo(another.date_from);
	}
}
