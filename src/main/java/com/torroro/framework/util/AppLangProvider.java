/*
 * Eagerly built singleton holding a mutable, app-wide language code that starts as "de".
 */
package com.torroro.framework.util;

public class AppLangProvider {
    private static final AppLangProvider ourInstance = new AppLangProvider();

    private AppLangProvider() {
    }

    public static AppLangProvider getInstance() {
        return ourInstance;
    }

    public String lang = "de";
}
