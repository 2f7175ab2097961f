/*
 * Drives SplashActivity's start-up against ApiServer. Online, it asks for config and map data,
 * then starts HOME_ACTION. A failed config or map download shows the error view with reload,
 * offline mode skips the refresh check, and a denied storage permission leads through the settings
 * before the start goes on. Each test begins from EventMenuFixture.freshInstall with storage
 * permission granted. startAndWaitForHome takes the first started intent, and paths lists the
 * requested paths in order so the request sequence can be compared.
 */
package com.synelin.proximity.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.events.EventMenuFixture;
import com.synelin.proximity.events.EventsActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.torroro.framework.util.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public ApiServer api = new ApiServer();

    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        EventMenuFixture.freshInstall();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The paths the app asked for, in order; the push token (sent beside the start) left out. */
    private List<String> paths() throws InterruptedException {
        // getRequestCount counts every request received so far; taking that many yields them in
        // arrival order, strips each query string and drains the queue.
        List<String> paths = new ArrayList<>();
        for (int i = api.server.getRequestCount(); i > 0; i--)
            paths.add(api.server.takeRequest().getPath().split("\\?")[0]);
        // List.remove(Object) drops only the first "/de/push-token", since the token is sent once,
        // beside the start.
        paths.remove("/de/push-token");
        return paths;
    }

    private String startAndWaitForHome() throws InterruptedException {
        // Blocks until some activity is started, then returns its action and removes that intent
        // from the queue.
        EventMenuFixture.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getAction();
    }

    @Test
    public void onlineStartLoadsConfigAndMapDataThenOpensHome() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();

        // The action is wrapped in an Intent so the package manager can say which activity handles
        // it: EventsActivity.
        Intent home = new Intent(startAndWaitForHome());
        assertEquals(AppGlobals.HOME_ACTION, home.getAction());
        assertEquals(EventsActivity.class.getName(),
                app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
        // The config from the server carries timestamp 1.
        assertEquals(1, ConfigManager.getInstance().getConfig(app).timestamp);
        // The map info is cached as mapinfomodel.json in the cache directory.
        assertTrue(new File(app.getCacheDir(), "mapinfomodel.json").exists());
        assertEquals(Arrays.asList("/de/check-refresh", "/de/config", "/log/appLaunch",
                "/de/institutes/0/mapinfo", "/de/institutes/0/map"), paths());
    }

    @Test
    public void failedConfigShowsErrorWithReloadThatStartsOver() throws Exception {
        // Keeps the server's dispatcher so that every path other than config still gets its normal
        // answer.
        final Dispatcher files = api.server.getDispatcher();
        final AtomicBoolean configDown = new AtomicBoolean(true);
        api.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Only /de/config answers 404, and only while configDown is true.
                return configDown.get() && request.getPath().startsWith("/de/config")
                        ? new MockResponse().setResponseCode(404) : files.dispatch(request);
            }
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View error = splash.findViewById(R.id.error);
        View reload = splash.findViewById(R.id.tvReload);

        EventMenuFixture.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.loading).getVisibility());

        // Config comes back before the reload, so the second round gets past it; the expected
        // paths show check-refresh and config twice, then the launch log and the map data.
        configDown.set(false);
        reload.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(AppGlobals.HOME_ACTION, startAndWaitForHome());
        assertEquals(1, ConfigManager.getInstance().getConfig(app).timestamp);
        assertEquals(Arrays.asList("/de/check-refresh", "/de/config", "/de/check-refresh", "/de/config",
                "/log/appLaunch", "/de/institutes/0/mapinfo", "/de/institutes/0/map"), paths());
    }

    @Test
    public void offlineModeOpensHomeWithoutAskingTheServer() throws Exception {
        // what home/DownloadFragment leaves behind once the offline data is in
        ConfigManager.getInstance().setConfig(app, "{\"timestamp\": 1}");
        // With offline data marked as done, the splash does not call the server's refresh check.
        Prefs.getInstance(app).setBoolean(AppApplication.PREFS_OFFLINE_SUCCESS, true);

        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(AppGlobals.HOME_ACTION, startAndWaitForHome());
        assertFalse(paths().contains("/de/check-refresh"));
    }

    @Test
    public void failedMapDownloadShowsErrorInsteadOfWaiting() throws Exception {
        final Dispatcher files = api.server.getDispatcher();
        // Runs the whole start once for each failing path, first clearing the "pref" preferences,
        // redoing the fresh install and restoring the saved dispatcher, and only then having
        // api.answer give this round's 500.
        for (String failing : new String[]{"/de/institutes/0/mapinfo", "/de/institutes/0/map"}) {
            app.getSharedPreferences("pref", 0).edit().clear().commit();
            EventMenuFixture.freshInstall();
            api.server.setDispatcher(files);
            api.answer(failing, new MockResponse().setResponseCode(500));
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

            EventMenuFixture.waitUntil(() -> splash.findViewById(R.id.error).getVisibility() == View.VISIBLE);
            // The failing path is the assertion message, so a failure names the round it came
            // from.
            assertEquals(failing, View.VISIBLE, splash.findViewById(R.id.error).getVisibility());
            // On either failure, home is not started.
            assertEquals(null, shadowOf(app).peekNextStartedActivity());
        }
    }

    @Test
    public void storagePermissionGrantedInTheSettingsStartsTheApp() throws Exception {
        // Denies the permission before setup, so the splash asks for it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Takes the system's permission request intent off the queue.
        shadowOf(app).getNextStartedActivity(); // the system's permission request, which the user denies
        // Delivers a denial directly, as the system would after the user refuses.
        splash.get().onRequestPermissionsResult(SplashActivity.PERMISSIONS_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's positive button opens the app's details screen in the settings.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EventMenuFixture.idle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());

        // the user grants it in the settings and comes back
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pause then resume acts as the user returning from the settings; with the permission now
        // granted, the start goes on to home.
        splash.pause().resume();

        assertEquals(AppGlobals.HOME_ACTION, startAndWaitForHome());
    }
}
