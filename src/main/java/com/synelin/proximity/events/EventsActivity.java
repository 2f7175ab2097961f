/*
 * Hosts the event app's main screen: a side drawer menu whose selections go through
 * menuViewListener to changeContent, which stores the content id, type and title and calls addData
 * to build the matching fragment and swap it into mainContent. Each fragment is tagged on the back
 * stack with its simple class name, and back presses, share intents and notification intents all
 * move through that stack. After each move they rebuild the menu highlight and the toolbar from
 * those tag names. isMain records whether the events pager is the current screen and picks one of
 * two toolbar styles. The selected event is held on the application object, and most menu switches
 * are reported to the server unless the app is offline.
 */
package com.synelin.proximity.events;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.torroro.framework.base.BaseFragment;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.network.Request;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.Prefs;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.about.AboutFragment;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.exhibitors.ExhibitorsFragment;
import com.synelin.proximity.favorite.FavoriteFragment;
import com.synelin.proximity.impressum.ImpressumFragment;
import com.synelin.proximity.info.InfoFragment;
import com.synelin.proximity.keytopics.KeyTopicsFragment;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.map.MapIKVFragment;
import com.synelin.proximity.menu.EventsMenuView;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.MenuItem;
import com.synelin.proximity.myevents.OrderedEventsFragment;
import com.synelin.proximity.notification.NotificationSettingsFragment;
import com.synelin.proximity.pdf.PdfFragment;
import com.synelin.proximity.programs.ProgramsFragment;
import com.synelin.proximity.rate.RateFragment;
import com.synelin.proximity.share.Share;
import com.synelin.proximity.speakers.SpeakersFragment;
import com.synelin.proximity.tour360.Tour360Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class EventsActivity extends AppToolbarActivity {

    public RelativeLayout root;

    private RelativeLayout mainFakeToolbar = null;
    private BaseImageView toolBarBackground = null;
    /**
     * True while the events pager is the visible screen; createToolbar reads it to choose the
     * transparent style over the coloured style, and it is saved to the instance state bundle.
     */
    private boolean isMain = true;
    private Share share;

    private String title;
    /**
     * Static, so it is shared by every instance; addData reads its list_style, so changeContent
     * must set it before addData runs.
     */
    public static MenuItem menuItem;

    private NavigationView navigationView = null;
    private DrawerLayout navigationDrawer = null;
    public EventsMenuView menuView = null;

    /**
     * Event the pager should scroll to, with -1 meaning none; it is reset to -1 once it has been
     * handed to an EventsPagerFragment.
     */
    public int navigateToEventId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_event_selector;
        menuId = R.menu.menu_main;
        super.onCreate(savedInstanceState);

        // A launch intent can ask the pager to open a specific event; the id is kept here until
        // addData or onNewIntent passes it to a pager.
        if (getIntent().hasExtra("navigate_to_event_id")) {
            navigateToEventId = getIntent().getIntExtra("navigate_to_event_id", -1);
        }

        if (getIntent().hasExtra("share_object")) {
            share = (Share) getIntent().getSerializableExtra("share_object");
        }

        // On recreation, the screen state written in onSaveInstanceState is read back so that the
        // menu and title can be restored below without a new menu selection.
        if (savedInstanceState != null) {
            isMain = savedInstanceState.getBoolean("isMain");
            contentId = savedInstanceState.getString("contentId");
            contentType = savedInstanceState.getString("contentType");
            title = savedInstanceState.getString("title");
            navigateToEventId = savedInstanceState.getInt("navigate_to_event_id");
            if (savedInstanceState.containsKey("share_object")) {
                share = (Share) savedInstanceState.getSerializable("share_object");
            }
        }

        // Until the privacy flag is stored in prefs, the privacy screen is started on top of this
        // activity, and setup here still continues underneath it.
        boolean isAppAlreadyStarted = Prefs.getInstance(this).getBoolean("privacy_confirmed", false);
        if (!isAppAlreadyStarted) {
            final Intent privacyIntent = new Intent(AppGlobals.PRIVACY_ACTION);
            startActivity(privacyIntent);
        }

        createToolbar();

        // Drawer width depends on the device type and orientation
        int[] screenSize = GeneralUtils.getScreenSize(this);
        // The drawer takes a share of the screen width: 0.75 on phones, 0.5 on portrait tablets
        // and 0.45 on landscape tablets. For example, a 1080 px phone gives 810 px and a 2560 px
        // landscape tablet gives 1152 px.
        float ratio;
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (getResources().getBoolean(R.bool.landscape)) {
                ratio = 0.45f;
            } else {
                ratio = 0.5f;
            }
        } else {
            ratio = 0.75f;
        }
        int w = (int) (screenSize[0] * ratio);

        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
        params.width = w;
        navigationView.setLayoutParams(params);

        // On a fresh start the listener is registered with true. On recreation the title and the
        // menu for the selected event are rebuilt first, and the saved content type is then
        // reselected with false.
        if (savedInstanceState == null) {
            menuView.setMenuViewListener(menuViewListener, true);
        } else {
            setToolBarTitle(title, true);
            if (AppApplication.app.selectedEvent != null) {
                menuView.createMenu(AppApplication.app.selectedEvent);
            }
            menuView.setMenuViewListener(menuViewListener, false);
            menuView.setItemSelectedByType(contentType, false);
        }
        // Runs last so that the menu view and listener already exist when a notification launch
        // rebuilds the menu and selects an event.
        handleOpenNotificationIntent(getIntent());
    }

    /**
     * Bridges the drawer menu to this activity: a selection becomes a content switch, and the menu
     * can ask for the drawer to close.
     */
    private EventsMenuView.MenuViewListener menuViewListener = new EventsMenuView.MenuViewListener() {
        @Override
        public void onMenuSelected(String title, String contentId, String contentType, MenuItem menuItem) {
            changeContent(contentId, contentType, title, menuItem);
        }

        @Override
        public void closeMenu() {
            checkAndCloseDrawer();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent that carries an event makes it the selected event and opens its info section.
        if (intent.hasExtra("selected_event")) {
            BaseItem event = (BaseItem) intent.getSerializableExtra("selected_event");
            selectEvent(event);
        }

        if (intent.hasExtra("share_object")) {
            share = (Share) intent.getSerializableExtra("share_object");
            handleShareObject();
        }

        // If the pager is already showing, the event id is given to it at once and cleared.
        // Otherwise the id stays stored until addData next creates an events pager.
        if (intent.hasExtra("navigate_to_event_id")) {
            navigateToEventId = intent.getIntExtra("navigate_to_event_id", -1);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainContent);
            if (fragment != null) {
                if (fragment instanceof EventsPagerFragment) {
                    EventsPagerFragment eventsPagerFragment = (EventsPagerFragment) fragment;
                    eventsPagerFragment.setEventIdToShow(navigateToEventId);
                    navigateToEventId = -1;
                }
            }
        }

        handleOpenNotificationIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Saves the fields that onCreate reads back when savedInstanceState is not null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isMain", isMain);
        outState.putString("contentId", contentId);
        outState.putString("contentType", contentType);
        outState.putString("title", title);
        outState.putInt("navigate_to_event_id", navigateToEventId);
        outState.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menuId == -1)
            return false;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuId, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Search is told whether the top back-stack entry is the events pager. The search
            // screen is started from the application context, which is why FLAG_ACTIVITY_NEW_TASK
            // is set.
            boolean eventSearch = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(EventsPagerFragment.class.getSimpleName());
            NavigationUtils.create().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setContext(AppApplication.app).setAction(AppGlobals.SEARCH).addData("event_search", eventSearch).navigate();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press for itself and closes, and the fragment stack is
        // left as it is.
        if (checkAndCloseDrawer()) {
            return;
        }
        // The entry at count - 2 is the one that becomes visible after the pop, so isMain, the
        // menu highlight and the title are all set from its tag before popping.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            boolean equals = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName().equals(EventsPagerFragment.class.getSimpleName());
            if (equals) {
                isMain = true;
            } else {
                isMain = false;
            }

            selectMenuItemByFragment(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName());

            // The toolbar rebuild is posted so that it runs after the current work on the main
            // thread, when the pop has been applied.
            findViewById(R.id.mainContent).post(new Runnable() {
                @Override
                public void run() {
                    createToolbar();
                }
            });
            try {
                super.onBackPressed();
            } catch (Exception e) {

            }
        } else {
            // With one entry or none left, the activity finishes and the bottom fragment is never
            // popped, so mainContent does not end up empty.
            finish();
        }
    }

    @Override
    public void navigationClick() {
        if (navigationDrawer != null) {
            if (!navigationDrawer.isDrawerOpen(Gravity.LEFT))
                navigationDrawer.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Chooses a fragment from contentType and puts it into mainContent. Every fragment gets the
     * content id, the content type and the list style from the static menuItem as arguments. An
     * unknown type, or "info" when no event is selected, leaves fragment null, and only the
     * toolbar is rebuilt.
     */
    @Override
    public void addData() {
        super.addData();

        boolean isShare = false;

        // Every screen except the events pager uses the non-main toolbar; the events branch sets
        // this back to true.
        isMain = false;

        FragmentManager fragmentManager = getSupportFragmentManager();
        BaseFragment fragment = null;

        Bundle extra = new Bundle();
        extra.putString("contentId", contentId);
        extra.putString("contentType", contentType);
        extra.putString("listStyle", menuItem.list_style);

        if ("event_selector_events".equals(contentType)) {
            isMain = true;
            fragment = new EventsPagerFragment();
            // A pending share is handled only when the events list is opened, once that fragment
            // has been committed at the end of this method.
            if (share != null) {
                isShare = true;
            }
            if (navigateToEventId != -1) {
                ((EventsPagerFragment) fragment).setEventIdToShow(navigateToEventId);
                navigateToEventId = -1;
            }
        } else if ("event_selector_my_events".equals(contentType)) {
            fragment = new OrderedEventsFragment();
        } else if ("map".equals(contentType)) {
            // Menu switches are reported to the server before the fragment is shown; the events,
            // my-events, info and bus-plan branches skip this report.
            trackMenuSwitch(contentId);

            fragment = new MapIKVFragment();
        } else if ("360menu".equals(contentType) || "tours".equals(contentType)) {
            trackMenuSwitch(contentId);

            fragment = new Tour360Fragment();
        } else if ("programs".equals(contentType) || "program".equals(contentType)) {
            trackMenuSwitch(contentId);

            fragment = new ProgramsFragment();
        } else if ("exhibitors".equals(contentType) || "exhibition".equals(contentType)) {
            trackMenuSwitch(contentId);

            fragment = new ExhibitorsFragment();
            ((ExhibitorsFragment) fragment).setItems((ArrayList) AppApplication.app.selectedEvent.exhibitors);
        } else if ("speakers".equals(contentType)) {
            trackMenuSwitch(contentId);

            fragment = new SpeakersFragment();
        } else if ("topics".equals(contentType)) {
            trackMenuSwitch(contentId);

            fragment = new KeyTopicsFragment();
        } else if ("info".equals(contentType)) {
            if (AppApplication.app.selectedEventId != -1) {
                fragment = InfoFragment.newInstance(AppApplication.app.selectedEventId);
            }
        } else if ("bus_plan".equals(contentType)) {
            fragment = PdfFragment.newInstance(AppApplication.app.selectedEvent.bus_plan);
        } else if ("my_program".equals(contentType)) {
            trackMenuSwitch(contentId);

            fragment = new FavoriteFragment();
        } else if ("event_selector_about_us".equals(contentType)) {
            trackMenuSwitch(contentId);

            fragment = AboutFragment.newInstance("about");
        } else if ("event_selector_impressium".equals(contentType)) {
            trackMenuSwitch(contentId);
            fragment = ImpressumFragment.newInstance("impressum");
        } else if ("event_selector_notifications".equals(contentType)) {
            trackMenuSwitch(contentId);
            fragment = new NotificationSettingsFragment();
        } else if ("rate_event".equals(contentType)) {
            trackMenuSwitch(contentId);
            fragment = RateFragment.newInstance(AppApplication.app.selectedEvent.getRatingUrl());
        }

        findViewById(R.id.mainContent).post(new Runnable() {
            @Override
            public void run() {
                createToolbar();
            }
        });

        if (fragment != null) {
            fragment.setArguments(extra);

            // When a fragment of this class already sits above the bottom entry, the stack is
            // unwound through it, so the new instance replaces it instead of stacking a duplicate.
            if (hasFragmentInStack(fragment.getClass())) {
                popFromStackUntilFragment(fragment.getClass());
            }

            FragmentTransaction mainTransaction = fragmentManager.beginTransaction();
            mainTransaction.replace(R.id.mainContent, fragment, fragment.getClass().getSimpleName());
            mainTransaction.addToBackStack(fragment.getClass().getSimpleName());
            mainTransaction.commit();
        }

        // After the events pager is committed, a share moves on to the shared event's info screen.
        // The recursive call runs with contentType "info", so isShare stays false there and the
        // recursion goes only one level deep. The share activity is then started and the share is
        // cleared so it runs once.
        if (isShare) {
            AppApplication.app.selectedEventId = share.getEventId().intValue();
            contentType = "info";
            addData();
            Log.d("IZEEE_S", "Start activity from share. " + share.toString());
            shareHandler.startActivity(this, share);
            clearShareObject();
        }
    }

    /**
     * Opens a share delivered to a running activity. If the pager is on screen, the share is
     * passed to it and opened now. Otherwise the events calendar is navigated to with no target
     * event.
     */
    private void handleShareObject() {
        if (share != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainContent);
            if (fragment != null && fragment.getClass().getSimpleName().equals(EventsPagerFragment.class.getSimpleName())) {
                EventsPagerFragment eventsPagerFragment = (EventsPagerFragment) fragment;
                eventsPagerFragment.setShare(share);
                shareHandler.startActivity(this, share);
                clearShareObject();
            } else {
                navigateToEventCalendar(-1);
            }
        }
    }

    /**
     * The extra is also removed from the activity's own intent, so later reads of getIntent do not
     * find the share again.
     */
    private void clearShareObject() {
        if (getIntent().hasExtra("share_object")) {
            getIntent().removeExtra("share_object");
        }
        share = null;
    }

    /**
     * Opens the screen for a tapped notification using the data held in the application's
     * notificationToOpen. It returns true when the intent carried the flag and false otherwise.
     */
    private boolean handleOpenNotificationIntent(Intent intent){
        if (intent.hasExtra("open_notification")) {
            // The extra is removed so that the same intent is handled only once.
            intent.removeExtra("open_notification");
            FragmentManager manager = getSupportFragmentManager();
            int count = manager.getBackStackEntryCount();
            // Pops all entries except the bottom one. For example, a count of 4 requests 3 pops
            // and leaves the first screen as the base.
            for (int i=0;i<count-1;i++){
                manager.popBackStack();
            }

            menuView.createMenu(AppApplication.app.notificationToOpen.event);
            // Rating notifications open the event's rate screen, and all other notifications open
            // its info screen.
            if(AppApplication.app.notificationToOpen.type.equals("rating")) {
                selectEvent(AppApplication.app.notificationToOpen.event, "rate_event");
            }else{
                selectEvent(AppApplication.app.notificationToOpen.event);
            }
            // When a program item is named as well, a separate screen is started on top for it:
            // the main program plan for "sessions" and the sub plan for any other type.
            if(AppApplication.app.notificationToOpen.program_id!=null && AppApplication.app.notificationToOpen.program_type!=null) {
                if (AppApplication.app.notificationToOpen.program_type.equals("sessions")) {
                    NavigationUtils.create().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setContext(AppApplication.app).addData("contentType", AppApplication.app.notificationToOpen.program_type).addData("contentId", AppApplication.app.notificationToOpen.program_id + "").setAction(AppGlobals.PROGRAM_PLAN_MAIN_ACTION).navigate();
                } else {
                    NavigationUtils.create().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setContext(AppApplication.app).addData("contentType", AppApplication.app.notificationToOpen.program_type).addData("contentId", AppApplication.app.notificationToOpen.program_id + "").setAction(AppGlobals.PROGRAM_PLAN_SUB_ACTION).navigate();
                }
            }
            // Cleared once handled so that a later intent with the flag cannot reuse stale
            // notification data.
            AppApplication.app.notificationToOpen = null;
            return  true;
        }
        return false;
    }

    /**
     * Puts a fresh events pager into mainContent in the same way addData does, passes the event id
     * on to it and then highlights the events menu item. Callers pass -1 when no specific event
     * should be shown.
     */
    public void navigateToEventCalendar(long eventId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        isMain = true;
        EventsPagerFragment fragment = new EventsPagerFragment();
        fragment.setEventIdToShow(eventId);

        findViewById(R.id.mainContent).post(new Runnable() {
            @Override
            public void run() {
                createToolbar();
            }
        });
        if (hasFragmentInStack(fragment.getClass())) {
            popFromStackUntilFragment(fragment.getClass());
        }

        FragmentTransaction mainTransaction = fragmentManager.beginTransaction();
        mainTransaction.replace(R.id.mainContent, fragment, fragment.getClass().getSimpleName());
        mainTransaction.addToBackStack(fragment.getClass().getSimpleName());
        mainTransaction.commit();

        selectMenuItemByFragment(EventsPagerFragment.class.getSimpleName());
    }

    /**
     * Reverse map from back-stack tags (simple class names) to menu types. Tour360 maps to "tours"
     * and exhibitors map to "exhibition", which are among the types addData accepts. Tags with no
     * entry here, such as the notification settings and rate screens, leave the highlight and
     * title as they are.
     */
    private void selectMenuItemByFragment(String fragmentName) {
        String menuName = null;
        if (fragmentName.equals(EventsPagerFragment.class.getSimpleName())) {
            menuName = "event_selector_events";
        } else if (fragmentName.equals(OrderedEventsFragment.class.getSimpleName())) {
            menuName = "event_selector_my_events";
        } else if (fragmentName.equals(MapIKVFragment.class.getSimpleName())) {
            menuName = "map";
        } else if (fragmentName.equals(Tour360Fragment.class.getSimpleName())) {
            menuName = "tours";
        } else if (fragmentName.equals(ProgramsFragment.class.getSimpleName())) {
            menuName = "programs";
        } else if (fragmentName.equals(ExhibitorsFragment.class.getSimpleName())) {
            menuName = "exhibition";
        } else if (fragmentName.equals(SpeakersFragment.class.getSimpleName())) {
            menuName = "speakers";
        } else if (fragmentName.equals(KeyTopicsFragment.class.getSimpleName())) {
            menuName = "topics";
        } else if (fragmentName.equals(InfoFragment.class.getSimpleName())) {
            menuName = "info";
        } else if (fragmentName.equals(PdfFragment.class.getSimpleName())) {
            menuName = "bus_plan";
        } else if (fragmentName.equals(FavoriteFragment.class.getSimpleName())) {
            menuName = "my_program";
        } else if (fragmentName.equals(AboutFragment.class.getSimpleName())) {
            menuName = "event_selector_about_us";
        } else if (fragmentName.equals(ImpressumFragment.class.getSimpleName())) {
            menuName = "event_selector_impressium";
        }

        if (menuName != null) {
            // The title shown is taken from the menu item that gets selected, so a type missing
            // from the current menu leaves the title unchanged.
            MenuItem menuItem = menuView.setItemSelectedByType(menuName, false);
            if (menuItem != null) {
                setToolBarTitle(menuItem.getTitle(this), true);
            }
        }
    }

    /**
     * Scans from the top down to index 1, so the bottom entry never counts as a match. Any screen
     * reached this way keeps a base under it.
     */
    private boolean hasFragmentInStack(Class fragmentClass) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 1; --i) {
            if (fragmentManager.getBackStackEntryAt(i).getName().equals(fragmentClass.getSimpleName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests one pop for each entry above the first match from the top, and then one more for
     * the match itself. For example, with [Events, Map, Info, Speakers] and Map as the target,
     * Speakers, Info and Map are popped and Events is left. When nothing matches above index 1,
     * pops are requested for every entry from the top down to index 1 and no extra pop follows.
     */
    private void popFromStackUntilFragment(Class fragmentClass) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        boolean hasFragmentInStack = false;

        for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 1; --i) {
            if (fragmentManager.getBackStackEntryAt(i).getName().equals(fragmentClass.getSimpleName())) {
                hasFragmentInStack = true;
                break;
            }
            fragmentManager.popBackStack(null, 0);
        }

        if (hasFragmentInStack) {
            fragmentManager.popBackStack(null, 0);
        }
    }

    /**
     * Selects the event and opens its info section.
     */
    public void selectEvent(BaseItem item) {
        selectEvent(item, "info");
    }

    /**
     * Stores the event on the application object, rebuilds the drawer menu for it and selects
     * menuType. If the event's menu has no such entry, it falls back to "info".
     */
    public void selectEvent(BaseItem item, String menuType) {
        AppApplication.app.selectedEventId = item.id;
        AppApplication.app.selectedEvent = item;
        menuView.createMenu(item);
        MenuItem menuItem = menuView.setItemSelectedByType(menuType);
        if(menuItem==null) menuView.setItemSelectedByType("info");
    }

    /**
     * Sets contentType and selects the menu item with true.
     */
    public void selectMenuItem(String menuType) {
        contentType = menuType;
        menuView.setItemSelectedByType(menuType, true);
    }

    /**
     * Returns true only when the drawer was open and has been closed now, and callers such as
     * onBackPressed use this to stop there.
     */
    public boolean checkAndCloseDrawer() {
        if (navigationDrawer != null) {
            if (navigationDrawer.isDrawerOpen(Gravity.LEFT)) {
                navigationDrawer.closeDrawer(Gravity.LEFT);
                return true;
            }
        }

        return false;
    }

    /**
     * Clears the selected event, rebuilds the menu without one and then acts as if the "events"
     * item had been tapped, so the same changeContent path runs as for a user selection.
     */
    public void openEventSelector() {
        checkAndCloseDrawer();
        AppApplication.app.clearSelectedEvent();
        menuView.createMenu(null);
        MenuItem item = menuView.findItemById("events");
        if (item != null) {
            menuViewListener.onMenuSelected(item.getTitle(this), item.id, item.type, item);
        }
    }

    /**
     * Create toolbar
     */
    @SuppressWarnings("deprecation")
    protected void createToolbar() {
        // The main style hides the fake toolbar and its line and makes the toolbar transparent.
        // The other style shows both and colours them from the config, and it uses a downloaded
        // background image when the config names one. Both styles share the drawer icon that opens
        // the menu and the tinted overflow icon.
        try {
            toolBar.setTitle("");
            setSupportActionBar(toolBar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(false);
            }
            if (isMain == true) {
                mainFakeToolbar.setVisibility(View.GONE);
                toolBarLine.setVisibility(View.GONE);

                // The transparent colour is applied only when the config defines a toolbar colour.
                if (ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor != null) {
                    toolBarLayoutBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                    toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                }
                toolBarBackground.setImageBitmap(null);
                toolBar.setTitleTextColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).config_main_navigation_bar_title_color));

                toolBar.setNavigationIcon(R.drawable.ic_menu);
                toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigationClick();
                    }
                });

                Drawable navDrawable = toolBar.getNavigationIcon();
                if (navDrawable != null) {
                    // SRC_IN replaces the icon's own colour with the list text colour and keeps
                    // its shape.
                    navDrawable.setColorFilter(ContextCompat.getColor(this, R.color.listItemTextColor), PorterDuff.Mode.SRC_IN);
                }

                toolBar.setNavigationIcon(navDrawable);

                Drawable overflowDrawable = toolBar.getOverflowIcon();
                if (overflowDrawable != null) {
                    // The overflow icon is wrapped and mutated before it is tinted, so the tint is
                    // applied to this toolbar's copy of the drawable.
                    overflowDrawable = DrawableCompat.wrap(overflowDrawable);
                    DrawableCompat.setTint(overflowDrawable.mutate(), GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).config_main_navigation_bar_title_color));
                    toolBar.setOverflowIcon(overflowDrawable);
                }

            } else {
                mainFakeToolbar.setVisibility(View.VISIBLE);
                toolBarLine.setVisibility(View.VISIBLE);
                if (ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor != null) {
                    toolBarLayoutBackground.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor));
                    toolBar.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor));
                }
                toolBarBackground.setImageBitmap(null);
                // A non-empty image name makes the toolbar transparent so that the downloaded
                // image in toolBarBackground can be seen behind it.
                if (ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundImage != null) {
                    if (ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundImage.length() > 0) {
                        toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                        toolBarBackground.downloadImage(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundImage);
                    }
                }

                toolBarTitle.setTextColor(ContextCompat.getColor(this, R.color.listItemTextColor));
                toolBarLine.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarTitleColor));

                toolBar.setNavigationIcon(R.drawable.ic_menu);
                toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigationClick();
                    }
                });


                Drawable navDrawable = toolBar.getNavigationIcon();
                if (navDrawable != null) {
                    navDrawable.setColorFilter(ContextCompat.getColor(this, R.color.listItemTextColor), PorterDuff.Mode.SRC_IN);
                }

                toolBar.setNavigationIcon(navDrawable);

                Drawable overflowDrawable = toolBar.getOverflowIcon();
                if (overflowDrawable != null) {
                    overflowDrawable = DrawableCompat.wrap(overflowDrawable);
                    DrawableCompat.setTint(overflowDrawable.mutate(), GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarTitleColor));
                    toolBar.setOverflowIcon(overflowDrawable);
                }
            }
        } catch (Exception e) {
        }
        // Inflates the options menu into the toolbar's own menu, because the toolbar is set up
        // again on every screen change.
        onCreateOptionsMenu(toolBar.getMenu());
    }

    /**
     * Reports a menu switch to the server only when the app is online. Exceptions are printed, so
     * a failed report never stops the fragment switch that follows.
     */
    private void trackMenuSwitch(String contentId) {
        if (!AppApplication.app.isOfflineMode()) {
            try {
                PostMenu(contentId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends a "menuClick" event with the menu id and shows the loading indicator meanwhile. When
     * no request is built, the indicator is hidden at once so it does not stay on screen.
     */
    public void PostMenu(String id) {
        showLoading();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("menu_id", id);
        Request request = RequestManager.PostEvent("menuClick", this, params);
        if (request != null) {
            request.run(AppApplication.app, requestMenu);
        } else {
            hideLoading();
        }
    }

    /**
     * Hides the loading indicator on both results, and a failure also shows an error.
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
     * Entry point for a menu selection. It records the selection, where the "main" type shows an
     * empty title, and then rebuilds the content through addData.
     */
    private void changeContent(String contentId, String contentType, String title, MenuItem menuItem) {
        this.contentId = contentId;
        this.contentType = contentType;
        EventsActivity.menuItem = menuItem;
        this.title = title;
        if (this.contentType != null && this.contentType.equals("main")) {
            setToolBarTitle("", true);
        } else {
            setToolBarTitle(title, true);
        }
        addData();
    }
}
