/*
 * Hosts the app's main screen. It sets up a configurable toolbar and a side drawer menu, and swaps
 * the central content area for a fragment chosen from the selected menu item. A drawer selection
 * goes through changeContent into addData, which clears the back stack, replaces the main
 * container, and then rebuilds the toolbar and its options menu. A "near you" mode takes beacon
 * and map lookups from the navigation engine and passes them to a user navigation controller.
 * collectNearYouItems turns a reported location into items that the beacon handler displays, and
 * static flags on AppApplication record whether the user is indoors and whether the mode is on.
 * Menu switches are reported to the server unless the app is offline.
 */
package com.synelin.proximity.home;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torroro.framework.base.BaseFragment;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.network.Request;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.GeneralUtils;
import com.synelin.navi.engine.IDataAccess;
import com.synelin.navi.engine.NavigationEngine;
import com.synelin.navi.model.BeaconModel;
import com.synelin.navi.model.CommonObjectModel;
import com.synelin.navi.model.LevelModel;
import com.synelin.navi.model.MapInfoModel;
import com.synelin.navi.model.MapModel;
import com.synelin.navi.model.PlaceModel;
import com.synelin.navigation.controllers.UserNavigationController;
import com.synelin.navigation.dialogs.SecretDialog;
import com.synelin.navigation.dialogs.SecretMenuDialog;
import com.synelin.navigation.interfaces.IBeaconModelData;
import com.synelin.navigation.interfaces.IMapLocation;
import com.synelin.navigation.util.LatLngFactory;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.about.AboutFragment;
import com.synelin.proximity.audioguide.AudioGuideFragment;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.base.WebViewFragment;
import com.synelin.proximity.common.IContentProvider;
import com.synelin.proximity.common.IContentSetup;
import com.synelin.proximity.exhibitors.ExhibitorsFragment;
import com.synelin.proximity.favorite.FavoriteFragment;
import com.synelin.proximity.home.data.HomeBeaconHandler;
import com.synelin.proximity.item.ItemMainFragment;
import com.synelin.proximity.keytopics.KeyTopicsFragment;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.map.MapIKVFragment;
import com.synelin.proximity.map.XOMapNavigationFragment;
import com.synelin.proximity.menu.MenuView;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.MenuItem;
import com.synelin.proximity.models.Section;
import com.synelin.proximity.models.object.ObjectMainAdvert;
import com.synelin.proximity.programs.ProgramsFragment;
import com.synelin.proximity.settings.SettingsFragment;
import com.synelin.proximity.speakers.SpeakersFragment;
import com.synelin.proximity.tour360.Tour360Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.metrics.MetricsManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts both as the home fragment's navigation listener and as the click listener for the location
 * alert it builds, so the alert's settings button is handled in onClick below.
 */
public class HomeActivity extends AppToolbarActivity implements HomeFragment.HomeFragmentNavigationListener, DialogInterface.OnClickListener {

    /**
     * Static, so one value is shared by every instance. changeContent sets it, and addData reads
     * list_style, api, feedType, fullScreenWebView and url from it, so it must be set before
     * addData runs.
     */
    public static MenuItem menuItem;

    private BaseImageView toolBarBackground = null;
    private Toolbar toolBar = null;
    private DrawerLayout navigationDrawer = null;
    private NavigationView navigationView = null;
    public MenuView menuView = null;
    private LinearLayout handLayout = null;
    private ImageView hand = null;
    private RelativeLayout mainFakeToolbar = null;
    /**
     * Selects which branch createToolbar styles: the transparent main look, or the content look
     * driven by the config colours and image. addData clears it and sets it again only for the
     * main fragment and the embedded web view.
     */
    private boolean isMain = true;
    /**
     * Counts repeat callbacks of the hand hint animation; setSelected hides the hint layout when
     * the count reaches 5.
     */
    int rep = 0;
    private Intent serviceIntent;

    UserNavigationController navigationController;

    /**
     * Tag stored on the location alert's neutral button, so onClick can tell that button apart
     * from other dialogs that share this listener.
     */
    private static String LOCATION_SETTINGS = "loc";

