/*
 * Robolectric tests that open ItemActivity with an intent, let it load its content from the
 * ApiServer mock, and check what it shows and what it starts when tapped. Each test polls the main
 * looper through waitFor until a view is shown. It then either checks the intent the app queued or
 * uses startNext to resolve and start that intent's activity and check the next screen. setUp
 * resets the event fixture and ConfigManager before every test. openT12 sets
 * RequestManager.baseUrl before building the activity, so the item requests go to the
 * item-activity data.
 */
package com.synelin.proximity.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.WebViewActivity;
import com.synelin.proximity.base.view.VideoHandlerView;
import com.synelin.proximity.events.EventMenuFixture;
import com.synelin.proximity.item.gallery.GalleryFullScreen;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.torroro.framework.util.Prefs;

import okhttp3.mockwebserver.MockResponse;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ItemActivityTest {

    /**
     * Mock HTTP server for the item data; tests can override a path with api.answer and count
     * requests through api.server.
     */
    @Rule
    public ApiServer api = new ApiServer();

    /**
     * ConfigManager is reset and then given a fixed config, so each test starts with the same
     * colours and image content mode whatever an earlier test set.
     */
    @Before
    public void setUp() throws Exception {
        EventMenuFixture.freshInstall();
        ConfigManager.getInstance().reset();
        ConfigManager.getInstance().setConfig(RuntimeEnvironment.getApplication(),
                "{\"config_navigation_bar_background_color\":\"#2f327f\",\"see_all_color\":\"#00a0e0\",\"default_image_content_mode\":\"scaleAspectFill\"}");
    }

    /**
     * Builds the intent the app uses for items; setup() takes the activity through create, start
     * and resume before it is returned.
     */
    private static ItemActivity open(String contentType, String contentId) {
        Intent intent = new Intent(AppGlobals.CATEGORY_ACTION)
                .putExtra("contentId", contentId).putExtra("contentType", contentType).putExtra("contentTitle", "Schatz");
        return Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 100 times, each time running the main looper's queued work and then sleeping 50
     * ms, so it gives up after about 5 seconds and returns null. A view counts only if it is
     * VISIBLE and isShown, and isShown also needs every ancestor to be visible. The cast is
     * unchecked, so a wrong view type fails only at the caller.
     */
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

    /** The list of an ItemSubFragment of the activity, laid out so that its rows can be tapped. */
    private static RecyclerView subList(ItemActivity activity) {
        // Needs at least one attached ItemSubFragment; otherwise list stays null and the lookup
        // below throws. If there are several, the last one in the manager's list is used.
        ItemSubFragment list = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof ItemSubFragment)
                list = (ItemSubFragment) fragment;
        RecyclerView recycler = list.getView().findViewById(R.id.recyclerView);
        // Robolectric runs no layout pass here on its own, so without this measure and layout at
        // 480 by 800 the RecyclerView would have no child rows and getChildAt would return null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler;
    }

    /** Opens item 1201 or 1202 of this class's data (api/item-activity) and waits for its info page's view. */
    private ItemActivity openT12(String contentId, int viewId) throws InterruptedException {
        // Must come before open, so the requests for 1201 or 1202 go to the item-activity path of
        // the mock server.
        RequestManager.baseUrl = api.server.url("/item-activity/").toString();
        ItemActivity activity = open("exhibits", contentId);
        assertNotNull(waitFor(activity, viewId));
        return activity;
    }

    /** Starts the activity that the intent the app sent resolves to, as Android would. */
    private static Activity startNext() throws ClassNotFoundException {
        // Takes the next queued start, so the caller must make the click first; it is null if
        // nothing was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Resolves the intent to its activity class, using default-only matching as Android would.
        // If no activity in the manifest matches, info is null and the next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the work the new activity posted during setup, so its views are filled before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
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
        RecyclerView recycler = subList(activity);
        // The item has two exhibits, so the list has two rows; tapping the second row should start
        // 3303, named "Armreif", with the same action and type as the current item.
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
        // In the error state, the reload text is shown and the loading indicator is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvReload).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void takeMeThereSendsTheMapActionWithTheItemsId() throws Exception {
        ItemActivity activity = openT12("1201", R.id.takeMeButton);

        activity.findViewById(R.id.takeMeButton).performClick();

        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppGlobals.MAP_ACTION, map.getAction());
        // The map action carries the ids as a serializable list, here the single Integer 1201
        // rather than a string, and the comparison with a List of Integer depends on that.
        assertEquals(Arrays.asList(1201), map.getSerializableExtra("data"));
        assertEquals("Harfe", map.getStringExtra("title"));
    }

    @Test
    public void allListsTheItemsSubpointsAndATapOpensOne() throws Exception {
        ItemActivity activity = openT12("1201", R.id.homeItemTextAll);

        // The "all" link starts another ItemActivity for the subpoints; startNext builds it so its
        // sub-list can be checked.
        activity.findViewById(R.id.homeItemTextAll).performClick();
        RecyclerView recycler = subList((ItemActivity) startNext());
        // Item 1201 has six subpoints; the sixth row opens 1216 with its own title.
        assertEquals(6, recycler.getAdapter().getItemCount());
        recycler.getChildAt(5).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("1216", next.getStringExtra("contentId"));
        assertEquals("Fuß", next.getStringExtra("contentTitle"));
    }

    @Test
    public void aVideoNotOnYouTubeOpensTheVideoScreenWithItsUrl() throws Exception {
        ItemActivity activity = openT12("1201", R.id.videoLayout);

        // Item 1201's video URL is not a YouTube link, so the click should start the screen whose
        // content view is a VideoHandlerView.
        activity.findViewById(R.id.videoLayout).performClick();
        Activity video = startNext();

        // The player is the first child of the content frame, and its VideoView's URI shows which
        // file is played.
        VideoHandlerView player = (VideoHandlerView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/harfe.mp4", shadowOf(player.videoView).getVideoURIString());
    }

    @Test
    public void aYouTubeVideoOpensTheWebViewWithItsUrlAndTitle() throws Exception {
        ItemActivity activity = openT12("1202", R.id.videoLayout);

        // Item 1202's video is a YouTube link, which opens in WebViewActivity instead; the toolbar
        // title and the loaded page URL are checked there.
        activity.findViewById(R.id.videoLayout).performClick();
        Activity web = startNext();

        assertTrue(web instanceof WebViewActivity);
        assertEquals("LAUTE", ((TextView) web.findViewById(R.id.toolBarTitle)).getText().toString());
        assertEquals("https://www.youtube.com/watch?v=laute",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void tappingTheImageCarouselOpensTheFullScreenGallery() throws Exception {
        ItemActivity activity = openT12("1201", R.id.autoScrollViewPager);

        View carousel = activity.findViewById(R.id.autoScrollViewPager);
        // A down and an up at the same point, 50 ms apart, are sent as a tap through the
        // carousel's touch handling rather than through performClick.
        long now = SystemClock.uptimeMillis();
        carousel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        Activity gallery = startNext();

        assertTrue(gallery instanceof GalleryFullScreen);
        // The gallery pages through the item's two images, and its close button finishes it.
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.viewPager)).getAdapter().getCount());
        gallery.findViewById(R.id.fullClose).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void theAudioButtonPlaysTheItemsAudioAndPauseStopsIt() throws Exception {
        // Registers the MP3 with a duration of 60000 ms and no preparation delay;
        // ShadowMediaPlayer needs media info for a data source before a player can use it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/harfe.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ItemActivity activity = openT12("1201", R.id.audioLayout);

        activity.findViewById(R.id.audioLayout).performClick();
        // Advancing the looper clock by 1300 ms lets the progress updates run, so the current-time
        // label reads 0:01, one whole second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        TextView time = activity.findViewById(R.id.songCurrentDurationLabel);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.songLayout).getVisibility());
        assertEquals("0:01", time.getText().toString());

        activity.findViewById(R.id.songPause).performClick();
        // Two more seconds after the pause leave the label at 0:01, which shows the updates
        // stopped with the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("0:01", time.getText().toString());
    }

    @Test
    public void aTopicWithoutImagesShowsItsTitle() throws Exception {
        // Overrides the server's answer for this path with a topic that has only an id and a title
        // and no images.
        api.answer("/de/topics/1203", new MockResponse().setBody("{\"id\": 1203, \"title\": \"Thema\"}"));
        TextView title = waitFor(open("topics", "1203"), R.id.title);
        assertEquals("Thema", title.getText().toString());
    }

    @Test
    public void offlineAnItemThatWasNotDownloadedOpensEmpty() throws Exception {
        // Sets the offline-download flag; item 9999 was never stored, and the request count below
        // must stay at zero.
        Prefs.getInstance(RuntimeEnvironment.getApplication()).setBoolean(AppApplication.PREFS_OFFLINE_SUCCESS, true);
        ItemActivity activity = open("exhibits", "9999");
        shadowOf(Looper.getMainLooper()).idle();
        // The main item fragment is still shown, and the zero request count shows no network call
        // was made.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.categoryContent) instanceof ItemMainFragment);
        assertEquals(0, api.server.getRequestCount());
    }
}
