/*
 * A serializable model whose two public fields are filled from a JSON object by ModelParser.mapAll
 * in its only constructor.
 */
package com.synelin.proximity.models.object;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;

import java.io.Serializable;

import org.json.JSONObject;

public class ObjectAnswersItem implements ModelClass, Serializable {

	private static final long serialVersionUID = 1003L;

	public Integer d;
	public String t;
	
	public ObjectAnswersItem(JSONObject json) {

		ModelParser.mapAll(this, json);
	}


}