    /**
     * The activity's own lifecycle registry, returned by getLifecycle and handed to
     * UserNavigationController in startNearYou.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /**
     * Parsed main sections, filled by loadData from the server response or from the stored
     * getmain.json.
     */
    private ArrayList<Section> sections = null;
    @Override
    public LifecycleRegistry getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Drawer menu callbacks. A selection is passed straight to changeContent, and a close request
     * closes the drawer only if it is open.
     */
    private MenuView.MenuViewListener menuViewListener = new MenuView.MenuViewListener()
    {
        @Override
        public void onMenuSelected(String title, String
                id, String type, MenuItem item)
        {
            changeContent(id, type, title, item);
        }

        @Override
        public void closeMenu()
        {
            checkAndCloseDrawer();
        }
    };

    /**
     * A null location only clears the indoor flag. Otherwise the flag follows location.isInside().
     * If a level id is present, the method finds that area level, the place on it containing the
     * point, and the map objects in that place, then converts each object to a BaseItem. The
     * beacon handler is filled only when at least one item results, so an empty place leaves it
     * unchanged. This relies on startNearYou having assigned data.
     */
    public void collectNearYouItems(IMapLocation location){
        if (location != null){
            AppApplication.IS_INHOUSE_ENABLED = location.isInside();
            if (location.getLevelId() != null && !location.getLevelId().equals("")){
                MapInfoModel.AreaLevel level = data.getMapInfo().getAreaLevelByLevelId(location.getLevelId());
                PlaceModel place = LevelModel.getPlaceForPoint(level.getLevel().places,LatLngFactory.fromLocation(location));
                List<CommonObjectModel> commonObjectModels = data.getMap().getObjectsByPlace(level.getLevel(), place);

                if (commonObjectModels != null) {

                    List<BaseItem> items = new ArrayList<>();

                    for (CommonObjectModel i : commonObjectModels){
                        items.add(i.toBaseItem());
                    }

                    if (items.size() > 0) {
                        homeBeaconHandler.fill(items);
                    }
                }

            }
        } else {
            AppApplication.IS_INHOUSE_ENABLED = false;
        }
    }

    public void startNearYou(){
        // Each lookup asks the navigation engine for its current map info at call time, so beacons
        // from map data loaded later are still found; hasDataForBeacon is just a non-null check on
        // the same lookup.
        beaconModelData = new IBeaconModelData() {
            @Override
            public boolean hasDataForBeacon(String uuid) {
                return NavigationEngine.getInstance().getMapInfo().getBeaconById(uuid)!=null;
            }

            @Override
            public BeaconModel getDataForBeacon(String uuid) {
                return NavigationEngine.getInstance().getMapInfo().getBeaconById(uuid);
            }
        };

        // Like the beacon lookup, this reads map info and map data from the engine on every call
        // instead of keeping copies.
        data = new IDataAccess(){
            @Override
            public com.synelin.navi.model.MapInfoModel getMapInfo() {
                return NavigationEngine.getInstance().getMapInfo();
            }

            @Override
            public com.synelin.navi.model.MapModel getMap() {
                return NavigationEngine.getInstance().getMapData();
            }
        };

        // The controller gets this activity, its lifecycle registry and the beacon lookup; its
        // onCreate is invoked right away instead of waiting for a lifecycle event.
        navigationController = new UserNavigationController(HomeActivity.this, getLifecycle(), beaconModelData);
        navigationController.onCreate();

    }

    /**
     * Does nothing until startNearYou has created a controller; after that it destroys the
     * controller and removes the beacon handler's content.
     */
    public void stopNearYou(){
        if (navigationController != null){
            Log.d("lol", "DEEEST NEAR YOU");
            navigationController.onDestroy();
            homeBeaconHandler.remove();
        }
    }

