package com.synelin.proximity.exhibitors;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.events.EventMenuFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ExhibitorsFragmentTest {
    @Rule
    public ApiServer api = new ApiServer();

    private static String row(ListView list, int position) {
        View row = list.getChildAt(position);
        TextView header = row.findViewById(R.id.header_text);
        return (header.getVisibility() == View.VISIBLE ? header.getText() + ": " : "")
                + ((TextView) row.findViewById(R.id.exhibitorTitle)).getText();
    }

    @Test
    public void listsExhibitorsByLetterOpensOneAndSavesIt() throws Exception {
        View view = EventMenuFixture.open("exhibitors").getSupportFragmentManager().findFragmentById(R.id.mainContent).getView();
        ListView list = view.findViewById(R.id.listView);
        EventMenuFixture.waitUntil(() -> list.getChildCount() == 3);
        assertEquals("A: Archiv Kunst", row(list, 0));
        assertEquals("Atelier Licht", row(list, 1));
        assertEquals("M: Museumsbau Nord", row(list, 2));

        list.getChildAt(0).performClick();
        Intent next = shadowOf(AppApplication.app).getNextStartedActivity();
        assertEquals(AppGlobals.EXHIBITOR_ACTION, next.getAction());
        assertEquals("4441", next.getStringExtra("contentId"));

        ExhibitorsDetailActivity detail = Robolectric.buildActivity(ExhibitorsDetailActivity.class, next).setup().get();
        TextView description = detail.findViewById(R.id.description);
        EventMenuFixture.waitUntil(() -> description.getText().length() > 0);
        assertEquals("Restaurierung und Archiv.", description.getText().toString());
        assertEquals("Halle 2, B14", ((TextView) detail.findViewById(R.id.propertiesTitle)).getText().toString());

        detail.findViewById(R.id.save).performClick();
        assertTrue(FavoritesDbHandler.isFavorite(AppApplication.app, "4441", "exhibitors"));
        assertEquals(detail.getString(R.string.Remove), ((TextView) detail.findViewById(R.id.save)).getText().toString());
    }
}
