/*
 * Describes one page element. Image, url and button background each have a generic value and an
 * _android value, and the getters choose between them. Text comes in four languages.
 */
package com.synelin.proximity.models.config;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;

import org.json.JSONObject;

public class ConfigPageElement implements ModelClass ,Cloneable {

    //  >>  Constructors and member-variables
    public String type;
    public String image;
    public String image_android;
    public String buttonBackgroundColor;
    public ConfigText text;
    public String titleColor;
    public String url;
    public String url_android;
    public String buttonBackgroundImage;
    public String buttonBackgroundImage_android;
    public String vhsType;

    public ConfigPageElement(JSONObject json) {
        // text is mapped on its own line after mapAll.
        ModelParser.mapAll(this, json);
        ModelParser.map(this, json,
                "text", "text"
        );
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares its ConfigText with the original.
     * Null is returned only if clone throws.
     */
    public ConfigPageElement copy() {
        try {
            return (ConfigPageElement) this.clone();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getUrl prefers url_android, so a value set here is hidden whenever url_android is non-blank.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Uses trim, so a url of only spaces counts as empty. The two getters below check length only,
     * so whitespace-only values pass through them.
     */
    public String getUrl() {
        if (url_android != null && url_android.trim().length() > 0)
            return url_android;
        else if (url != null && url.trim().length() > 0)
            return url;
        else
            return null;
    }

    public String getButtonBackgroundImage() {
        if (buttonBackgroundImage_android != null && buttonBackgroundImage_android.length() > 0)
            return buttonBackgroundImage_android;
        else if (buttonBackgroundImage != null && buttonBackgroundImage.length() > 0)
            return buttonBackgroundImage;
        else
            return null;
    }

    public String getImage() {
        if (image_android != null && image_android.length() > 0)
            return image_android;
        else if (image != null && image.length() > 0)
            return image;
        else
            return null;
    }

    public static class ConfigText implements ModelClass {
        public String en;
        public String de;
        public String fr;
        public String it;

        public ConfigText(JSONObject json) {
            ModelParser.mapAll(this, json);
        }

        /**
         * Any other language, including null, falls back to en; for example, "es" returns the
         * English text.
         */
        public String getTextForLang(String lang) {
            if ("en".equals(lang))
                return en;
            else if ("it".equals(lang))
                return it;
            else if ("fr".equals(lang))
                return fr;
            else if ("de".equals(lang))
                return de;
            else
                return en;
        }
    }
}
