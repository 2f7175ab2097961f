/*
 * Checks that three model classes copy JSON into their fields through their constructors.
 * ConfigXOMapConfig covers numbers sent as text, values of the wrong type, JSON null and absent
 * keys. ConfigShareItem covers a key stored in a differently named field and nested language
 * objects. MenuItem covers renamed keys and booleans given as text or numbers.
 */
package com.torroro.framework.util.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.synelin.proximity.models.MenuItem;
import com.synelin.proximity.models.config.ConfigShareItem;
import com.synelin.proximity.models.config.ConfigXOMapConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelParserTest {

    @Test
    public void mapAllFillsPresentKeysAndLeavesAbsentOrWronglyTypedOnesAtTheirDefaults() throws Exception {
        JSONObject json = new JSONObject()
                .put("map_max_zoom", 21)
                .put("config_navigation_line_size", "6")          // number sent as text
                .put("config_navigation_line_color", "#ff0000")
                .put("config_debug_mode", true)
                .put("config_gps_switcher_delay", "soon")          // wrong type
                .put("config_routeRecalculate_buffer", new JSONObject().put("a", 1)) // wrong type
                .put("config_redTitle_text_color", JSONObject.NULL);
        // OnlyZoneMode is absent

        ConfigXOMapConfig config = new ConfigXOMapConfig(json);

        assertEquals(21, config.map_max_zoom);
        // The text "6" is converted to the int field, giving 6.
        assertEquals(6, config.config_navigation_line_size);
        assertEquals("#ff0000", config.config_navigation_line_color);
        assertTrue(config.config_debug_mode);
        // Values that cannot be converted leave the numeric fields at 0, both for "soon" and for a
        // nested object.
        assertEquals(0, config.config_gps_switcher_delay);
        assertEquals(0, config.config_routeRecalculate_buffer);
        // JSON null gives a null field.
        assertNull(config.config_redTitle_text_color);
        // OnlyZoneMode is absent from the JSON, yet true, so true is the field's own default.
        assertTrue(config.OnlyZoneMode);
    }

    @Test
    public void mapPutsAKeyIntoAFieldOfAnotherNameAndBuildsNestedModels() throws Exception {
        JSONObject json = new JSONObject()
                .put("default", new JSONObject().put("de", "Schau mal").put("en", "Look"))
                .put("tours", new JSONObject().put("de", "Tour"))
                .put("events", "not an object");

        ConfigShareItem share = new ConfigShareItem(json);

        android.content.Context context = RuntimeEnvironment.getApplication();
        // Which translation comes back depends on R.string.lang in the resources the test
        // resolves: "en" selects the English text, anything else the German.
        String expected = "en".equals(context.getString(com.synelin.proximity.R.string.lang)) ? "Look" : "Schau mal";
        assertEquals(expected, share.defaultt.getLanguageString(context));
        assertNotNull(share.tours);
        // A plain string in place of a language object still builds the model, and the same text
        // comes back whatever the language.
        assertEquals("not an object", share.events.getLanguageString(context)); // plain text: same in every language
        // A key missing from the JSON leaves its nested model null.
        assertNull(share.exhibits);
    }

    @Test
    public void menuItemTakesRenamedKeysAndKeepsRawValuesForObjectFields() throws Exception {
        JSONObject json = new JSONObject()
                .put("menu_id", 42)
                .put("icon", "http://127.0.0.1/icon.png")
                .put("api", "true")
                .put("fullScreenWebView", 1)
                .put("title", "Programm");

        MenuItem item = new MenuItem(json);

        // The number 42 under "menu_id" ends up as the string "42" in id.
        assertEquals("42", item.id);
        assertEquals("http://127.0.0.1/icon.png", item.icon);
        // Both the string "true" and the number 1 are read as true.
        assertTrue(item.api);
        assertTrue(item.fullScreenWebView);
        // An absent boolean key leaves getDetailedFirstItem false.
        assertFalse(item.getDetailedFirstItem);
        assertEquals("Programm", item.getTitle(RuntimeEnvironment.getApplication()));
    }
}
