/*
 * Shows one notification per download through its stages: an ongoing progress bar, percentage
 * updates, then either a tappable "downloaded" entry that opens the file or removal.
 * createNotification must run first, because it sets the manager, builder, file path and name that
 * every later method reads. progressUpdate rebuilds from that same builder. completed switches to
 * a second channel and a new builder but keeps the id, so the finished entry replaces the progress
 * one.
 */
package com.synelin.proximity.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;

import java.io.File;

public class NotificationHelper {
    private Context mContext;
    /**
     * This counter is shared by all instances; each constructor takes its value and increments it,
     * giving helpers ids 1, 2, 3 and so on, so separate downloads do not overwrite each other's
     * notifications.
     */
    private static int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private NotificationCompat.Builder mBuilder;
    /**
     * This is the id this instance passes to every notify and cancel call.
     */
    private int mNotificationId = 1;
    private PendingIntent mContentIntent;
    private CharSequence mContentTitle;
    private String filePath;
    private String fileName;
    private int color;
    private String fileDownloadedTitle;

    public NotificationHelper(Context context) {
        mContext = context;
        mNotificationId = NOTIFICATION_ID++;
        fileDownloadedTitle = context.getString(R.string.file_downloaded);
        color = context.getResources().getColor(R.color.notification_title_color);
    }

    public void createNotification(String filePath, String fileName) {
        this.fileName = fileName;
        this.filePath = filePath;
        mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        mContentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

        String CHANNEL_ID = AppApplication.app.getString(R.string.notification_download_channel_id);// The id of the channel.
        CharSequence name = AppApplication.app.getString(R.string.notification_download_channel_title);// The user-visible name of the channel.
        // Channels exist only from API 26 onward; on older versions the builder's priority, sound
        // and vibrate settings apply instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(new long[]{-1});
            mChannel.setSound(null, null);
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        mBuilder = new NotificationCompat.Builder(AppApplication.app, CHANNEL_ID)
                .setSmallIcon(getNotificationIcon()) // notification icon
                .setContentTitle(mContext.getString(R.string.download_file)) // title for notification
                .setContentText(fileName) // message for notification
                .setWhen(System.currentTimeMillis())
                .setContentIntent(mContentIntent)
                .setPriority(Notification.PRIORITY_LOW)
                .setProgress(100, 0, false)
                .setOngoing(true)
                .setColor(color)
                .setSound(null)
                .setVibrate(new long[]{-1})
                .setAutoCancel(false); // keep the notification when it is clicked
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(CHANNEL_ID);
        }
        mNotification = mBuilder.build();
        // FLAG_ONLY_ALERT_ONCE makes the repeated notify calls with the same id update the entry
        // silently instead of alerting each time.
        mNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        mNotificationManager.notify(mNotificationId, mNotification); // display the notification
    }

    public void progressUpdate(int percentageComplete) {
        // Only the progress value changes on the builder kept from createNotification, so 25 draws
        // a quarter-full bar under the same title and text.
        mBuilder.setProgress(100, percentageComplete, false);
        mNotification = mBuilder.build();
        mNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        mNotificationManager.notify(mNotificationId, mNotification);
    }

    public void completed() {
        // The progress entry is removed first; the finished entry posted below reuses the same id.
        mNotificationManager.cancel(mNotificationId);
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        String ext = fileExt(filePath);
        // A path without an extension gives a null MIME type, so the view intent carries only the
        // content URI.
        String mimeType = ext != null ? myMime.getMimeTypeFromExtension(ext) : null;
        // getUriForFile needs a FileProvider declared under this authority with paths covering the
        // Downloads folder, otherwise it throws IllegalArgumentException. The read-grant flag lets
        // the receiving app open the content URI.
        newIntent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(filePath)), mimeType);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContentIntent = PendingIntent.getActivity(mContext, 0, newIntent, 0);

        String CHANNEL_ID = AppApplication.app.getString(R.string.notification_downloaded_channel_id);// The id of the channel.
        CharSequence name = AppApplication.app.getString(R.string.notification_downloaded_channel_title);// The user-visible name of the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(new long[]{-1});
            // This is set before registration, so the finished channel is created with low
            // importance despite the HIGH constructor argument.
            mChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
            mChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        mBuilder = new NotificationCompat.Builder(AppApplication.app, CHANNEL_ID)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(fileName)
                .setContentText(fileDownloadedTitle)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(mContentIntent)
                .setPriority(Notification.PRIORITY_LOW)
                .setColor(color)
                .setVibrate(new long[]{-1})
                .setSound(null)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(CHANNEL_ID);
        }
        mNotification = mBuilder.build();

        mNotificationManager.notify(mNotificationId, mNotification);
    }

    /**
     * Drops anything from '?' onward, takes the text after the last dot, cuts it at the first '%'
     * or '/', and lower-cases it. For example, "/sdcard/Download/Report.PDF" gives "pdf",
     * "archive.tar.gz" gives "gz", and a name with no dot gives null.
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();

        }
    }

    public void cancelNotification() {
        // This is called on a failed download and relies on createNotification having set the
        // manager.
        mNotificationManager.cancel(mNotificationId);
    }

    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.mipmap.ic_notification;
        }
        return R.mipmap.ic_notification;
    }
}
