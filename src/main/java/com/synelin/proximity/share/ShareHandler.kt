/*
 * Routes a parsed Share to a screen and relays share broadcasts. An activity registers the held
 * receiver and must later unregister that same instance. The receiver turns an incoming
 * "share_url_received" broadcast into "share_url_received_by_activity", limited to this app.
 * startActivity chooses one target action from the first non-null id, and openEventSelector opens
 * EventsActivity with the Share attached.
 */
package com.synelin.proximity.share

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log

import com.torroro.framework.base.BaseActivity
import com.synelin.proximity.AppApplication
import com.synelin.proximity.AppGlobals
import com.synelin.proximity.events.EventsActivity

/**
 * A class that handles share functionality
 */
class ShareHandler {

    /**
     * There is one receiver per handler, so unregister removes exactly what register added;
     * unregistering without a prior registration makes Android throw IllegalArgumentException.
     */
    private val receiver = ShareUrlReceiver()

    fun registerShareUrlReceiver(activity: BaseActivity) {
        // On API 33 and above, the receiver is registered as not exported, so other apps cannot
        // deliver broadcasts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, IntentFilter("share_url_received"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity.registerReceiver(receiver, IntentFilter("share_url_received"))
        }
    }
    fun unregisterShareUrlReceiver(activity: BaseActivity) = activity.unregisterReceiver(receiver)

    fun startActivity(context: Context?, share: Share) {
        if (context != null) {
            // choose which activity to start

            if (share.programId != null) {
                // The branch order sets the priority: programId, sessionId, stationId, exhbitorId,
                // then freeId. An eventId alone starts nothing. Example: a Share with stationId 5
                // and programId 2 opens the program plan with contentId "2".
                val programIntent = Intent(AppGlobals.PROGRAM_PLAN_SUB_ACTION)
                programIntent.putExtra("contentId", share.programId!!.toString())
                programIntent.putExtra("contentType", "programs")
                programIntent.putExtra("share_object", share)

                context.startActivity(programIntent)

            } else if (share.sessionId != null) {
                Log.d("IZEEE_S", "Start program detail with session.")

                // Session and free ids reuse the program plan action with contentType "programs";
                // only contentId differs.
                val programIntent = Intent(AppGlobals.PROGRAM_PLAN_SUB_ACTION)
                programIntent.putExtra("contentId", share.sessionId!!.toString())
                programIntent.putExtra("contentType", "programs")
                programIntent.putExtra("share_object", share)

                context.startActivity(programIntent)

            } else if (share.stationId != null) {
                val stationDetailIntent = Intent(AppGlobals.STATION_DETAIL_ACTION)
                stationDetailIntent.putExtra("contentId", share.stationId!!.toString())
                stationDetailIntent.putExtra("contentType", "stations")
                stationDetailIntent.putExtra("share_object", share)

                context.startActivity(stationDetailIntent)

            } else if (share.exhbitorId != null) {
                val exhibitorIntent = Intent(AppGlobals.EXHIBITOR_ACTION)
                exhibitorIntent.putExtra("contentId", share.exhbitorId!!.toString())
                exhibitorIntent.putExtra("contentType", "exhibitors")
                exhibitorIntent.putExtra("share_object", share)

                context.startActivity(exhibitorIntent)

            } else if (share.freeId != null) {
                val freeIntent = Intent(AppGlobals.PROGRAM_PLAN_SUB_ACTION)
                freeIntent.putExtra("contentId", share.freeId!!.toString())
                freeIntent.putExtra("contentType", "programs")
                freeIntent.putExtra("share_object", share)

                context.startActivity(freeIntent)
            }
        }
    }

    fun openEventSelector(context: Context?, share: Share) {
        // in case the [context] is null. get the application context
        val activityContext = context ?: AppApplication.app
        if (activityContext != null) {

            // go to default view
            val intent = Intent(activityContext, EventsActivity::class.java)
            // These flags let Android reuse an EventsActivity already in the task instead of
            // stacking a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.putExtra("share_object", share)
            activityContext.startActivity(intent)
        }
    }

    inner class ShareUrlReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {

            // Action, extra and context are checked in turn; a broadcast missing any of them is
            // ignored.
            if (intent != null && intent.action == "share_url_received") {
                if (intent.hasExtra("share_object")) {
                    if (context != null) {
                        // forward broadcast to activities
                        val share = Intent("share_url_received_by_activity")
                        // The Share is passed on as a Serializable extra under the same key, so
                        // receivers of the forwarded broadcast read it back with
                        // getSerializableExtra.
                        share.putExtra("share_object", intent.getSerializableExtra("share_object"))
                        share.setPackage(context.packageName)
                        context.sendBroadcast(share)
                    }
                }
            }
        }
    }
}
