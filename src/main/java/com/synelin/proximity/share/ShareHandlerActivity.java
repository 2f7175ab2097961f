/*
 * Turns an incoming link into a Share object and sends the user either to the events screen or to
 * the splash screen. handleIntent parses the intent's data URI into the shared share field. It
 * then posts a 500 ms delayed runnable that opens SplashActivity, carrying the share if there is
 * one, and broadcasts "share_url_received" with the share. If a "share_url_received_by_activity"
 * broadcast carrying a share_object arrives before the delay ends, the inner receiver cancels the
 * runnable and opens EventsActivity in a new task instead. onCreate registers the receiver before
 * handleIntent runs, and onDestroy removes the pending runnable and unregisters the receiver.
 */
package com.synelin.proximity.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.torroro.framework.base.BaseActivity;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.events.EventsActivity;
import com.synelin.proximity.splash.SplashActivity;

public class ShareHandlerActivity extends BaseActivity {

    /**
     * Overwritten only when an intent carries a data URI, so a later intent without data keeps the
     * share from an earlier one.
     */
    private Share share;
    private ShareUrlReceivedByActiviyReceiver receiver = new ShareUrlReceivedByActiviyReceiver();
    private Handler handler = new Handler();
    /**
     * Fallback path that runs 500 ms after each handleIntent call unless the receiver or onDestroy
     * removes it first. finishAffinity closes this activity together with the activities below it
     * that share its affinity.
     */
    private Runnable startSplashRunnable = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent(ShareHandlerActivity.this, SplashActivity.class);
            if (share != null) {
                Log.d("IZEEE_S", "ShareHandlerActivity: start splash with share");
                i.putExtra("share_object", share);
            } else
                Log.d("IZEEE_S", "ShareHandlerActivity: start splash without share");
            startActivity(i);
            finishAffinity();

        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_share_handler;
        super.onCreate(savedInstanceState);
        this.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        //register receiver to handle share url after activity is initialised
        IntentFilter filter = new IntentFilter("share_url_received_by_activity");
        // From API 33 (TIRAMISU) a receiver registered at runtime must state whether it is
        // exported; RECEIVER_NOT_EXPORTED makes it accept only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending copy of the runnable so the splash screen is not started after
        // this activity is gone.
        handler.removeCallbacks(startSplashRunnable);
        unregisterReceiver(receiver);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An instance that is reused handles the new link as well; each call posts another copy of
        // the splash runnable.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        //get the share object if it exist
        if (intent.getData() != null) {
            Log.d("IZEEE_U", "Uri: " + intent.getData().toString());
            share = Share.Companion.get(intent.getData());
            Log.d("IZEEE_S", "ShareHandlerActivity: has share");
            // Clears the URI on this Intent object so later reads of it find no data and do not
            // parse the share again.
            intent.setData(null);
        } else
            Log.d("IZEEE_S", "ShareHandlerActivity: has NOT share");

        //wait for 500 milliseconds if no response is received
        handler.postDelayed(startSplashRunnable, 500);
        // Nothing is broadcast without a share, so the runnable is left to open the splash screen.
        if (share != null) {
            Intent intent1 = new Intent("share_url_received");
            intent1.putExtra("share_object", share);
            sendBroadcast(intent1);
        }

    }

    /**
     * This receiver receive the broadcast from activity when activity got started  and ready to handel the share url received
     * */
    class ShareUrlReceivedByActiviyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("IZEEE_S", "ShareUrlReceivedByActiviyReceiver: " + "share_url_received_by_activity");

            //check if the intent has the share url data
            if (intent.getAction() != null && intent.getAction().equals("share_url_received_by_activity")
                    && intent.hasExtra("share_object")) {
                //remove the previously posted runnable to start splash activity
                handler.removeCallbacks(startSplashRunnable);

                //start main activity with data received
                Intent i = new Intent(Intent.ACTION_MAIN);
                // Uses the application object as the context because the activity is started from
                // a receiver; setFlags replaces all flags with NEW_TASK alone.
                i.setClass(AppApplication.app, EventsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                // Passes on the share taken from the reply broadcast, not the share field.
                i.putExtra("share_object", intent.getSerializableExtra("share_object"));
                startActivity(i);
                finishAffinity();
            }
        }
    }
}
