/*
 * Stand-in for HockeySDK's net.hockeyapp.android.UpdateManager (HockeyApp's in-app update service):
 * nothing here registers for updates, so unregistering has nothing to stop.
 */
package net.hockeyapp.android;

public class UpdateManager {

    /**
     * The body is empty here, while HockeySDK's unregister cancels a pending update check.
     */
    public static void unregister() {
    }
}
