/*
 * Inflates each layout in a themed context and checks it by reflection against the class that uses
 * it. Every declared field whose type is a View, apart from a fixed exclusion list, must have an
 * id resource of the same name that finds a view of the field's type in that layout. Mismatches
 * from all layouts are collected so one assertion reports them together.
 */
package com.synelin.proximity;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.synelin.proximity.events.EventsActivity;
import com.synelin.proximity.events.EventsFragment;
import com.synelin.proximity.events.EventsPagerFragment;
import com.synelin.proximity.events.data.EventsItemViewHolder;
import com.synelin.proximity.home.HomeActivity;
import com.synelin.proximity.home.HomeFragment;
import com.synelin.proximity.item.ItemDetailFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The layouts of the home, events list and item detail screens hold every view their code looks
 * up (ViewFinder and ButterKnife find a view field by the id of its name), of the field's type.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutsTest {

    /**
     * Wrapping the application in AppTheme lets theme attributes used by the layouts resolve at
     * inflation.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final List<String> missing = new ArrayList<>();

    // declared in EventsPagerFragment but never used by it
    private static final List<String> UNUSED = Arrays.asList("eventTypeScrollViewContent", "sortScrollViewContent", "clTabs");

    private void check(int layout, Class<?> code) {
        // Inflated without a parent, since only the tree of views matters here.
        View root = LayoutInflater.from(context).inflate(layout, null);
        for (Field field : code.getDeclaredFields()) {
            if (!View.class.isAssignableFrom(field.getType()) || UNUSED.contains(field.getName()))
                continue;
            // getIdentifier returns 0 when no id of that name exists, which is treated the same as
            // a view that is not found.
            int id = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
            View view = id == 0 ? null : root.findViewById(id);
            if (view == null || !field.getType().isInstance(view))
                missing.add(code.getSimpleName() + "." + field.getName() + (view == null ? "" : " is a " + view.getClass().getSimpleName()));
        }
    }

    @Test
    public void homeEventsListAndItemDetailLayoutsHoldTheViewsTheirCodeFinds() {
        check(R.layout.activity_home, HomeActivity.class);
        check(R.layout.fragment_home, HomeFragment.class);
        check(R.layout.activity_event_selector, EventsActivity.class);
        check(R.layout.fragment_event_selector_pager, EventsPagerFragment.class);
        check(R.layout.fragment_event_selector, EventsFragment.class);
        check(R.layout.item_event, EventsItemViewHolder.class);
        check(R.layout.fragment_details, ItemDetailFragment.class);
        // The failure message lists every mismatch from all seven checks.
        assertTrue(missing.toString(), missing.isEmpty());
    }
}
