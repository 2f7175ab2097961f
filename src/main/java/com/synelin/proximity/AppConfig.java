/*
 * Holds build-wide feature flags, content ids, floor levels and request strings, and supplies
 * content handling for a fixed set of ids through the ICustomAppConfig methods. Those methods map
 * string ids and feed types onto the CONTENT_ID_* constants and hand provider lookup to
 * VhsCustomContent. The nested Download class runs startup in two steps: a map-info download, then
 * a map download. Each step is a DownloadFragment placed in the activity's preloader slot. Both
 * results are gathered into one SplashActivity.MapData that goes to the caller's callback. On the
 * first completed download, Download also fills the static TAKE_ME_THERE_* tables, which are
 * shared by all instances.
 */
package com.synelin.proximity;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.synelin.navi.fragments.DownloadFragment;
import com.synelin.navi.model.MapInfoModel;
import com.synelin.navi.model.MapModel;
import com.synelin.proximity.common.IContentProvider;
import com.synelin.proximity.common.interfaces.ICustomAppConfig;
import com.synelin.proximity.splash.SplashActivity;
import com.synelin.vhsapp.api.VhsCustomContent;

import java.util.HashMap;
import java.util.Map;

public class AppConfig implements ICustomAppConfig {
    public static final String API_URL = "https://api.exhibit-guide.example/";
    /**
     * Uses the build flavor as a prefix for every action string in AppGlobals; with FLAVOR "ikv"
     * it becomes "com.synelin.ikv.".
     */
    public static final String BASE_ACTION = "com.synelin." + BuildConfig.FLAVOR + ".";
    public static final String SHARED_PREFERENCES_FILE = "pref";

    public static final boolean NEED_BLE = false;
    public static final boolean HAS_MENU_SHADOW = false;
    public static final boolean HAS_MENU_LINE = false;

    //if true - user can share app content
    public static final boolean NEED_SHARE = true;
    //if true - user can add item to favorites
    public static final boolean NEED_FAV = true;

    //if true - app will be used in GO indoor mode
    public static final boolean NEED_GO_INDOOR = false;

    public static final boolean NEED_TO_CENTER_IMAGES = true;

    //if true - feedback option will be shown in about screen
    public static final boolean SHOW_FEEDBACK = false;
    public static final Boolean ONLINE_OFFLINE_MODE = false;

    /**
     * These ids are what providesHandlerForContentId, getProviderIdForMenuId and
     * getContentIdFromFeedType accept or return, in string form.
     */
    public static final int CONTENT_ID_FILMTHEATRE = 2;
    public static final int CONTENT_ID_PLANETARIUM = 3;
    public static final int CONTENT_ID_CHOCOLATE_ADVENTURE = 4;
    public static final int CONTENT_ID_TODAY_IN_MUSEUM = 6;
    public static final boolean NEED_AS_PARTNER = false;
    public static final String MUSEUM_ID = "0";
    public static final String VHS_FILMTHEATRE_TICKET_URL = "http://tickets.exhibit-guide.example/events.aspx?eventseriesid=13&lang=%s";
    public static final String VHS_PLANETARIUM_TICKET_URL = "http://tickets.exhibit-guide.example/events.aspx?eventseriesid=6&lang=%s";
    public static final String VHS_TICKET_URL = "https://m.exhibit-guide.example/%s/filmtheatre/programme-tickets";

    /**
     * These floor values are written into TAKE_ME_THERE_LEVELS the first time
     * Download.onDownloadCompleted runs.
     */
    public static final String FILMTHEATRE_LEVEL = "7";
    public static final String PLANETARIUM_LEVEL = "5";
    public static final String CHOCOLATE_ADVENTURE_LEVEL = "7";
    public static final String MEDIA_WORLD_LEVEL = "5";

    public static final String VHS_MUSEUM_ID = "9";
    public static final String IKV_MUSEUM_ID = "0";
    public static final String MNG_MUSEUM_ID = "3";

