/*
 * Holds one process-wide instance, created on the first getInstance call, with the language and
 * institute that Api puts into every request path. The setters return the instance so they can be
 * chained.
 */
package com.synelin.navi.common;

import android.content.Context;

/**
 * What the navigation module shares: the context, the institute and the language it works in.
 */
public class Common {

    /**
     * Set these values before calling Api, or requests go out with institute 0 and a null
     * language.
     */
    private static Common instance;

    private Context context;
    private int instituteId;
    private String lang;

    private Common() {
    }

    public static Common getInstance() {
        if (instance == null)
            instance = new Common();
        return instance;
    }

    public Common setContext(Context context) {
        this.context = context;
        return this;
    }

    public Common setInstituteId(int instituteId) {
        this.instituteId = instituteId;
        return this;
    }

    public Common setLang(String lang) {
        this.lang = lang;
        return this;
    }

    public int getInstituteId() {
        return instituteId;
    }

    public String getLang() {
        return lang;
    }
}
