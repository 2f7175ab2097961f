/*
 * Checks that Robolectric builds the application from the manifest as AppApplication and that it
 * registers itself in the static app field. It also checks that the chosen language reaches the
 * static lang, the stored default_language preference, AppLangProvider and Common.
 */
package com.synelin.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.synelin.navi.common.Common;
import com.torroro.framework.util.AppLangProvider;
import com.torroro.framework.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    @Test
    public void buildsAppApplicationFromTheManifest() {
        // The runner creates the application before the test method runs, and the cast throws if
        // the manifest names another class.
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();

        assertSame(app, AppApplication.app);
        // the device language is used when the app supports it, and stored for the next start
        String expected = app.supportedLanguages.contains(Locale.getDefault().getLanguage())
                ? Locale.getDefault().getLanguage() : AppApplication.defaultLanguage;
        assertEquals(expected, AppApplication.lang);
        assertEquals(expected, Prefs.getInstance(app).getString("default_language"));
        assertEquals(expected, AppLangProvider.getInstance().lang);
        assertEquals(expected, Common.getInstance().getLang());
        assertEquals("de", app.getCurrentLanguage());
    }
}
