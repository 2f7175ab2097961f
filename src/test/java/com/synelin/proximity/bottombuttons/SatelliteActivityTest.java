package com.synelin.proximity.bottombuttons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.events.EventMenuFixture;
import com.synelin.proximity.item.ItemActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The satellite page: the exhibitor an item points to, opened from the item's satellite button. */
@RunWith(RobolectricTestRunner.class)
public class SatelliteActivityTest {

    @Rule
    public ApiServer api = new ApiServer();

    @Test
    public void theItemsSatelliteButtonShowsTheExhibitorAndItsFindUsOpensItsLevelMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The config singleton keeps its state between tests, so it is reset and given an empty
        // config.
        ConfigManager.getInstance().reset();
        ConfigManager.getInstance().setConfig(app, "{}");
        RequestManager.baseUrl = api.server.url("/maps/").toString();
        Intent intent = new Intent(AppGlobals.CATEGORY_ACTION)
                .putExtra("contentId", "1750").putExtra("contentType", "exhibits").putExtra("contentTitle", "Hobelbank");
        final ItemActivity item = Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
        // Waits for the description that comes with the loaded item, so the bottom bar is checked
        // after the item's data arrived.
        EventMenuFixture.waitUntil(() -> item.findViewById(R.id.detailsDesc) != null
                && "Eine Hobelbank aus Eiche.".contentEquals(((TextView) item.findViewById(R.id.detailsDesc)).getText()));
        // the button in the item page's bottom bar
        View button = item.findViewById(R.id.bottomLayout).findViewById(R.id.satellite);
        assertTrue(button.isShown());
        button.performClick();

        // The shadow only records the started intent, so the satellite activity is built from it
        // by hand.
        Intent satellite = shadowOf(app).getNextStartedActivity();
        assertEquals("com.synelin.ikv.SATELLITE", satellite.getAction());
        final SatelliteActivity page = Robolectric.buildActivity(SatelliteActivity.class, satellite).setup().get();
        EventMenuFixture.waitUntil(() -> page.findViewById(R.id.findUs).getVisibility() == View.VISIBLE);
        assertEquals("Werkzeuge aus Holz.", ((TextView) page.findViewById(R.id.description)).getText().toString());

        page.findViewById(R.id.findUs).performClick();

        Intent findUs = shadowOf(app).getNextStartedActivity();
        assertEquals(AppGlobals.INDOOR_MAP_ACTION, findUs.getAction());
        // poi_id is read as an int with 0 as the fallback, while map_level is read as a string.
        assertEquals(1732, findUs.getIntExtra("poi_id", 0));
        assertEquals("1722", findUs.getStringExtra("map_level"));
    }
}
