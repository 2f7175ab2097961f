/*
 * Robolectric tests of the museum home, run against the mock server under /museum/ after
 * EventMenuFixture.freshInstall. Most tests build the home with the config read from the test
 * resource /api/museum/de/config.json and open a side-menu entry by position. Entry 1 holds the
 * offline switch, entry 2 the audio-guide keypad and entry 3 a web page. The first test starts at
 * the splash, goes through the download choice's online button and reaches the home. The offline
 * test then serves every request as an error to show that the home reads saved content.
 */
package com.synelin.proximity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.events.EventMenuFixture;
import com.synelin.proximity.base.WebViewFragment;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.splash.SplashActivity;

import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The museum home (HomeActivity): reached through the download choice, its offline content, audio guide, web page. */
@RunWith(RobolectricTestRunner.class)
public class MuseumHomeTest {

    @Rule
    public ApiServer api = new ApiServer();

    /**
     * The running application, cast so its offline state and started activities can be read.
     */
    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        EventMenuFixture.freshInstall();
        RequestManager.baseUrl = api.server.url("/museum/").toString();
    }

    /** The home as the download choice opens it, with the config of api/museum (the one the splash loads). */
    private HomeActivity startHome() throws Exception {
        // The resource is read as UTF-8 and set as the config before the home is built, because
        // the home reads its menu from it.
        ConfigManager.getInstance().setConfig(app, new String(MuseumHomeTest.class
                .getResourceAsStream("/api/museum/de/config.json").readAllBytes(), StandardCharsets.UTF_8));
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Clicks the menu row at the given position, then idles the main looper so the fragment it
     * opens is in place when the method returns.
     */
    private static void openMenu(HomeActivity home, int position) {
        ListView menu = home.menuView.findViewById(R.id.listView);
        menu.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The headline of the home page's last section (the first two are the slider and the programme plan). */
    private static String lastSectionTitle(HomeActivity home) throws Exception {
        // The sections load asynchronously, so the method waits for the adapter. The 480 by 4000
        // layout creates views for all sections, which makes the last child the last section.
        RecyclerView sections = home.findViewById(R.id.mainContent).findViewById(R.id.recyclerView);
        EventMenuFixture.waitUntil(() -> sections.getAdapter() != null);
        sections.measure(0, 0);
        sections.layout(0, 0, 480, 4000);
        View last = sections.getChildAt(sections.getChildCount() - 1);
        return ((TextView) last.findViewById(R.id.homeItemText)).getText().toString();
    }

    private Intent nextStarted() throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued while waiting, so
        // getNextStartedActivity can still take it afterwards.
        EventMenuFixture.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void offlineModeConfigLeadsThroughTheDownloadChoiceToTheHome() throws Exception {
        // The storage permission is granted beforehand, so the splash finds it already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent choice = nextStarted();
        assertEquals(AppGlobals.DOWNLOAD_ACTION, choice.getAction());
        // Resolving through the package manager checks that the manifest sends the download action
        // to DownloadActivity.
        assertEquals(DownloadActivity.class.getName(),
                app.getPackageManager().resolveActivity(choice, 0).activityInfo.name);
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, choice).setup().get();
        download.findViewById(R.id.activity_download_online_button).performClick();

        // The online button starts the home from the download activity, so the intent is read from
        // that activity's shadow.
        Intent home = shadowOf(download).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The home built from that intent shows "Highlights" as its last section.
        assertEquals("Highlights", lastSectionTitle(Robolectric.buildActivity(HomeActivity.class, home).setup().get()));
    }

    @Test
    public void settingsOfflineSwitchDownloadsTheContentThatTheHomeThenReads() throws Exception {
        HomeActivity home = startHome();
        openMenu(home, 1);
        home.findViewById(R.id.offline).performClick();
        // The offline switch asks for confirmation first, and its message names the download size.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("2 MB"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming restarts the home with the home action and leaves the app in offline mode.
        assertEquals(AppGlobals.HOME_ACTION, nextStarted().getAction());
        assertTrue(app.isOfflineMode());
        // the content, the menus, the home page, the map and the config, each asked for offline
        boolean askedForItem = false;
        // getRequestCount counts every request received. None have been taken yet in this test, so
        // the loop takes each queued request exactly once. The && means a body is only read for
        // the exhibit 3301 path.
        for (int i = api.server.getRequestCount(); i > 0; i--) {
            RecordedRequest request = api.server.takeRequest();
            askedForItem |= request.getPath().equals("/museum/de/exhibits/3301")
                    && request.getBody().readUtf8().contains("\"data[offline]\":\"true\"");
        }
        assertTrue(askedForItem);

        // offline now: the home shows what was saved even with the server gone
        api.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(500);
            }
        });
        assertEquals("Highlights", lastSectionTitle(startHome()));
    }

    @Test
    public void audioGuideOpensTheItemOfAKnownKeyOnly() throws Exception {
        HomeActivity home = startHome();
        openMenu(home, 2);
        // Keys 1 and 2 followed by OK enter the number 12.
        home.findViewById(R.id.number1).performClick();
        home.findViewById(R.id.number2).performClick();
        home.findViewById(R.id.numberOk).performClick();

        // Number 12 opens exhibit 3301 through the category action.
        Intent item = nextStarted();
        assertEquals(AppGlobals.CATEGORY_ACTION, item.getAction());
        assertEquals("3301", item.getStringExtra("contentId"));
        assertEquals("exhibits", item.getStringExtra("contentType"));

        // 99 is no key: the answer names no exhibit, nothing opens
        home.findViewById(R.id.audioDelete).performClick();
        home.findViewById(R.id.number9).performClick();
        home.findViewById(R.id.number9).performClick();
        assertEquals("99", ((TextView) home.findViewById(R.id.audioText)).getText().toString());
        home.findViewById(R.id.numberOk).performClick();
        RecordedRequest request;
        do {
            request = api.server.takeRequest();
        } while (!request.getPath().equals("/museum/de/audio/99"));
        // The short sleep and idle let the answer to 99 be handled before the test checks that no
        // activity was started.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void menuEntryWithAnUrlShowsItsPage() throws Exception {
        HomeActivity home = startHome();
        openMenu(home, 3);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof WebViewFragment);
        WebView page = home.findViewById(R.id.mainContent).findViewById(R.id.webView);
        // The web view loaded the URL that the menu entry names.
        assertEquals("https://museum.example/besuch", shadowOf(page).getLastLoadedUrl());
    }
}
