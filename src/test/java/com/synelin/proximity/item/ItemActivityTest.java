package com.synelin.proximity.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.manager.ConfigManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemActivityTest {

    @Rule
    public ApiServer api = new ApiServer();

    @Before
    public void setUp() {
        ConfigManager.getInstance().reset();
        ConfigManager.getInstance().setConfig(RuntimeEnvironment.getApplication(),
                "{\"config_navigation_bar_background_color\":\"#2f327f\",\"see_all_color\":\"#00a0e0\",\"default_image_content_mode\":\"scaleAspectFill\"}");
    }

    private static ItemActivity open(String contentType, String contentId) {
        Intent intent = new Intent(AppGlobals.CATEGORY_ACTION)
                .putExtra("contentId", contentId).putExtra("contentType", contentType).putExtra("contentTitle", "Schatz");
        return Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
    }

    private static <T extends View> T waitFor(ItemActivity activity, int id) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View view = activity.findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE && view.isShown())
                return (T) view;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void showsTheLoadedItemAndOpensASubItemOfItsList() throws Exception {
        ItemActivity activity = open("exhibits", "3301");

        TextView description = waitFor(activity, R.id.detailsDesc);
        assertNotNull(description);
        assertEquals("Eine Schale aus getriebenem Gold.", description.getText().toString());
        TextView imageTitle = waitFor(activity, R.id.imageTitle);
        assertEquals("Goldschale", imageTitle.getText().toString());

        // the second tab lists the item's exhibits; tapping one opens it as its own item
        ItemSubFragment list = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof ItemSubFragment)
                list = (ItemSubFragment) fragment;
        RecyclerView recycler = list.getView().findViewById(R.id.recyclerView);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        assertEquals(2, recycler.getAdapter().getItemCount());
        recycler.getChildAt(1).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppGlobals.CATEGORY_ACTION, next.getAction());
        assertEquals("3303", next.getStringExtra("contentId"));
        assertEquals("exhibits", next.getStringExtra("contentType"));
        assertEquals("Armreif", next.getStringExtra("contentTitle"));
    }

    @Test
    public void aFailedContentRequestShowsTheErrorViewWithReload() throws Exception {
        ItemActivity activity = open("exhibits", "3399"); // the server has no such item

        assertNotNull(waitFor(activity, R.id.error));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvReload).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }
}
