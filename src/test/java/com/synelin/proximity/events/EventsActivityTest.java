package com.synelin.proximity.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.info.InfoFragment;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

    @Rule
    public ApiServer api = new ApiServer();

    @Before
    public void setUp() {
        // The config singleton is reset and emptied so that each test starts from the same
        // settings.
        ConfigManager.getInstance().reset();
        ConfigManager.getInstance().setConfig(AppApplication.app, "{}");
        RequestManager.baseUrl = api.server.url("/event-list/").toString();
    }

    /**
     * Waits up to 5 s and idles the main looper every 20 ms; unlike EventMenuFixture.waitUntil it
     * returns quietly on timeout, leaving the assertions after it to report the failure.
     */
    private static void await(Callable<Boolean> state) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!state.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static RecyclerView eventsOfTheMonth(final ViewPager months) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A month page's view exists only once the pager has an adapter and has created a
                // child.
                return months.getAdapter() != null && months.getChildCount() > 0;
            }
        });
        // Child 0 is the first month page; with a single month it is the only one.
        RecyclerView list = months.getChildAt(0).findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // measure(0, 0) passes two UNSPECIFIED specs of size 0, and layout then fixes the list at
        // 480 × 2000 so its rows are created.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void showsTheEventsListAndOpensTheSelectedEvent() throws Exception {
        final EventsActivity activity = Robolectric.buildActivity(EventsActivity.class,
                new Intent(AppGlobals.HOME_ACTION)).setup().get();
        final EventsPagerFragment pager = (EventsPagerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.mainContent);
        final ViewPager months = pager.getView().findViewById(R.id.pager);
        // one month tab (May 2030) holding the two events of /de/events
        assertEquals(1, months.getAdapter().getCount());
        RecyclerView list = eventsOfTheMonth(months);
        // Row 0 holds the first of the two events.
        View item = list.getChildAt(0);
        assertEquals("Kongress Nord", ((TextView) item.findViewById(R.id.tvDesc1)).getText().toString());
        // the row spans the list, its title with it
        assertEquals(list.getWidth(), item.getWidth());
        assertTrue(item.findViewById(R.id.tvDesc1).getWidth() > 0);

        // tapping it selects the event and opens its info page, which loads /de/events/7201
        item.performClick();
        // Waits until the info fragment shows the loaded title, which arrives with the event's own
        // request.
        await(new Callable<Boolean>() {
            public Boolean call() {
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
                return shown instanceof InfoFragment && shown.getView() != null
                        && "Kongress Nord".contentEquals(((TextView) shown.getView().findViewById(R.id.tvTitle)).getText());
            }
        });
        // The selection is stored on the application as the event's numeric id.
        assertEquals(7201, AppApplication.app.selectedEventId);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
        assertTrue(shown instanceof InfoFragment);
        assertEquals("Kongress Nord", ((TextView) shown.getView().findViewById(R.id.tvTitle)).getText().toString());
        // the side menu now holds the submenu of the loaded event
        assertEquals("Redner", activity.menuView.findItemById("speakers").getTitle(activity));
    }

    @Test
    public void aFailedEventsRequestShowsTheErrorAndReloadLoadsTheList() throws Exception {
        // With the base under /gone/ the list request fails, and the page's error view shows it.
        RequestManager.baseUrl = api.server.url("/gone/").toString();
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class,
                new Intent(AppGlobals.HOME_ACTION)).setup().get();
        // The same page view is polled before and after reload, so reload must refill this view
        // instead of replacing the fragment.
        final View page = activity.getSupportFragmentManager().findFragmentById(R.id.mainContent).getView();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.error).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, page.findViewById(R.id.error).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvReload).getVisibility());

        // the server is back: reload hides the error and fills the month pager
        RequestManager.baseUrl = api.server.url("/event-list/").toString();
        page.findViewById(R.id.tvReload).performClick();
        final ViewPager months = page.findViewById(R.id.pager);
        // Only the adapter's presence is awaited here; the page count is checked afterwards.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return months.getAdapter() != null;
            }
        });
        assertEquals(View.GONE, page.findViewById(R.id.error).getVisibility());
        assertEquals(1, months.getAdapter().getCount());
    }

    @Test
    public void aPasswordProtectedEventAsksForTheLoginFirst() throws Exception {
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class,
                new Intent(AppGlobals.HOME_ACTION)).setup().get();
        ViewPager months = activity.findViewById(R.id.pager);
        // Row 1 is the second event, the protected one.
        eventsOfTheMonth(months).getChildAt(1).performClick();

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppGlobals.LOGIN_ACTION, login.getAction());
        // The login intent carries the event's id and password as strings taken from the list
        // data.
        assertEquals("7202", login.getStringExtra("id"));
        assertEquals("geheim", login.getStringExtra("password"));
        // The selected id is still -1 after the tap, so the protected event was not selected.
        assertEquals(-1, AppApplication.app.selectedEventId);
    }
}