    /**
     * Maps a content id to its floor level string; it stays empty until a Download instance
     * completes its first download.
     */
    public static final Map<Integer, String> TAKE_ME_THERE_LEVELS = new HashMap<>();
    /**
     * Maps a content id to a small table of item keys and values; its emptiness is the guard that
     * makes the one-time fill in onDownloadCompleted run only once per process.
     */
    public static final Map<Integer, Map<Object, String>> TAKE_ME_THERE_ITEMS = new HashMap<>();

    /**
     * Does nothing; the body is empty.
     */
    @Override
    public void init() {

    }

    @Override
    public boolean providesHandlerForContentId(String contentId) {
        // The id must be a decimal integer string, because Integer.valueOf throws
        // NumberFormatException for null or non-numeric input such as "abc".
        int content = Integer.valueOf(contentId);
        // A linear scan over the four ids: for example "4" matches CONTENT_ID_CHOCOLATE_ADVENTURE
        // and returns true, while "5" matches none and returns false.
        int[] ids = {CONTENT_ID_FILMTHEATRE, CONTENT_ID_CHOCOLATE_ADVENTURE, CONTENT_ID_PLANETARIUM, CONTENT_ID_TODAY_IN_MUSEUM};
        for (int i = 0; i < ids.length; i++) {
            if (content == ids[i]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IContentProvider getContentProviderForContentId(String contentId) {
        return VhsCustomContent.getProvider(contentId);
    }

    @Override
    public String getProviderIdForMenuId(String menuId) {
        // For a menu id equal to one of these three ids, the same string is returned; for example
        // "3" returns "3".
        String idTodayInMuseum = String.valueOf(CONTENT_ID_TODAY_IN_MUSEUM);
        String idPlanetarium = String.valueOf(CONTENT_ID_PLANETARIUM);
        String idFilmtheatre = String.valueOf(CONTENT_ID_FILMTHEATRE);

        if (idTodayInMuseum.equals(menuId)) {
            return idTodayInMuseum;
        }
        if (idPlanetarium.equals(menuId)) {
            return idPlanetarium;
        }
        if (idFilmtheatre.equals(menuId)) {
            return idFilmtheatre;
        }
        // Any other menu id returns null, including "4", the chocolate adventure id, and null
        // itself.
        return null;
    }


    @Override
    public String getContentIdFromFeedType(String feedType) {
        // Calling equals on the literal means a null feedType falls through to null instead of
        // throwing; for example "event" yields "6".
        if ("planetarium".equals(feedType)) {
            return String.valueOf(CONTENT_ID_PLANETARIUM);
        }
        if ("filmtheatre".equals(feedType)) {
            return String.valueOf(CONTENT_ID_FILMTHEATRE);
        }
        if ("event".equals(feedType)) {
            return String.valueOf(CONTENT_ID_TODAY_IN_MUSEUM);
        }
        return null;
    }

    /**
     * Chains the two startup downloads. Call start first: it stores the callback that onLoaded and
     * onLoadFailed are delivered to.
     */
    public static class Download implements DownloadFragment.IDownloadFragmentListener {

        DownloadFragment download;
        FrameLayout slot;
        private AppCompatActivity ctx;
        /**
         * Collects mapInfo from the first step and map from the second; it is passed to the
         * callback only after both are set.
         */
        private SplashActivity.MapData result;
        private ICustomAppConfig.IDataLoad callback;

        /**
         * The activity's current layout must contain R.id.preloaderSlot, because both download
         * fragments are added to that container.
         */
        public Download(AppCompatActivity ctx) {
            this.ctx = ctx;
            this.slot = (FrameLayout) this.ctx.findViewById(R.id.preloaderSlot);
            result = new SplashActivity.MapData();
        }

        /**
         * First step: a map-info DownloadFragment reports back through onDownloadCompleted.
         * commitAllowingStateLoss lets the transaction go through even after the activity has
         * saved its state.
         */
        void startMapInfoDownload() {
            download = DownloadFragment.newInstance(DownloadFragment.DATA_TYPE_MAPINFO);
            download.setListener(this);
            FragmentTransaction t = ctx.getSupportFragmentManager().beginTransaction();
            t.add(R.id.preloaderSlot, download);
            t.commitAllowingStateLoss();
        }

        /**
         * Second step, started by post(1) once map info has arrived; it replaces the download
         * field, so removeDownload now targets this fragment.
         */
        void startMapDownload() {
            download = DownloadFragment.newInstance(DownloadFragment.DATA_TYPE_MAP);
            download.setListener(this);
            FragmentTransaction t = ctx.getSupportFragmentManager().beginTransaction();
            t.add(R.id.preloaderSlot, download);
            t.commitAllowingStateLoss();
        }

        void removeDownload() {
            FragmentTransaction t = ctx.getSupportFragmentManager().beginTransaction();
            // Removes whichever fragment download currently refers to, then clears the field so
            // the next start method can assign a new one.
            t.remove(download);
            t.commitAllowingStateLoss();
            download = null;
        }

        @Override
        public void onDownloadCompleted(Object obj) {
            Map<Object, String> filmTheatre = null;
            Map<Object, String> planetarium = null;
            Map<Object, String> chocolateAdventure = null;
            Map<Object, String> mediaWorld = null;
            // One-time fill of the shared lookup tables; because the check is on
            // TAKE_ME_THERE_ITEMS being empty, later completions and later instances skip it.
            if (TAKE_ME_THERE_ITEMS.size() == 0) {
                TAKE_ME_THERE_LEVELS.put(CONTENT_ID_FILMTHEATRE, FILMTHEATRE_LEVEL);
                TAKE_ME_THERE_LEVELS.put(CONTENT_ID_PLANETARIUM, PLANETARIUM_LEVEL);
                TAKE_ME_THERE_LEVELS.put(CONTENT_ID_CHOCOLATE_ADVENTURE, CHOCOLATE_ADVENTURE_LEVEL);
                // The media world entry uses the literal key 5, which has no CONTENT_ID_*
                // constant.
                TAKE_ME_THERE_LEVELS.put(5, MEDIA_WORLD_LEVEL);

                // The inner maps mix Integer keys (2, 3) and String keys, which is why they are
                // typed Map<Object, String>.
                filmTheatre = new HashMap<>();
                filmTheatre.put(2, "342");
                planetarium = new HashMap<>();
                planetarium.put(3, "343");
                chocolateAdventure = new HashMap<>();
                chocolateAdventure.put("chocolate_adventure", "3566");
                mediaWorld = new HashMap<>();
                mediaWorld.put("media_world1", "3561");

                TAKE_ME_THERE_ITEMS.put(CONTENT_ID_FILMTHEATRE, filmTheatre);
                TAKE_ME_THERE_ITEMS.put(CONTENT_ID_PLANETARIUM, planetarium);
                TAKE_ME_THERE_ITEMS.put(CONTENT_ID_CHOCOLATE_ADVENTURE, chocolateAdventure);
                TAKE_ME_THERE_ITEMS.put(5, mediaWorld);
            }

            // The result type decides the step: MapInfoModel moves on to the map download, and
            // MapModel ends the bootstrap. Any other object leaves the current fragment in place
            // and triggers no callback.
            if (obj instanceof MapInfoModel) {
                result.mapInfo = (MapInfoModel) obj;
                post(1);

            } else if (obj instanceof MapModel) {

                result.map = (MapModel) obj;

                post(2);
            }
        }

        /**
         * Step 1 swaps the map-info fragment for the map fragment. Step 2 removes the map fragment
         * and reports success. Any other number does nothing.
         */
        void post(int step) {
            switch (step) {
                case 1:
                    removeDownload();
                    startMapDownload();
                    break;
                case 2:
                    removeDownload();
                    bootstrapFinished();
                    break;
            }
        }

        void bootstrapFinished() {
            // runOnUiThread runs the callback at once when already on the main thread and
            // otherwise posts it there, so the callback always runs on the UI thread.
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onLoaded(result);
                }
            });
        }

        @Override
        public void onDownloadFailed(final Throwable t) {
            // Failure from either step goes straight to onLoadFailed on the UI thread; the failing
            // fragment is not removed here.
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onLoadFailed(t);
                }
            });
        }

        public void start(ICustomAppConfig.IDataLoad callback) {
            this.callback = callback;
            startMapInfoDownload();
        }

    }

}
