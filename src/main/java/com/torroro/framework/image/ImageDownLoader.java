/*
 * Downloads one image on a pool thread of ImageDownLoadManager: add sets the manager and submits
 * run, run calls download and then the listener, and the finally block reports the id back so the
 * manager drops it. The canceled flag is the state shared between cancel on the caller's thread
 * and the copy loop, so a cancel stops the copy at the next buffer and suppresses the callback.
 * Bytes go to a per-id temporary file that is renamed onto the target only after a full copy.
 */
package com.torroro.framework.image;

import android.content.Context;

import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.util.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description: url 의 이미지를 FileManager 의 디렉토리에 name 이라는 파일로 내려받는 작업.
 * 다 받으면 (임시 파일을 옮긴 뒤) 리스너의 onDownloadFinish 를 부른다. 실패하거나 취소되면 파일을 남기지 않는다.
 */
public class ImageDownLoader implements Runnable {

    private static final int TIMEOUT = 15000;

    private final Context context;
    private final int id;
    private final String url;
    private final String name;
    private final BaseImageView.DownloadListener listener;

    /**
     * Written by cancel on another thread and read in the copy loop; volatile makes that write
     * visible to the pool thread.
     */
    private volatile boolean canceled = false;
    private ImageDownLoadManager manager;

    public ImageDownLoader(Context context, int id, String url, String name, BaseImageView.DownloadListener listener) {
        // Keeps the application context when there is one, so a queued download does not hold the
        // caller's own context while it waits.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.id = id;
        this.url = url;
        this.name = name;
        this.listener = listener;
    }

    void setManager(ImageDownLoadManager manager) {
        this.manager = manager;
    }

    public void cancel() {
        canceled = true;
    }

    @Override
    public void run() {
        try {
            boolean done = download();
            // Runs on the pool thread, and only when the file was renamed into place and no cancel
            // came in meanwhile.
            if (done && !canceled && listener != null)
                listener.onDownloadFinish(name);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success, failure and exception alike, so the manager drops the id whatever
            // the outcome.
            if (manager != null)
                manager.finished(id);
        }
    }

    private boolean download() throws IOException {
        File dir = FileManager.create().getDirectory(context);
        if (dir == null)
            return false;
        File target = new File(dir, name);
        // Example: name "a.png" and id 7 give "a.png.7.part"; the id keeps two jobs for the same
        // name from writing to the same temporary file.
        File temp = new File(dir, name + "." + id + ".part");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setInstanceFollowRedirects(true);
        try {
            // Any code from 300 up counts as failure and leaves no file.
            if (conn.getResponseCode() >= 300)
                return false;

            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (canceled)
                        return false;
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }

            // A cancel during the last read or a failed rename gives false; after a successful
            // rename the temporary file no longer exists, so the finally below deletes nothing.
            return !canceled && temp.renameTo(target);
        } finally {
            conn.disconnect();
            // Removes the partial file on every exit path: a bad response code, a cancel, an
            // exception or a failed rename.
            if (temp.exists())
                temp.delete();
        }
    }
}
