/*
 * Opens the VHS today screen, picks a day in its date picker, and checks that the fragment shows
 * that date in German long form and lists only that day's events from a MockWebServer. The default
 * time zone is first set so that local time is 8 in the morning, and the config points
 * vhsTodayEventURL at the server. GeneralActivity is then started with provider 2. The test finds
 * the DatePickerListFragment nested one level down, clicks its date button, sets the dialog's date
 * and confirms. tearDown restores the JVM-wide default zone and stops the server, so later tests
 * are not affected.
 */
package com.synelin.vhsapp.fragments.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.synelin.ikv.R;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.common.components.GeneralActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.BaseItem;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The VHS "Zeiten" tab (GeneralActivity with the today provider, as TodayCategoryFragment opens it): a day picked, its shows. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerListFragmentTest {

    /**
     * One hour and one day in milliseconds; DAY is 86,400,000.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    /**
     * Captured when the test instance is created, before the test changes the JVM-wide default, so
     * tearDown can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final MockWebServer vhs = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        vhs.shutdown();
    }

    /**
     * Polls every 20 ms for up to 5 s, idling the main looper on each round, then idles once more.
     * At the timeout it returns without failing, and the assertions that follow then fail.
     */
    private static void waitFor(BooleanSupplier state) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !state.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches only one level of nesting: the child fragments of each fragment the activity holds.
     * Returns null until the fragment is attached.
     */
    private static DatePickerListFragment times(GeneralActivity activity) {
        for (Fragment host : activity.getSupportFragmentManager().getFragments())
            for (Fragment fragment : host.getChildFragmentManager().getFragments())
                if (fragment instanceof DatePickerListFragment)
                    return (DatePickerListFragment) fragment;
        return null;
    }

    @Test
    public void aDayPickedInTheMorningIsShownAndListed() throws Exception {
        // a zone in which it is now 8 in the morning
        long offset = (8 * HOUR - System.currentTimeMillis() % DAY + DAY) % DAY;
        // Offsets over 12 hours are shifted back by a day to stay in a usable range: 22h becomes
        // −2h, and 10:00 UTC minus 2 hours is 08:00. SimpleTimeZone without rules has no daylight
        // saving.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 12 * HOUR ? offset - DAY : offset), "morning"));
        // Two one-day events in day-month-year form, on 13 and 14 May 2031; only the second should
        // survive the date filter.
        vhs.enqueue(new MockResponse().setBody("{\"objects\": {\"events\": ["
                + "{\"id\": \"1\", \"title\": \"Vortrag\", \"date_start\": \"13-05-2031\", \"date_end\": \"13-05-2031\"},"
                + "{\"id\": \"2\", \"title\": \"Führung\", \"date_start\": \"14-05-2031\", \"date_end\": \"14-05-2031\"}]}}"));
        vhs.start();
        ConfigManager.getInstance().reset();
        // The fragment builds its request URL from the vhsTodayEventURL config key, so the config
        // has to be set before the activity starts.
        ConfigManager.getInstance().setConfig(AppApplication.app, "{\"vhsTodayEventURL\": \"" + vhs.url("/vhs/") + "\"}");

        Intent intent = new Intent("com.synelin.ikv.GENERAL").putExtra("providerId", 2).putExtra("contentTitle", "Heute");
        GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
        waitFor(() -> times(activity) != null && times(activity).getView() != null);
        View page = times(activity).getView();
        page.findViewById(R.id.btnDatePicker).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The picker is a DialogFragment registered with the tag "datePicker" in the activity's
        // fragment manager, not in the page's child manager.
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // DatePicker months are zero-based, so 4 is May: this sets 14 May 2031, which is shown
        // below as "14. Mai 2031".
        dialog.updateDate(2031, 4, 14);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("14. Mai 2031", ((TextView) page.findViewById(R.id.tvDatePicker)).getText().toString());
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // One item: of the two events served, only "Führung" is dated 14-05-2031.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Führung", ((BaseItem) ((BaseRecyclerViewHolderAdapter) list.getAdapter()).getItem(0)).title);
        // The single request went to the configured /vhs/ path followed by "de/".
        assertEquals("/vhs/de/", vhs.takeRequest().getPath());
    }
}
