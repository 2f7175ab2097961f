/*
 * Acts as the process-wide Android application object, holding shared state that screens read and
 * write directly: debug flags, the chosen language, the selected event, and per-screen saved-state
 * maps. onCreate sets the static app reference, fills the supported languages, initialises the
 * beacon and image SDKs, creates the app config, resolves the language, then refreshes the push
 * token. startGoIndoor must run before startLocate or stopLocale, because both dereference the
 * engines it builds. Incoming pushes are shown as system notifications after a 3 second delay. The
 * delay is cancelled when an activity broadcasts that it already received the same data string.
 */
package com.synelin.proximity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.torroro.framework.base.BaseApplication;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.AppLangProvider;
import com.torroro.framework.util.Prefs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mirivex.indoor.ConnectCallback;
import com.mirivex.indoor.GoIndoor;
import com.mirivex.indoor.Route;
import com.synelin.navi.common.Common;
import com.synelin.navi.model.MapModel;
import com.synelin.proximity.base.AppActivity;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.common.interfaces.ICustomAppConfig;
import com.synelin.proximity.events.EventsActivity;
import com.synelin.proximity.indoor.synelin.LocationBroadcast;
import com.synelin.proximity.indoor.synelin.LocationResult;
import com.synelin.proximity.indoor.synelin.NotificationResult;
import com.synelin.proximity.indoor.synelin.SyneLinIndoor;
import com.synelin.proximity.item.ItemActivity;
import com.synelin.proximity.item.ItemDetailFragment;
import com.synelin.proximity.item.ItemMainFragment;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.map.IndoorLocationListener;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.NotificationModel;
import com.synelin.proximity.models.config.ConfigClass;
import com.synelin.proximity.notification.MessagingService;
import com.synelin.proximity.programs.ProgramPlanMainActivity;
import com.synelin.proximity.programs.ProgramPlanSubActivity;
import com.synelin.proximity.programs.ProgramsListFragment;
import com.synelin.proximity.speakers.MoreSpeaksInActivity;
import com.synelin.proximity.speakers.SpeakersDetailActivity;
import com.synelin.proximity.utils.MyCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * Most state is public and mutable, so any screen may change it; access is not synchronized apart
 * from the location listener list.
 */
public class AppApplication extends BaseApplication {

    public static final String CALIBRATION_SHOW_KEY = "caibrationShow";
    public boolean needToShowSwipeGifInEventsList = true;

    //region Image size
    public final static String IMAGE_SMALL = "thumb";
    public final static String IMAGE_MEDIUM = "medium";
    public final static String IMAGE_LARGE = "large";
    //endregion


    public final static String MyPREFERENCES = "MyPrefs";
    public static final String PREFS_FIRST_OFFLINE_START = "first_offline_start";
    public static final String PREFS_OFFLINE_SUCCESS = "offline_success";
    public static final String PREFS_OFFLINE_DATA_READY = "offline_data_ready";
    /**
     * Assigned in onCreate, so it stays null until the framework has created the application;
     * startLocate and stopLocale go through it.
     */
    public static AppApplication app;
    public static final boolean throwErrorInsteadOfShow = false;
    public static final String TAG = AppApplication.class.getSimpleName();

    // for testing skipping password protection
    public static boolean SECRET_MENU_UNLOCKED = false;
    // for showing inhouse logic on/off
    public static boolean IS_INHOUSE_ENABLED = false;
    // for showing debug beacon interface
    public static boolean DEBUG_SHOW_DETECTED_BEACONS = false;
    // for debug drag detected markers
    public static boolean DEBUG_ENABLE_DETECTED_MARKER_DRAG = false;
    // overwrite zone mode
    public static boolean DEBUG_OVERWRITE_ZONE_MODE = false;
    // it will put google maps marker always inside the building even though it is outside
    public static boolean DEBUG_GPS_ALWAYS_INSIDE = false;

    public static boolean IS_NEAR_YOU_ENABLED = true;

    /**
     * Overwritten in onCreate with the device language, so the "de" here only holds until then;
     * initLanguage falls back to it when neither a stored nor a supported device language applies.
     */
    public static String defaultLanguage = "de";
    /**
     * The language actually in effect; initLanguage sets it and copies it into Common and
     * AppLangProvider.
     */
    public static String lang = "de";

