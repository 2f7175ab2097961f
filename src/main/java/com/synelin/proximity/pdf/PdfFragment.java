/*
 * Downloads a PDF from a URL into the app cache and shows it in a PDFView. newInstance stores the
 * URL, and onViewCreated starts DownloadTask when the URL is non-empty. doInBackground streams the
 * response to a cache file on a worker thread, and onPostExecute loads that file into pdfView on
 * the main thread.
 */
package com.synelin.proximity.pdf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PdfFragment extends AppFragment {

    private String url;

    private PDFView pdfView;

    /*
     *
     ************************************************************************************************************************************
     ***************************************************** LIFECYCLE ********************************************************************
     ************************************************************************************************************************************
     *
     */

    public PdfFragment() {
        // The layout resource is handed to the base fragment through its layoutId field.
        layoutId = R.layout.fragment_pdf;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(url != null && !url.isEmpty()){
            // The fragment's context is passed in because the task needs it to locate the cache
            // directory.
            new DownloadTask(getContext()).execute(url);
        }
    }

    /*
     *
     ************************************************************************************************************************************
     *************************************************** CONSTRUCTORS *******************************************************************
     ************************************************************************************************************************************
     *
     */

    public static PdfFragment newInstance(String url){
        PdfFragment pdfFragment = new PdfFragment();

        // The URL is kept in a plain field that onViewCreated reads, so the fragment must be
        // created through this method.
        pdfFragment.url = url;

       return pdfFragment;
    }

    /*
     *
     ************************************************************************************************************************************
     *************************************************** HELPERS ************************************************************************
     ************************************************************************************************************************************
     *
     */

    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        /**
         * Returns the cache file path on success, null on an exception or cancellation, and a
         * status message when the server answers anything but 200.
         */
        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // This local URL shadows the fragment's url field; only the first argument is
                // used.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                // Save file on cache

                String filePath = context.getCacheDir() + "/"
                        + url.getPath().substring(url.getPath().lastIndexOf('/') + 1);

                // The file is named after the last path segment, so /docs/guide.pdf becomes
                // guide.pdf in the cache directory, and a later download with the same name
                // overwrites it.
                output = new FileOutputStream(filePath);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        // Cancellation returns null; the finally block still closes the output
                        // stream and disconnects.
                        input.close();
                        return null;
                    }
                    // Progress is computed in long arithmetic from the running total, so 2048 of
                    // 8192 bytes reports 25 without int overflow on large files.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }

                return filePath;
            } catch (Exception e) {
                Log.d("IZEEE", "Exception", e);

                return null;
            } finally {
                // Runs on every exit path, including the early returns; close failures are ignored
                // so that disconnect still happens.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);

            // A null result means failure or cancellation, so nothing is loaded.
            if (filePath != null) {
                pdfView.fromFile(new File(filePath)).load();
            }
        }
    }
}