    private IBeaconModelData beaconModelData;
    private IDataAccess data;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // These ids are inherited fields, set before the base onCreate runs so it works with the
        // home layout and the main menu.
        layoutId = R.layout.activity_home;
        menuId = R.menu.menu_main;
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored from saved state: relaunch the app from its launcher activity
            Intent intent = getBaseContext()
                    .getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
            // Combined, they discard the current task so that the relaunched entry activity starts
            // alone and this restored instance does not stay beneath it.
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity(intent);
            finish();
        } else {

            // Binds the beacon handler to the beaconLayout view; collectNearYouItems and
            // stopNearYou use it later, so it must exist before near-you results arrive.
            homeBeaconHandler = new HomeBeaconHandler(HomeActivity.this, findViewById(R.id.beaconLayout));

            createToolbar();

            //NavigationView

            int width = (int)((float) GeneralUtils.getScreenSize(this)[0] * 0.75f);

            // The drawer panel is set to 75% of the screen width, and the same width is applied to
            // the menu view. For example, on a 1080 px wide screen both become (int)(1080 × 0.75)
            // = 810 px.
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
            params.width = width;
            navigationView.setLayoutParams(params);

            //MenuView
            FrameLayout.LayoutParams paramsMenu = (FrameLayout.LayoutParams) menuView.getLayoutParams();
            paramsMenu.width = width;
            menuView.setLayoutParams(paramsMenu);
            // Reached only on a fresh start; the restored-state branch finishes without building
            // the UI.
            postCreate();
        }


    }

    /**
     * Shared callback for menu-click tracking posts. Both outcomes dismiss the loading indicator
     * started in PostMenu, and a failure also shows the error.
     */
    private RequestCallback requestMenu = new RequestCallback() {
        @Override
        public void onSuccess(RequestSuccessResult result) {
            hideLoading();
        }

        @Override
        public void onFail(RequestFailResult result) {
            hideLoading();
            showError();
        }
    };

    /**
     * On KitKat and later, any location mode other than high accuracy (off, sensors only or
     * battery saving) brings up the alert. Older versions skip the check, and a failure to read
     * the setting is only logged.
     */
    private void checkLocationSettings(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(
                        getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                if (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY){
                    showLocationAlert();
                }
            } catch (Exception e){
                Log.d("lol", "LocationSettingsEx: " + e.getMessage());
            }
        }
    }

    private void showLocationAlert(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(android.R.string.dialog_alert_title))
                .setMessage(getString(R.string.enable_high_accuracy_location))
                .setNeutralButton(getString(R.string.settings), this)
                .setCancelable(true);
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
        // The neutral button is fetched after show(), because an AlertDialog creates its buttons
        // only when it is shown; the tag then marks it for onClick.
        Button button = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
        button.setTag(LOCATION_SETTINGS);
    }

    /**
     * Registers metrics, attaches the drawer listener and, when the config asks for a scroll
     * preview, shows and animates the hand hint. onCreate calls it, and both branches of loadData
     * call it again.
     */
    private void postCreate(){

        MetricsManager.register(getApplication());


        checkForUpdates();

        menuView.setMenuViewListener(menuViewListener);

        if (ConfigManager.getInstance().getConfig(AppApplication.app).need_scroll_preview) {
            handLayout.setVisibility(View.VISIBLE);
            setSelected();
        }

    }

    /**
     * Called from both onPause and onDestroy.
     */
    private void unregisterManagers()
    {
        UpdateManager.unregister();
    }

    /**
     * Online, it requests the main sections for the language held in the lang string resource.
     * Offline, it parses getmain.json through AppGlobals.ReadMessage. Either way the sections are
     * parsed and then postCreate runs. An offline read or parse error is only printed, and the
     * loading indicator is hidden before parsing starts.
     */
    public void loadData(){
        showLoading();
        if(!AppApplication.app.isOfflineMode())
        {
            Request request = RequestManager.getMain(getString(R.string.lang), this);
            request.run(AppApplication.app, new RequestCallback() {
                @Override
                public void onSuccess(RequestSuccessResult result) {
                    hideLoading();
                    sections = new Section().getArray(result.getJsonArrayData());
                    postCreate();

                }

                @Override
                public void onFail(RequestFailResult result) {
                    hideLoading();
                    showError();
                }
            });
        }
        else
        {
            try {
                hideLoading();
                JSONArray jsonArray = new JSONArray(AppGlobals.ReadMessage(this, "getmain.json"));
                sections = new Section().getArray(jsonArray);
                postCreate();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void setSelected() {
        // Moves the hand to a translationX of its left position plus 120 px; with left = 40 it
        // slides to 160. One play plus 5 repeats gives six 1000 ms runs. The fifth repeat callback
        // raises rep to 5 and hides the layout at the start of the last run.
        int x = hand.getLeft() + 120;
        ObjectAnimator animation3 = ObjectAnimator.ofFloat(hand, "translationX", x);
        animation3.setDuration(1000);
        animation3.setRepeatCount(5);
        animation3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                rep++;
                if (rep == 5)
                    handLayout.setVisibility(View.GONE);
            }
        });
        animation3.start();

    }

    /**
     * Switches near-you on unless the map navigation fragment is visible. It finds that fragment
     * by its simple class name, the same tag convention addData uses when it replaces content.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkForCrashes();

        if (!isFragmentActive(XOMapNavigationFragment.class.getSimpleName())){
            AppApplication.IS_NEAR_YOU_ENABLED = true;
            Log.d("lol","STAAART NEAR YOU");
        }
    }

    /**
     * Near-you is stopped only when a controller exists and the flag is on. If the flag was left
     * off because map navigation was visible on resume, the controller is not stopped here.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterManagers();
        if (navigationController != null){
            if (AppApplication.IS_NEAR_YOU_ENABLED) {
                AppApplication.IS_NEAR_YOU_ENABLED = false;
                stopNearYou();
            }
        }
    }

    /**
     * A fragment counts as active only when it is found under the tag and isVisible() is true,
     * meaning it is added, not hidden and its view is shown.
     */
    private boolean isFragmentActive(String name) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(name);
        return f != null && f.isVisible();
    }

    /**
     * Styles the toolbar in one of two ways. The main style hides the fake toolbar and line, goes
     * transparent when a background colour is configured, and uses the main navigation bar title
     * colour. The content style shows the fake toolbar and line, applies the configured background
     * colour, and lets a non-empty background image override that colour by making the toolbar
     * transparent. Both styles tint the navigation icon with listItemTextColor and wire it to open
     * the drawer.
     */
    protected void createToolbar(){

        toolBar.setTitle("");
        setSupportActionBar(toolBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }

        if (isMain){
            mainFakeToolbar.setVisibility(View.GONE);
            toolBarLine.setVisibility(View.GONE);

            if (ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor != null) {
                toolBarLayoutBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                toolBar.setBackgroundColor(ContextCompat.getColor(this,R.color.transparent));
            }
            // Clears any header image left over from an earlier content screen before the branch
            // decides whether to download a new one.
            toolBarBackground.setImageBitmap(null);
            toolBar.setTitleTextColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).config_main_navigation_bar_title_color));
            toolBar.setNavigationIcon(R.drawable.ic_menu);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationClick();
                }
            });

            // SRC_IN keeps the icon's alpha shape and replaces its colours with the tint; the
            // filtered drawable is then set back on the toolbar.
            Drawable upArrow = toolBar.getNavigationIcon();
            if (upArrow != null)
                upArrow.setColorFilter(ContextCompat.getColor(this, R.color.listItemTextColor), PorterDuff.Mode.SRC_IN);

            toolBar.setNavigationIcon(upArrow);

            final Drawable upArrwq = toolBar.getOverflowIcon();
            if (upArrwq != null) {
                // Wrapping and mutating makes the tint apply only to this overflow icon instance,
                // not to drawables that share its constant state.
                final Drawable wrapDrawable = DrawableCompat.wrap(upArrwq);
                DrawableCompat.setTint(wrapDrawable.mutate(), GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).config_main_navigation_bar_title_color));
                toolBar.setOverflowIcon(wrapDrawable);
            }

        }
        else
        {
            mainFakeToolbar.setVisibility(View.VISIBLE);
            toolBarLine.setVisibility(View.VISIBLE);

            if (ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor != null) {
                toolBarLayoutBackground.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor));
                toolBar.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor));
            }
            toolBarBackground.setImageBitmap(null);
            if (ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundImage != null && ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundImage.length() > 0)
            {
                toolBar.setBackgroundColor(ContextCompat.getColor(this,R.color.transparent));
                toolBarBackground.downloadImage(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundImage);
            }
            toolBarTitle.setTextColor(ContextCompat.getColor(this,R.color.listItemTextColor));
            toolBarLine.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarTitleColor));
            toolBar.setNavigationIcon(R.drawable.ic_menu);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationClick();
                }
            });

            Drawable upArrow = toolBar.getNavigationIcon();
            if (upArrow != null)
                upArrow.setColorFilter(ContextCompat.getColor(this, R.color.listItemTextColor), PorterDuff.Mode.SRC_IN);

            toolBar.setNavigationIcon(upArrow);

            final Drawable upArrwq = toolBar.getOverflowIcon();
            if (upArrwq != null) {
                final Drawable wrapDrawable = DrawableCompat.wrap(upArrwq);
                DrawableCompat.setTint(wrapDrawable.mutate(), GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarTitleColor));
                toolBar.setOverflowIcon(wrapDrawable);
            }

        }

        // Inflates the options menu into the toolbar. addData then calls changeMenu, which clears
        // the menu and inflates it again only when wanted, so the toolbar ends up with a single
        // set of items.
        onCreateOptionsMenu(toolBar.getMenu());
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu){

        // A menuId of -1 means no options menu.
        if (menuId == -1)
            return false;

        getMenuInflater().inflate(menuId, menu);
        // The first item is hidden only when the menu has exactly two items and the config turns
        // the search block off; with any other item count nothing is hidden.
        if (menu.size() == 2 && !ConfigManager.getInstance().getConfig(AppApplication.app).search_block_enabled)
            menu.getItem(0).setVisible(false);

        // Tints every item's icon with listItemTextColor, so every item in this menu resource must
        // have an icon.
        for (int i = 0; i < menu.size(); i++){
            android.view.MenuItem menuItem = menu.getItem(i);
            Drawable drawable = menuItem.getIcon();
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.listItemTextColor), PorterDuff.Mode.SRC_IN);
            menuItem.setIcon(drawable);

        }

        return true;
    }

    /**
     * Records the selection for addData. The "main" type gets an empty toolbar title, and every
     * other type shows the menu title.
     */
    private void changeContent(String id, String type, String title, MenuItem item){

        this.contentId = id;
        this.contentType = type;
        HomeActivity.menuItem = item;

        if (this.contentType != null && this.contentType.equals("main")){
            setToolBarTitle("",true);
        } else {
            setToolBarTitle(title,true);
        }

        addData();
    }

    @Override
    public void addData()
    {
        super.addData();
        // Each content switch starts with isMain false; the main and embedded web view branches
        // below set it back to true.
        canAddData = false;
        isMain = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putString("contentType", contentType);
        bundle.putString("listStyle", menuItem.list_style);

        BaseFragment fragment = null;
        Boolean changeMenu = false;

        // A custom fragment is used only when the item is not an api item, has no content type, is
        // not a full-screen web view, has a feedType, and the app has a custom provider. The feed
        // type maps to a content id, which maps to a provider, whose fragment class is created
        // through its no-argument constructor.
        Boolean isCustomFragment = !menuItem.api && contentType == null && !menuItem.fullScreenWebView;
        isCustomFragment = isCustomFragment && AppApplication.app.hasCustomProvider() && menuItem.feedType != null;

        if (isCustomFragment){
            String contentIdForFeed = AppApplication.app.getAppConfig().getContentIdFromFeedType(menuItem.feedType);
            IContentProvider contentProvider = AppApplication.app.getAppConfig().getContentProviderForContentId(contentIdForFeed);
            try {
                fragment = (BaseFragment) contentProvider.getFragmentClass().newInstance();
                if (fragment instanceof IContentSetup){
                    ((IContentSetup)fragment).setContentProvider(contentProvider);
                }

            } catch (Exception e){
                // Any failure while creating the fragment leaves it null, so the content-type
                // fallback below runs instead.
                e.printStackTrace();
                fragment = null;
            }
            // Stays true even when creation failed, so a fallback web view built on this path
            // keeps the options menu.
            changeMenu = true;
        }


        // Falls back to the content type when no custom fragment could be created
        if (fragment == null){
            // Maps the content type to a fragment. Map, 360menu, programs, exhibitors, speakers,
            // topics, about, favourites and audioguide report the switch. The options menu is kept
            // for main, map, 360menu, programs, exhibitors, speakers, topics, about and unknown
            // types, and cleared for settings, favourites, audioguide and the web view. For
            // example, "favourites" posts tracking, shows FavoriteFragment and clears the menu.
            if("main".equals(contentType))
            {
                isMain = true;
                fragment = new HomeFragment();
                changeMenu = true;
            }
            else if("map".equals(contentType))
            {
                trackMenuSwitch(contentId);
                fragment = new MapIKVFragment();
                changeMenu = true;
            }
            else if("360menu".equals(contentType))
            {
                trackMenuSwitch(contentId);
                fragment = new Tour360Fragment();
                changeMenu = true;
            }
            else if("programs".equals(contentType))
            {
                trackMenuSwitch(contentId);
                fragment = new ProgramsFragment();
                changeMenu = true;
            }
            else if("exhibitors".equals(contentType))
            {
                trackMenuSwitch(contentId);
                fragment = new ExhibitorsFragment();
                changeMenu = true;
            }
            else if("speakers".equals(contentType))
            {
                trackMenuSwitch(contentId);
                fragment = new SpeakersFragment();
                changeMenu = true;
            }
            else if("topics".equals(contentType))
            {
                trackMenuSwitch(contentId);
                fragment = new KeyTopicsFragment();
                changeMenu = true;
            }
            else if("about".equals(contentType))
            {
                trackMenuSwitch(contentId);
                fragment = new AboutFragment();
                changeMenu = true;
            }
            else if("settings".equals(contentType))
            {
                fragment = new SettingsFragment();
            }
            else if("favourites".equals(contentType)){
                trackMenuSwitch(contentId);
                fragment = new FavoriteFragment();
            }
            else if("audioguide".equals(contentType)){
                trackMenuSwitch(contentId);
                fragment = new AudioGuideFragment();
            }
            else if (contentType==null || contentType.isEmpty()) {
                // A full-screen web view item opens its url in an outside app and leaves fragment
                // null, so no transaction, toolbar rebuild or menu change follows. Otherwise an
                // embedded WebViewFragment gets the url only when it is non-empty.
                if (menuItem != null && menuItem.fullScreenWebView) {
                    isMain = false;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(menuItem.url));
                    startActivity(intent);
                } else {
                    isMain = true;
                    fragment = new WebViewFragment();
                    if (menuItem != null && menuItem.url != null && !menuItem.url.isEmpty())
                        bundle.putString("KEY_URL", menuItem.url);
                }
            }
            else {
                // Any other non-empty content type falls back to the generic item screen, which
                // receives contentId, contentType and listStyle through the bundle.
                fragment = new ItemMainFragment();
                changeMenu = true;
            }
        }

        if(fragment != null)
        {
            fragment.setArguments(bundle);
            // Popping the whole back stack makes each menu switch start fresh. The replacement is
            // tagged with its simple class name so isFragmentActive can find it later, and the
            // commit runs asynchronously.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.mainContent, fragment, fragment.getClass().getSimpleName());
            fragmentTransaction.commit();
            createToolbar();
            changeMenu(changeMenu);
        }
    }

    /**
     * Shows the download screen. The toolbar menu is emptied and the drawer is locked closed, so
     * the menu cannot be opened from here, and the same back-stack reset and tagging as addData
     * are used.
     */
    public void addDown(){

        toolBar.getMenu().clear();
        navigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        FragmentManager fragmentManager = getSupportFragmentManager();
        DownloadFragment downloadFragment = new DownloadFragment();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.mainContent, downloadFragment, downloadFragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    /**
     * Always clears the menu first, and inflates it again only when v is true.
     */
    private void changeMenu(boolean v){

        if (v){
            toolBar.getMenu().clear();
            onCreateOptionsMenu(toolBar.getMenu());
        } else {
            toolBar.getMenu().clear();
        }

    }

    @Override
    public void onBackPressed()
    {

        // An open drawer takes the back press, so the activity is not left while the menu is
        // showing.
        if (checkAndCloseDrawer())
            return;

        super.onBackPressed();
    }

    /**
     * Returns true only when the drawer exists and was open, so callers can tell whether the event
     * was consumed.
     */
    public boolean checkAndCloseDrawer(){
        if (navigationDrawer != null && navigationDrawer.isDrawerOpen(Gravity.LEFT))
        {
            navigationDrawer.closeDrawer(Gravity.LEFT);
            return true;
        }
        return false;
    }

    @Override
    public void navigationClick()
    {
        if (navigationDrawer != null && !navigationDrawer.isDrawerOpen(Gravity.LEFT)) {
            navigationDrawer.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // An exception in any step skips the steps after it and is swallowed, so the method
        // returns normally.
        try {
            AppApplication.app.stopGoIndoor();
            AppApplication.app.stopService(serviceIntent);
            unregisterManagers();
            if (navigationController != null){
                navigationController.onDestroy();
            }
        }
        catch (Exception e){}
    }

    /**
     * Tracking is skipped offline, and any error while posting is printed without interrupting the
     * content switch.
     */
    private void trackMenuSwitch(String id){
        if(!AppApplication.app.isOfflineMode()){
            try {
                PostMenu(id);
            } catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * Shows loading and posts a "menuClick" event carrying menu_id. If no request is built,
     * loading is hidden at once; otherwise requestMenu hides it when the request finishes.
     */
    public void PostMenu(String id)
    {
        showLoading();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("menu_id", id);
        Request request = RequestManager.PostEvent("menuClick", this, params, false);
        if(request != null)
            request.run(AppApplication.app, requestMenu);
        else
            hideLoading();
    }

    private void checkForCrashes()
    {
    }

    private void checkForUpdates()
    {
    }

    @Override
    public void onMenuNavigation(String id) {
        menuView.selectItemById(id);
    }

    @Override
    public void onAdvertClicked(ObjectMainAdvert advert) {
        // A menu-trigger advert selects its target menu item. Otherwise a URL starting with "http"
        // in any case, so "HTTPS" too, opens outside the app, other URLs are matched against menu
        // items, and a null URL does nothing.
        if (advert.isMenuTrigger()){
            menuView.selectItemById(advert.getTriggerMenuId());
        } else if (advert.getUrl() != null){
            if (advert.getUrl().toLowerCase().startsWith("http")) {
                Uri uri = Uri.parse(advert.getUrl());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                menuView.selectItemWithUrl(advert.getUrl());
            }
        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Opens location source settings only for a neutral button tagged with LOCATION_SETTINGS;
        // other buttons and dialogs that use this listener are ignored.
        if (which == DialogInterface.BUTTON_NEUTRAL){
            AlertDialog alert = (AlertDialog)dialog;
            Button button = alert.getButton(which);
            if (button.getTag() != null && button.getTag().equals(LOCATION_SETTINGS)){
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }

    }

    public void showSecretDialog(){
        // Shows the dialog in a new transaction under its TAG, so it can be found by that tag
        // later.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        SecretDialog dialog = SecretDialog.newInstance();
        dialog.show(ft, SecretDialog.TAG);
    }

    public void showSecretMenuDialog(){
        // Same pattern as showSecretDialog: the menu dialog is shown under its own TAG in a fresh
        // transaction.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        SecretMenuDialog dialog = SecretMenuDialog.newInstance();
        dialog.show(ft, SecretMenuDialog.TAG);
    }
}
