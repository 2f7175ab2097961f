/*
 * Describes a main-screen advert parsed from JSON by ModelParser.mapAll, with display strings, a
 * link and an optional menu trigger. getUrl builds the final link from url and url_parameter, and
 * isMenuTrigger reports whether triggerMenu is set.
 */
package com.synelin.proximity.models.object;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;
import com.synelin.proximity.AppApplication;

import java.io.Serializable;

import org.json.JSONObject;

public class ObjectMainAdvert implements ModelClass, Serializable {

	private static final long serialVersionUID = 1089L;
	
	public static final String TYPE_BUTTON = "button";

	public String type, image, buttonBackgroundColor, titleColor;

	public String triggerMenu;
	
	private String url;

	public String url_parameter;
	
	public ObjectTitleItem text;

	public String getUrl() {
		
		// With url_parameter "lang", appends the code from getCurrentLanguage; if that is "de",
		// "page/" becomes "page/de". url must then be non-null, since concat is called on it.
		if (url_parameter != null && "lang".equals(url_parameter)) {
			return url.concat(AppApplication.app.getCurrentLanguage());
		}
		
		return url;
	}

	/**
	 * True only for a non-null, non-empty triggerMenu.
	 */
	public boolean isMenuTrigger() {
		return triggerMenu != null && !triggerMenu.isEmpty();
	}
	
	public String getTriggerMenuId() {
		return triggerMenu;
	}

	public ObjectMainAdvert(JSONObject json) {

		ModelParser.mapAll(this, json);
	}
}
