/*
 * Checks that, on a tablet-sized configuration, the splash screen starts the tablet events home
 * and that this home lists the events served by the ApiServer rule. The splash activity is set up
 * and the test polls until some activity start is queued. It then checks that intent's action and
 * the activity it resolves to. Last, it points RequestManager.baseUrl at the mock server and
 * builds EventsActivityL from that same intent, so the events page is the one the splash asked
 * for.
 */
package com.synelin.proximity.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.events.EventMenuFixture;
import com.synelin.proximity.events.EventsActivityL;
import com.synelin.proximity.manager.RequestManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The "+sw600dp" qualifier adds a smallest width of 600dp to the test configuration, so resources
 * and layouts resolve as for a tablet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+sw600dp")
public class SplashTabletTest {
    @Rule
    public ApiServer api = new ApiServer();

    @Test
    public void onATabletTheSplashOpensTheTabletHomeWithTheEvents() throws Exception {
        // The storage permission is granted on the shadow application before the splash starts, so
        // the splash runs as it would with that permission already held.
        shadowOf(AppApplication.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // peekNextStartedActivity leaves the intent in the queue, so the getNextStartedActivity
        // call below still returns it.
        EventMenuFixture.waitUntil(() -> shadowOf(AppApplication.app).peekNextStartedActivity() != null);
        Intent home = shadowOf(AppApplication.app).getNextStartedActivity();
        assertEquals("com.synelin.ikv.HOME_L", home.getAction());
        // Resolving the intent through the package manager checks which activity the action is
        // registered for, not just the action string.
        assertEquals(EventsActivityL.class.getName(),
                AppApplication.app.getPackageManager().resolveActivity(home, 0).activityInfo.name);

        // The base URL has to be set before the activity is built, because setup runs the
        // activity's loading, which builds its request URLs from this field.
        RequestManager.baseUrl = api.server.url("/event-list/").toString(); // the events of EventsActivityTest
        EventsActivityL events = Robolectric.buildActivity(EventsActivityL.class, home).setup().get();
        ViewPager months = events.findViewById(R.id.pager);
        // Waits until the pager has an adapter and at least one page view; otherwise getChildAt(0)
        // below would return null.
        EventMenuFixture.waitUntil(() -> months.getAdapter() != null && months.getChildCount() > 0);
        RecyclerView list = months.getChildAt(0).findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The RecyclerView only creates row views after measure and layout; without a 1200 by 2000
        // layout, getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1200, 2000);
        assertEquals("Kongress Nord", ((TextView) list.getChildAt(0).findViewById(R.id.tvDesc1)).getText().toString());
    }
}
