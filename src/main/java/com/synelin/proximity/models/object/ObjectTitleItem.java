/*
 * Holds one text in five language slots. The String constructor copies one title into every slot;
 * the JSON constructor maps the slots with ModelParser.mapAll and URL-decodes each non-null one.
 * getLanguageString returns the slot matching the app's lang resource, falling back to en.
 */
package com.synelin.proximity.models.object;

import android.content.Context;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;
import com.synelin.proximity.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class ObjectTitleItem implements ModelClass, Serializable {

	private static final long serialVersionUID = 1002L;

	private String hu, en, de, fr, it;

	public ObjectTitleItem(String title) {
		hu = en = de = fr = it = title;
	}

	public ObjectTitleItem(JSONObject json) {

		ModelParser.mapAll(this, json);
		try {
			// Decodes in the order en, hu, de, fr, it, so "Caf%C3%A9+bar" becomes "Café bar"; an
			// exception skips the slots not yet decoded.
			if(en!=null)
			en = URLDecoder.decode(en, "utf-8");
			if(hu!=null)
			hu = URLDecoder.decode(hu, "utf-8");
			if(de!=null)
			de = URLDecoder.decode(de, "utf-8");
			if(fr!=null)
			fr = URLDecoder.decode(fr, "utf-8");
			if(it!=null)
			it = URLDecoder.decode(it, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matching slot wins only when non-null; for lang "fr" with fr null, en is returned, and en
	 * itself may be null.
	 */
	public String getLanguageString(Context context) {
		
		String language = context.getString(R.string.lang);
		
		if (en != null && language.equals("en"))
			return en;
		if (de != null && language.equals("de"))
			return de;
		if (hu != null && language.equals("hu"))
			return hu;
		if (fr != null && language.equals("fr"))
			return fr;
		if (it != null && language.equals("it"))
			return it;
		
		return en;
	}

}
