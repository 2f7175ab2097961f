/*
 * Downloads a URL over HTTPS into the public Downloads folder and reports progress through a
 * NotificationHelper. onPreExecute posts the progress notification using the constructor's url.
 * doInBackground streams the bytes from its own argument and pushes percentages to the helper.
 * onPostExecute then either shows a completed notification or removes the notification, depending
 * on the boolean result.
 */
package com.synelin.proximity.downloader;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

    private String url;
    Context context;
    private NotificationHelper mNotificationHelper;

    public DownloadTask(Context context, String url) {
        this.context = context;
        this.mNotificationHelper = new NotificationHelper(context);
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        try {
            Uri uri = Uri.parse(url);
            // The target is named after the URL's last path segment, so ".../files/report.pdf"
            // becomes Downloads/report.pdf. This path is handed to the helper so that completed()
            // can later open the file.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), uri.getLastPathSegment());
            mNotificationHelper.createNotification(file.getPath(), uri.getLastPathSegment());
        } catch (Exception e) {
        }
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        try {
            URL url = new URL(arg0[0]);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.connect();

            // This is -1 when the server sends no length, which is why progress reporting below is
            // guarded.
            int lenghtOfFile = urlConnection.getContentLength();
            Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

            InputStream input = new BufferedInputStream(urlConnection.getInputStream());
            File parentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File output = new File(parentDir, Uri.parse(url.toString()).getLastPathSegment());
            // Canonical paths resolve ".." and links, so a last segment of ".." lands outside
            // Downloads and is rejected. The trailing separator also rejects sibling folders that
            // merely share the prefix, such as Downloads2.
            if (!output.getCanonicalPath().startsWith(parentDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Download target is outside of the downloads folder");
            }
            output.getParentFile().mkdirs();
            OutputStream outputStream = new FileOutputStream(output);
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // progress is only known when the server reports the content length
                if (lenghtOfFile > 0) {
                    // total is a long, so total * 100 cannot overflow int on large files; for
                    // example, 512 of 2048 bytes gives 25.
                    Log.d("%Percentage%", "" + (int) ((total * 100) / lenghtOfFile));
                    onProgressUpdate((int) ((total * 100) / lenghtOfFile));
                }

                outputStream.write(data, 0, count);
            }

            outputStream.flush();
            outputStream.close();
            input.close();
            return true;
        } catch (Exception e) {
            Log.d("IZEEE", "File download exception", e);
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        mNotificationHelper.progressUpdate(progress[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            mNotificationHelper.completed();
        } else {
            mNotificationHelper.cancelNotification();
        }
    }
}
