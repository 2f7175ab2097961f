/*
 * Fetches each file in list order on a new background thread for each start call, writing it under
 * the app's cache folder with its given name. The first failure stops the loop. Exactly one of
 * onResponse or onFailure is then posted to the main thread through a Handler, so callbacks can
 * touch views.
 */
package com.synelin.navi.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a list of files (the map images of the levels) into the cache folder, one after the
 * other on a background thread, and reports the result on the main thread.
 */
public class Downloader {

    public interface IDownloadResult {
        void onResponse(Downloader downloader);

        void onFailure(Downloader downloader, Exception e);
    }

    public static class DownloadFile {
        private final String url;
        private final String fileName;

        private DownloadFile(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
        }

        public static DownloadFile create(String url, String fileName) {
            return new DownloadFile(url, fileName);
        }

        public String getFileName() {
            return fileName;
        }
    }

    private final Context mCtx;
    private final List<DownloadFile> files;

    private Downloader(Context ctx, List<DownloadFile> files) {
        mCtx = ctx;
        this.files = files;
    }

    public static Downloader create(Context ctx, List<DownloadFile> files) {
        return new Downloader(ctx, files);
    }

    public void start(final IDownloadResult result) {
        // Bound to the main looper, not to the calling thread, so the results reach the main
        // thread whichever thread called start.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();
                try {
                    // Files are fetched one after the other; a failure leaves the files already
                    // written in the cache and skips the rest.
                    for (DownloadFile file : files) {
                        save(client, file);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            result.onResponse(Downloader.this);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            result.onFailure(Downloader.this, e);
                        }
                    });
                }
            }
        }).start();
    }

    private void save(OkHttpClient client, DownloadFile file) throws IOException {
        // try-with-resources closes the response and releases its connection, even when the status
        // check throws.
        try (Response response = client.newCall(new Request.Builder().url(file.url).build()).execute()) {
            // A non-2xx status becomes an IOException naming the code and URL, so an error body is
            // never written as a file.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + file.url);
            }
            // An existing file with the same name is overwritten.
            File target = new File(mCtx.getCacheDir(), file.fileName);
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                // Copies in 8 KB chunks until read returns -1, writing only the bytes actually
                // read each time.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }
}
