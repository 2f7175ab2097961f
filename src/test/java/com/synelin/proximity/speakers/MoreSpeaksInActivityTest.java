/*
 * Opens speaker 1731's detail from the /event-pages/ responses, clicks its speaks button and
 * checks that MoreSpeaksInActivity lists the speaker's two sessions with title and location. A
 * session row click then starts the program detail for that session. The list is measured and laid
 * out by hand before its rows are read.
 */
package com.synelin.proximity.speakers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.events.EventMenuFixture;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreSpeaksInActivityTest {
    @Rule
    public ApiServer api = new ApiServer();

    @Test
    public void speaksInListsTheSpeakersSessionsAndOpensOne() throws Exception {
        RequestManager.baseUrl = api.server.url("/event-pages/").toString();
        ConfigManager.getInstance().setConfig(AppApplication.app, "{}");
        // contentType and contentId pick which speaker the detail loads.
        Intent intent = new Intent(AppGlobals.SPEAKER_ACTION).putExtra("contentType", "speakers").putExtra("contentId", "1731");
        SpeakersDetailActivity speaker = Robolectric.buildActivity(SpeakersDetailActivity.class, intent).setup().get();
        View speaks = speaker.findViewById(R.id.speaks);
        // Waits until the speaks button is visible before clicking it.
        EventMenuFixture.waitUntil(() -> speaks.getVisibility() == View.VISIBLE);
        speaks.performClick();

        Intent next = shadowOf(AppApplication.app).getNextStartedActivity();
        assertEquals(AppGlobals.SPEAKS_IN_ACTION, next.getAction());
        MoreSpeaksInActivity sessions = Robolectric.buildActivity(MoreSpeaksInActivity.class, next).setup().get();
        RecyclerView list = sessions.findViewById(R.id.recyclerView);
        // The RecyclerView creates child views only during layout, so it gets a fixed 480 by 2000
        // size here, which leaves room for both rows, before getChildCount.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals(2, list.getChildCount());
        assertEquals("Klang und Raum", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals("Saal 2", ((TextView) list.getChildAt(1).findViewById(R.id.location)).getText().toString());

        // Row 1 is "Klang und Raum"; clicking its layout starts PROGRAM_PLAN_SUB_ACTION with
        // session id "1742".
        list.getChildAt(1).findViewById(R.id.layout).performClick();
        Intent session = shadowOf(AppApplication.app).getNextStartedActivity();
        assertEquals(AppGlobals.PROGRAM_PLAN_SUB_ACTION, session.getAction());
        assertEquals("1742", session.getStringExtra("contentId"));
    }
}
