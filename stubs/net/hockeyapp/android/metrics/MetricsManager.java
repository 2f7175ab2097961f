/*
 * Stand-in for HockeySDK's net.hockeyapp.android.metrics.MetricsManager (an analytics service, which
 * would send usage data to HockeyApp's servers under an app id this project doesn't have): a plain
 * stand-in that lets the app register and track events, and sends nothing.
 */
package net.hockeyapp.android.metrics;

import android.app.Application;

public class MetricsManager {

    public static void register(Application application) {
    }

    /**
     * Both bodies are empty here, while HockeySDK's register starts session tracking and
     * trackEvent queues the event to send.
     */
    public static void trackEvent(String eventName) {
    }
}
