package com.synelin.proximity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirivex.indoor.server.GoIndoorServer;
import com.synelin.proximity.server.ContentApiServer;
import com.torroro.framework.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start as its host runs it (README: mvn -B test -Dtest=AppStartTest): the manifest's launcher with the
 * app pointed at the content API and GoIndoor stand-ins and their sample data, followed to the screen it opens,
 * which is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        // The class comes from the package manager's resolution of the intent, so the test follows
        // whatever activity the manifest maps it to.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // setup() takes the activity through create, start and resume, and the cast to
        // Class<Activity> is the unchecked one the annotation silences.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
    }

    /**
     * Walks the view tree depth first and collects the non-empty text of each shown TextView in
     * tree order; isShown also leaves out views hidden through an ancestor.
     */
    private static void texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), into);
    }

    @Test
    public void launcherOpensTheHomeFilledFromTheSampleData() throws Exception {
        ContentApiServer api = new ContentApiServer(ContentApiServer.sampleData());
        api.start();
        GoIndoorServer goIndoor = GoIndoorServer.withSampleBuilding(app.getString(R.string.goindoor_account), app.getString(R.string.goindoor_password));
        Prefs.getInstance(app).setString("goindoor_url", goIndoor.start());
        // Granted on the shadow application before launch, so any check for it during start sees
        // it granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        // For up to 30 s, each round sleeps 20 ms so background requests can answer, then runs the
        // main looper's posted tasks; the loop stops once the launcher has started another
        // activity.
        long end = System.currentTimeMillis() + 30000;
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getNextStartedActivity consumes the intent that was only peeked above, and start
        // resolves it the same way as the launcher.
        Activity home = start(shadowOf(app).getNextStartedActivity());
        List<String> shown = new ArrayList<>();
        end = System.currentTimeMillis() + 30000;
        while (!shown.contains("Lange Nacht der Museen") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // The list is rebuilt each round because the screen fills in as responses arrive.
            shown.clear();
            texts(home.getWindow().getDecorView(), shown);
        }
        System.out.println("\n" + home.getClass().getSimpleName() + ": " + home.getTitle() + "\n  " + String.join("\n  ", shown) + "\n");
        api.stop();
        goIndoor.stop();
        assertTrue(shown.contains("Stadtmuseum: Stadtgeschichte zum Anfassen"));
    }
}