    /**
     * Delegates to ConfigManager on every call instead of caching; after setLanguageAndRestart
     * resets the manager, the next call gets whatever the manager rebuilds.
     */
    public ConfigClass getConfig() {
        return ConfigManager.getInstance().getConfig(this);
    }

    private AppConfig currentAppConfig;

    public BaseItem eventForLogin = null;

    /**
     * True only when the AppConfig instance also implements ICustomAppConfig; before onCreate the
     * field is null and instanceof yields false.
     */
    public boolean hasCustomProvider() {
        return currentAppConfig instanceof ICustomAppConfig;
    }

    /**
     * Stores the main event which should be used as start
     */
    public BaseItem infoEventItem = null;

    /**
     * Currently selected event
     */
    public int selectedEventId = -1;

    public BaseItem aboutState = null;

    public NotificationModel notificationToOpen;

    public String getCurrentLanguage() {
        return getString(R.string.lang);
    }

    /**
     * Always logs and returns false whatever the build type, so callers never take a debug path
     * through this method.
     */
    public boolean isDebugMode() {
        Log.d(TAG, "debug-build: false");

        return false;
    }

    /**
     * Reads a stored flag that defaults to true when the key was never written, so a fresh install
     * counts as a first offline start.
     */
    public boolean isFirstOfflineStart() {
        return Prefs.getInstance(this).getBoolean(PREFS_FIRST_OFFLINE_START, true);
    }

    /**
     * Defaults to false, so offline mode holds only after something stores true under
     * PREFS_OFFLINE_SUCCESS.
     */
    public boolean isOfflineMode() {
        return Prefs.getInstance(this).getBoolean(PREFS_OFFLINE_SUCCESS, false);
    }

    /**
     * Captured once when the object is constructed; a later device locale change updates
     * systemLanguage in onConfigurationChanged but not this field.
     */
    public Locale deviceLocale = Locale.getDefault();

    public HashSet<String> supportedLanguages = new HashSet<>();

    /**
     * Storage of the counter for saving instance state
     */
    private int saveInstanceStateId = 0;

    public JSONObject programFragmentResponse = null;
    /**
     * Saved screen state kept in memory for the life of the process; this map is keyed by strings,
     * the ones below by integer ids such as those generateSaveInstanceID hands out.
     */
    public HashMap<String, ProgramsListFragment.State> programsListFragmentResponses = new HashMap<>();
    public HashMap<Integer, ItemMainFragment.State> itemMainFragmentStates = new HashMap<>();
    public HashMap<Integer, BaseItem> searchDetailActivityStates = new HashMap<>();
    public HashMap<Integer, MapModel> mapStates = new HashMap<>();
    public HashMap<Integer, ItemActivity.State> itemActivityStates = new HashMap<>();
    public HashMap<Integer, ItemDetailFragment.State> itemDetailFragmentStates = new HashMap<>();
    public HashMap<Integer, BaseItem> stationDetailActivityStates = new HashMap<>();
    public HashMap<Integer, ProgramPlanSubActivity.State> programPlanSubActivityStates = new HashMap<>();
    public HashMap<Integer, ProgramPlanMainActivity.State> programPlanMainActivityStates = new HashMap<>();
    public HashMap<Integer, SpeakersDetailActivity.State> speakersDetailActivityStates = new HashMap<>();
    public HashMap<Integer, MoreSpeaksInActivity.State> moreSpeaksInActivityStates = new HashMap<>();
    public HashMap<Integer, BaseItem> exhibitorDetailActivityStates = new HashMap<>();

    private GoIndoor goIndoor;
    private Route route;
    /**
     * Listeners that receive location and notification results from the mirivex engine; add and
     * remove lock on this list.
     */
    private ArrayList<IndoorLocationListener> callbacksLocation = new ArrayList<>();

    public String systemLanguage;

