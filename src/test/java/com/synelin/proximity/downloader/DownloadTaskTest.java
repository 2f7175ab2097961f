/*
 * Runs DownloadTask's main-thread steps by hand around a file written in place of the network
 * download: onPreExecute, then the saved file, then onPostExecute(true). The notification this
 * posts is unwrapped to its content intent, which must view the file as a PDF, grant read access,
 * and point at a URI whose content-resolver row carries the file's name and size.
 */
package com.synelin.proximity.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A document download (DownloadTask) and its notification. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void theFinishedDownloadsNotificationOpensTheSavedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the public folders lie in the external storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The query ?v=2 must not reach the file name: the task is expected to save plan.pdf.
        DownloadTask task = new DownloadTask(app, "https://example.org/files/plan.pdf?v=2");
        task.onPreExecute();
        // what doInBackground saves
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "plan.pdf");
        // The Downloads folder need not exist in the test's storage, so it is created first.
        saved.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write("%PDF plan".getBytes("UTF-8"));
        }
        task.onPostExecute(true);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's PendingIntent is turned back by its shadow into the Intent it
        // was built from.
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // the saved file, which the viewer may read
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The URI is read the way a viewer would read it, through the content resolver;
        // try-with-resources closes the cursor.
        try (Cursor file = app.getContentResolver().query(open.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("plan.pdf", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(saved.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
