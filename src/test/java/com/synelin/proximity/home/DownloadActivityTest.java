/*
 * Checks that the download choice screen fills each header, description and button from its German
 * strings. The config's offline_size value is inserted into the offline description. The test
 * resets the config, turns on offline mode with a size of "120 MB", builds the activity from an
 * intent with the download action, and reads six text views plus the header.
 */
package com.synelin.proximity.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.manager.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The choice of offline or online use that the splash opens on the first start when the config uses the offline mode. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    /**
     * Reads a TextView's text by view id, as plain text.
     */
    private static String text(DownloadActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theHeadersDescriptionsAndButtonsReadTheirLabels() {
        // Resetting first keeps any config left over from another test out of the labels.
        ConfigManager.getInstance().reset();
        // The "120 MB" string appears unchanged inside the offline description asserted below.
        ConfigManager.getInstance().setConfig(AppApplication.app, "{\"using_offline_mode\": true, \"offline_size\": \"120 MB\"}");
        Intent intent = new Intent("com.synelin.ikv.DOWNLOAD").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() creates, starts and resumes the activity, so its labels are set before they are
        // read.
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();

        assertEquals("Wie möchten Sie die App nutzen?", text(activity, R.id.activity_download_header_text));
        assertEquals("Offline-Modus", text(activity, R.id.activity_download_offline_header));
        assertEquals("Laden Sie alle Inhalte (120 MB) herunter, um die App ohne Internetverbindung zu nutzen.",
                text(activity, R.id.activity_download_offline_description));
        assertEquals("Herunterladen", text(activity, R.id.activity_download_offline_button));
        assertEquals("Online-Modus", text(activity, R.id.activity_download_online_header));
        assertEquals("Inhalte werden bei Bedarf aus dem Internet geladen.", text(activity, R.id.activity_download_online_description));
        assertEquals("OK", text(activity, R.id.activity_download_online_button));
    }
}
