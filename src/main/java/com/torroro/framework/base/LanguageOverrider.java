package com.torroro.framework.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Description: 앱의 언어를 기기 언어와 다르게 지정하는 클래스. Activity 의 onCreate (super.onCreate 전)에서
 * setLanguage 를 부르면 그 Activity 와 Application 의 리소스가 지정한 언어로 읽힌다.
 */
public class LanguageOverrider {

    /**
     * Static methods only.
     */
    private LanguageOverrider() {}

    /**
     * context(와 그 Application)의 리소스 언어를 language (예: "de", "en")로 바꾼다.
     */
    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context, String language) {
        if (context == null || language == null || language.length() == 0)
            return;

        // A language code only, such as "de", so the locale carries no region.
        Locale locale = new Locale(language);
        // This changes the default locale for the whole process, including formatters that use the
        // default locale.
        Locale.setDefault(locale);

        updateResources(context.getResources(), locale);

        Context app = context.getApplicationContext();
        // Application resources are often a separate object. Updating them too keeps strings read
        // through the application context in the same language, and the reference check avoids
        // updating the same object twice.
        if (app != null && app.getResources() != context.getResources())
            updateResources(app.getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        // A copy, so the configuration object returned by resources is not changed directly.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * 설정의 첫 번째 언어 (API 24 이상).
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration configuration) {
        // Index 0 is the first preferred language. Call this only on API 24 or higher.
        return configuration.getLocales().get(0);
    }

    /**
     * 설정의 언어 (API 24 미만).
     */
    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration configuration) {
        return configuration.locale;
    }
}