    /**
     * Created while the application object is constructed on the main thread, so postDelayed
     * runnables from doOnNotificationReceived run on the main looper.
     */
    private Handler handler = new Handler();
    /**
     * Maps a push data string to its pending delayed show, letting either a duplicate push or an
     * activity broadcast cancel it by the same key.
     */
    private HashMap<String, Runnable> notificationShowRunnables = new HashMap<>();
    /**
     * Registered in doOnNotificationReceived for the "push_data_received_by_activity" action; when
     * the broadcast's data matches a pending push, the delayed system notification is dropped.
     */
    private BroadcastReceiver notificationReceivedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a data extra there is no key to look up, so the broadcast is ignored.
            if (intent.hasExtra("data")) {
                try {
                    String data = intent.getStringExtra("data");
                    if (notificationShowRunnables.containsKey(data)) {
                        handler.removeCallbacks(notificationShowRunnables.get(data));
                        notificationShowRunnables.remove(data);
                    }
                } catch (Exception e) {
                }
            }
        }
    };
    private SyneLinIndoor xpIndoor;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps systemLanguage in step with the device while the process runs; onCreate sets the
        // starting value.
        systemLanguage = newConfig.locale.getLanguage();
    }

    /**
     * -1 means no day has been chosen.
     */
    public int programPlanSelectedDay = -1;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before anything that reads AppApplication.app, including the language code
        // below.
        app = this;
        // These two languages decide in initLanguage whether the device language may be used
        // directly.
        supportedLanguages.add("en");
        supportedLanguages.add("de");

        systemLanguage = Locale.getDefault().getLanguage();

        // Makes the device language the last fallback in initLanguage, so an unsupported device
        // language can still end up as lang.
        defaultLanguage = deviceLocale.getLanguage();

        KontaktSDK.initialize(getString(R.string.kontakt_io_api_key));

// Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        currentAppConfig = new AppConfig();

        // Runs after supportedLanguages and defaultLanguage are set because initLanguage reads
        // both.
        initLanguage();
        MessagingService.refreshToken(this);
    }

    public AppConfig getAppConfig() {
        return currentAppConfig;
    }

    /**
     * Starts the engines without a status listener; any earlier IndoorStart callback is replaced
     * by null.
     */
    public void startGoIndoor() {
        startGoIndoor(null);
    }

    /**
     * Handle error from api responses or other events
     *  @param context - Context can be an activity or fragment
     * @param e    - error
     * @param tag  - tag of current class
     */
    public void handleError(Object context, Throwable e, String tag) {
        this.handleError(context, e, tag, false, null);
    }

    /**
     * Only AppFragment, AppActivity and ErrorHandlerActivity are handled; for any other object,
     * including null, nothing is shown. Each branch hides loading, shows the error view, and sets
     * the reload button's visibility and click listener from the arguments.
     */
    public void handleError(Object context, Throwable e, String tag, boolean isReloadBtn, View.OnClickListener onReloadClickListener) {
        if (context instanceof AppFragment) {
            ((AppFragment) context).hideLoading();
            ((AppFragment) context).showError();
            ((AppFragment) context).setReloadBtnVisibility(isReloadBtn);
            ((AppFragment) context).setReloadBtnClickListener(onReloadClickListener);
        } else if (context instanceof AppActivity) {
            ((AppActivity) context).hideLoading();
            ((AppActivity) context).showError();
            ((AppActivity) context).setReloadBtnVisibility(isReloadBtn);
            ((AppActivity) context).setReloadBtnClickListener(onReloadClickListener);
        } else if (context instanceof ErrorHandlerActivity) {
            ((ErrorHandlerActivity) context).hideLoading();
            ((ErrorHandlerActivity) context).showError();
            ((ErrorHandlerActivity) context).setReloadBtnVisibility(isReloadBtn);
            ((ErrorHandlerActivity) context).setReloadBtnClickListener(onReloadClickListener);
        }
    }

    public GoIndoor getGoIndoor() {
        return goIndoor;
    }

    public interface IndoorStart {
        void started();
        void failed();
        void stopped();
    }

    private IndoorStart indoorStartCallback = null;

    /**
     * Builds both the mirivex and SyneLin engines each time, replacing earlier instances. Both
     * report to the same callback, so started or failed can arrive once per engine. The mirivex
     * URL comes from the "goindoor_url" preference, falling back to the string resource.
     */
    public void startGoIndoor(IndoorStart startCallback) {
        indoorStartCallback = startCallback;
        goIndoor = new GoIndoor.Builder().setContext(this)
                .setUrl(Prefs.getInstance(this).getString("goindoor_url", getString(R.string.goindoor_url)))
                .setAccount(getString(R.string.goindoor_account))
                .setPassword(getString(R.string.goindoor_password))
                .setConnectCallback(new ConnectCallback() {
                    @Override
                    public void onConnected() {
                        if (indoorStartCallback != null) indoorStartCallback.started();
                    }

                    @Override
                    public void onConnectFailure(Exception e) {
                        if (indoorStartCallback != null) indoorStartCallback.failed();
                    }
                }).build();
        xpIndoor = new SyneLinIndoor.Builder().setContext(this)
                .setConnectCallback(new SyneLinIndoor.ConnectCallback() {
                    @Override
                    public void onConnected() {
                        if (indoorStartCallback != null) indoorStartCallback.started();
                    }

                    @Override
                    public void onConnectFailure(Exception e) {
                        if (indoorStartCallback != null) indoorStartCallback.failed();
                    }
                }).build();
    }

    /**
     * Disconnects only the mirivex engine; it is skipped when startGoIndoor has not run yet.
     */
    public void stopGoIndoor() {
        if (goIndoor != null) goIndoor.disconnect();
    }

    public void startLocate() {
        // The config flag picks which engine locates; stopLocale reads the same flag, so it should
        // not change between the two calls.
        if(app.getConfig().useXONavigation) {
        xpIndoor.startLocate(new LocationBroadcast() {
            @Override
            public void onLocation(final LocationResult result) {
            }

            @Override
            public void onNotification(final NotificationResult result) {
            }
        });
        }else {
            // Each location and notification result is passed to every registered listener, in the
            // order they were added.
            goIndoor.startLocate(new com.mirivex.indoor.LocationBroadcast() {
                @Override
                public void onLocation(final com.mirivex.indoor.LocationResult result) {
                    for (IndoorLocationListener ll : callbacksLocation) {
                        ll.onLocationUpdate(result);
                    }
                }

                @Override
                public void onNotification(final com.mirivex.indoor.NotificationResult result) {
                    for (IndoorLocationListener ll : callbacksLocation) {
                        ll.onNotification(result);
                    }
                }
            });
        }
    }

    public void stopLocale() {
        if(app.getConfig().useXONavigation) {
            xpIndoor.stopLocate();
        }else {
            goIndoor.stopLocate();
        }
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public void addLocationCallback(IndoorLocationListener indoorLocationListener) {

        // Returns early if the list is missing; otherwise the add is done under the list's lock.
        if (callbacksLocation == null) {
            return;
        }

        synchronized (callbacksLocation) {
            callbacksLocation.add(indoorLocationListener);
        }

    }

    /**
     * Removes the first equal listener, if present; unknown listeners are ignored.
     */
    public void removeLocationCallback(IndoorLocationListener indoorLocationListener) {
        if (callbacksLocation == null) {
            return;
        }

        synchronized (callbacksLocation) {
            callbacksLocation.remove(indoorLocationListener);
        }
    }

    /**
     * Queries the calendar provider for id and display name, then builds one MyCalendar per row.
     * For example, 3 rows give an array of length 3, filled at indexes 0 to 2 as the cursor
     * advances. Returns null when the query gives no cursor or no rows.
     */
    public MyCalendar[] getCalendar(ContentResolver cr) {

        MyCalendar[] result = null;

        String[] calEvent = new String[]{
                "_id",
                "calendar_displayName",
        };

        Cursor cur = cr.query(Uri.parse("content://com.android.calendar/calendars"), calEvent, null, null, null);

        if (cur != null && cur.moveToFirst()) {

            result = new MyCalendar[cur.getCount()];

            int i = 0;

            // Column indexes are looked up once, before the loop, by the same names passed as the
            // projection.
            int colDisplayName = cur.getColumnIndex(calEvent[1]);
            int colId = cur.getColumnIndex(calEvent[0]);

            String calName;
            String calID;

            do {

                calName = cur.getString(colDisplayName);
                calID = cur.getString(colId);

                result[i] = new MyCalendar(calName, calID);
                i++;

            } while (cur.moveToNext());

            cur.close();

        }

        return result;
    }


    public void addEventsToCalendar(final List<BaseItem> eventsIds) {
    }

    public void deleteEventFromCalendar(List<BaseItem> eventsIds) {
    }

    /**
     * Resets both the id and the item, so code that checks either one sees no selection.
     */
    public void clearSelectedEvent() {
        selectedEventId = -1;
        selectedEvent = null;
    }

    public BaseItem selectedEvent;

    /**
     * Post-increment, so the first call returns 0, the next 1, and so on; the counter lives only
     * as long as the process.
     */
    public int generateSaveInstanceID() {
        return saveInstanceStateId++;
    }

    /**
     * Stores the choice as "new_language", which initLanguage moves into "default_language". It
     * then clears the cached config prefs and resets ConfigManager, so the config is fetched again
     * for the new language. Finally it relaunches the launcher activity with clear-top and
     * clear-task flags.
     */
    public void setLanguageAndRestart(String language) {
        Prefs.getInstance(this.getApplicationContext()).setString("new_language", language);

        initLanguage();

        AppApplication.this.clearPreferences();

        ConfigManager.getInstance().reset();

        // Restart activity
        Intent mStartActivity = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mStartActivity);
    }

    /**
     * Resolves lang in this order: a pending "new_language", then the stored "default_language",
     * then the device language if supported, then defaultLanguage. For example, on a later start
     * with device language "de" unchanged and "en" stored, the device branch is skipped and lang
     * becomes "en".
     */
    private void initLanguage() {
        // check users language. if first time the default setup for phone language should apply
        String newLanguage = Prefs.getInstance(this.getApplicationContext()).getString("new_language", null);

        Log.i("IZEEE", "New language: " + newLanguage);
        // when user changes language that should be used

        if (newLanguage != null) {
            Prefs.getInstance(this).setString("default_language", newLanguage);
            // The pending key is removed once consumed, so the next start goes through the
            // device-language branch.
            Prefs.getInstance(this).remove("new_language");
        } else {
            // if user changes device language to something supported or app doesn't have saved the language
            // we should overwrite that language
            // Or just follow the device language
            String lastDeviceLanguage = Prefs.getInstance(this).getString("device_language", null);
            // Only runs on the first start or when the device language differs from the one
            // recorded last time, so a user choice survives restarts while the device language
            // stays the same.
            if (lastDeviceLanguage == null || !deviceLocale.getLanguage().equals(lastDeviceLanguage)) {
                Prefs.getInstance(this).setString("device_language", deviceLocale.getLanguage());

                // Language change, overwrite if supported only
                if (supportedLanguages.contains(deviceLocale.getLanguage())) {
                    Prefs.getInstance(this).setString("default_language", newLanguage);
                } else {
                    // An unsupported new device language clears the stored choice, so the
                    // resolution below falls through to the fallbacks.
                    Prefs.getInstance(this).remove("default_language");
                }
            }
        }

        String prefsLang = Prefs.getInstance(this).getString("default_language");
        if (prefsLang != null) {
            lang = prefsLang;
            Log.i("IZEEE", "Language 1: " + lang);
        } else if (supportedLanguages.contains(deviceLocale.getLanguage())) {
            // The supported device language is saved, so later starts take the first branch.
            Prefs.getInstance(this).setString("default_language", deviceLocale.getLanguage());
            lang = deviceLocale.getLanguage();
            Log.i("IZEEE", "Language 2: " + lang);
        } else {
            Prefs.getInstance(this).setString("default_language", defaultLanguage);
            lang = defaultLanguage;
            Log.i("IZEEE", "Language 3: " + lang);
        }

        // Passes the resolved language to the shared navigation singleton and the framework's
        // language provider; both read it from their own fields after this.
        Common.getInstance().setContext(this).setInstituteId(0).setLang(lang);

        AppLangProvider.getInstance().lang = lang;
    }

    /**
     * Removes the stored refresh check and cached config so they are rebuilt; it is called when
     * the language changes.
     */
    public void clearPreferences() {
        Prefs.getInstance(this).remove("pref_check_refresh");
        Prefs.getInstance(this).remove("pref_config");
    }

    /**
     * Fetches the Firebase instance id asynchronously. On success it sends the token, the language
     * and the push-enabled preference through RequestManager. A failed fetch is logged and stops
     * here; the request's result is not acted on, and any exception inside the listener is logged.
     */
    public void sendPushToken(final String lang) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        try {
                            if (!task.isSuccessful()) {
                                Log.d("IZEEE", "Get refresh token failed", task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();

                            Log.d("IZEEE PUSH", token + "");

                            RequestManager.sendPushToken(lang, token, Prefs.getInstance(AppApplication.this).isPushEnabled(), AppApplication.this).run(AppApplication.this, new RequestCallback() {
                                @Override
                                public void onFail(RequestFailResult result) {

                                }

                                @Override
                                public void onSuccess(RequestSuccessResult result) {

                                }
                            });
                        } catch (Exception e) {
                            Log.d("IZEEE", "Send push token exception", e);
                        }
                    }
                });
    }

    /**
     * A repeated push with the same data string cancels its pending show and schedules a new one,
     * so the 3 second wait restarts and it is shown at most once. A push with no data extra is not
     * shown at all.
     */
    public void doOnNotificationReceived(Intent intent) {
        String pushId = null;
        if (intent.hasExtra("data")) {
            try {
                pushId = intent.getStringExtra("data");
                if (notificationShowRunnables.containsKey(pushId)) {
                    handler.removeCallbacks(notificationShowRunnables.get(pushId));
                    notificationShowRunnables.remove(pushId);
                }
            } catch (Exception e) {
            }
        }

        if (pushId != null) {
            // shown after a delay unless an activity reports it has received the push data
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    showNotification(intent);
                }
            };

            notificationShowRunnables.put(pushId, r);
            // Gives a running activity 3 seconds to broadcast that it handled this data; otherwise
            // showNotification runs.
            handler.postDelayed(r, 3000L);
            try {
                // Registered on every scheduled push; any failure here is swallowed, and the
                // delayed show still happens.
                getApplicationContext().registerReceiver(notificationReceivedListener, new IntentFilter("push_data_received_by_activity"));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Posts to the main looper, so callers on any thread can use it. Parses the data extra as JSON
     * into a NotificationModel and returns quietly if the extra is missing or does not parse.
     */
    public void showNotification(final Intent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotificationModel m = null;
                if (intent != null && intent.hasExtra("data")) {
                    try {
                        m = new NotificationModel(new JSONObject(intent.getStringExtra("data")));
                    } catch (Exception e) {
                    }
                }

                if (m == null) return;

                NotificationManager mNotifyMgr =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                Intent intentHome = new Intent(Intent.ACTION_MAIN);
                intentHome.setClass(AppApplication.this, EventsActivity.class);
                intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentHome.addCategory(Intent.CATEGORY_LAUNCHER);

                // Copies all push extras into the launch intent so EventsActivity can read the
                // original data, plus two flags marking it as opened from a notification.
                if (intent.getExtras() != null) intentHome.putExtras(intent);

                intentHome.putExtra("notification", true);
                intentHome.putExtra("restart_if_need", true);

                // The random number in 0 to 48999 serves as both the PendingIntent request code
                // and the notification id. Distinct values keep separate notifications and their
                // intents apart, while a repeated value replaces the earlier one.
                int id = new Random().nextInt(49000);
                PendingIntent pIntentlogin = PendingIntent.getActivity(AppApplication.this, id, intentHome, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder notificationBuilder = null;

                String channelId = getString(R.string.notification_channel_id);
                String channelTitle = getString(R.string.notification_channel_title);

                // Channels exist from Android O on; the same id is created before each
                // notification, and creating an existing channel again is accepted by the
                // platform.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId, channelTitle, NotificationManager.IMPORTANCE_HIGH);
                    mNotifyMgr.createNotificationChannel(channel);
                }

                // Auto-cancel removes the notification when tapped; title and text come from the
                // model in the app's context.
                notificationBuilder = new NotificationCompat.Builder(AppApplication.this, channelId)
                        .setAutoCancel(true)
                        .setSmallIcon(getNotificationIcon())//
                        .setContentTitle(m.getTitle(AppApplication.this))//
                        .setContentText(m.getDescription(AppApplication.this))//
                        .setWhen(System.currentTimeMillis())
                        .setVibrate(new long[]{500, 500})
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setColor(getResources().getColor(R.color.notification_title_color))
                        .setContentIntent(pIntentlogin);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder.setChannelId(channelId);
                }

                Notification notification = notificationBuilder.build();
                Log.d("IZEEE", "Notification id: " + id);
                mNotifyMgr.notify(id, notification);
            }
        });
    }

    /**
     * Returns the same mipmap icon on every API level; the version check has no effect on the
     * result.
     */
    private int getNotificationIcon() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        return R.mipmap.ic_notification;
    }
}
