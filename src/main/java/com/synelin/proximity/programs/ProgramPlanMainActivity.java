/*
 * Shows the detail screen for one program plan entry, built from the content id, content type and
 * optional item passed in the intent. Unless a stored response was restored, loadData fetches the
 * content through RequestManager, and handleResponse then fills the header views, the list of
 * sub-programs and the optional download and stations buttons. The Save button switches favourite
 * state in FavoritesDbHandler, and for sessions also in the device calendar, then posts a
 * "favourite" event. Download asks for the document password, then for storage permission, and
 * starts one DownloadTask per document URL. Across recreation the screen's state sits in an
 * application-level map, and the Bundle holds only its integer key.
 */
package com.synelin.proximity.programs;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.Request;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.Prefs;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.base.decoration.VerticalSpaceItemDecoration;
import com.synelin.proximity.base.holder.GreySessionItemHolder;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.downloader.DownloadTask;
import com.synelin.proximity.events.PasswordDialog;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.utils.CalendarUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramPlanMainActivity extends AppToolbarActivity {


    /**
     * Holds the fields onSaveInstanceState parks in AppApplication's programPlanMainActivityStates
     * map. The Bundle itself carries only the generated integer key.
     */
    public static class State {
        public BaseItem baseItem = null;
        public boolean isFromFavourite = false;
        public List<BaseItem> stations = null;
        public boolean isSession = false;
        /**
         * Keeping the raw response lets a recreated activity rebuild its views with handleResponse
         * instead of sending a new request.
         */
        public RequestSuccessResult result = null;

        public State(BaseItem baseItem, boolean isFromFavourite, List<BaseItem> stations, boolean isSession, RequestSuccessResult result) {
            this.baseItem = baseItem;
            this.isFromFavourite = isFromFavourite;
            this.stations = stations;
            this.isSession = isSession;
            this.result = result;
        }
    }

    private RecyclerView subItemsRecyclerView;
    private BaseTextView imageLocation, imageDate, title, subTitle, description;
    private BaseImageView image;
    private Button myColloq;
    private BaseItem baseItem;
    private boolean isFromFavourite;
    private List<BaseItem> stations;
    /**
     * True when the intent carried a baseItem. It selects session-style favourites (calendar plus
     * session table) over per-program entries keyed by "greenItem;;" plus the title.
     */
    private boolean isSession;

    private LinearLayout toolbarView = null;
    private Toolbar toolBar = null;
    private BaseImageView toolBarBackground = null;
    public CallbackManager callbackManager;
    /**
     * Parses date_start values written as year-month-day hour:minute:second, using the device
     * locale; only the getTime helpers read it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private RequestSuccessResult result;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields, most of them inherited, are filled before super.onCreate runs, so they are
        // already set during that call.
        layoutId = R.layout.activity_main_program_detail;
        menuId = R.menu.menu_main;
        contentId = getIntent().getStringExtra("contentId");
        contentType = getIntent().getStringExtra("contentType");
        isFromFavourite = getIntent().getBooleanExtra("isFavourite", false);
        baseItem = (BaseItem) getIntent().getSerializableExtra("baseItem");
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        // Derived from the intent here; a restored State below may replace it.
        isSession = baseItem != null;
        findToolbarViewsFromAlias(toolbarView);
        createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);

        // Restore only when a key was saved. The map entry is removed after reading, so each saved
        // state is used once. If nothing is stored under the key, the intent values stay and
        // result is null, so the data is loaded again.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("saveInstanceId")) {
                State state = AppApplication.app.programPlanMainActivityStates.get(savedInstanceState.getInt("saveInstanceId"));
                if (state != null) {
                    baseItem = state.baseItem;
                    isFromFavourite = state.isFromFavourite;
                    stations = state.stations;
                    isSession = state.isSession;
                    result = state.result;
                }
                AppApplication.app.programPlanMainActivityStates.remove(savedInstanceState.getInt("saveInstanceId"));
            }
        }

        // A restored response rebuilds the screen without a network call; otherwise loadData
        // fetches and later calls handleResponse itself.
        if (result != null)
            handleResponse();
        else
            loadData();
        // Save is always shown; download and stations360 become visible only in handleResponse,
        // once the response proves they have content.
        showButtons(new BaseTextView[]{save});

        addClick("myColloq");
        save.setOnClickListener(this);
        download.setOnClickListener(this);
        stations360.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each save makes a new key and stores a fresh State in the application map; the matching
        // onCreate takes it out again.
        int saveInstanceID = AppApplication.app.generateSaveInstanceID();
        State state = new State(baseItem, isFromFavourite, stations, isSession, result);
        AppApplication.app.programPlanMainActivityStates.put(saveInstanceID, state);
        outState.putInt("saveInstanceId", saveInstanceID);
    }

    /**
     * True means the item is already a favourite, so the button shows the saved icon and offers
     * Remove; false shows the unsaved icon and Save.
     */
    private void setSavedBtn(boolean isSaved) {
        if (isSaved) {
            save.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_saved_bottom, 0, 0);
            save.setText(R.string.Remove);
        } else {
            save.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_unsaved_bottom, 0, 0);
            save.setText(R.string.Save);

        }
    }

    /**
     * Looks up the toolbar children inside the given layout and stores them in this class's and
     * inherited fields, ready for createToolbarFromConfig.
     */
    private void findToolbarViewsFromAlias(LinearLayout toolBarLayoutBackground) {
        toolBar = (Toolbar) toolBarLayoutBackground.findViewById(R.id.toolBar);
        toolBarBackground = (BaseImageView) toolBarLayoutBackground.findViewById(R.id.toolBarBackground);
        this.toolBarLayoutBackground = toolBarLayoutBackground;
        toolBarTitle = (BaseTextView) toolBarLayoutBackground.findViewById(R.id.toolBarTitle);
        toolBarLine = (TextView) toolBarLayoutBackground.findViewById(R.id.toolBarLine);
    }

    private void showButtons(BaseTextView[] views) {
        for (BaseTextView view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook CallbackManager so its SDK flows started from this
        // screen get their results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.myColloq:
                NavigationUtils.create().setContext(v.getContext()).setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction("com.synelin.ikv.FAVOURITE").navigate();
                break;
            case R.id.stations360:
                // With no stations nothing happens. Exactly one station opens its detail screen
                // directly; two or more open the 360 stations list with the whole list passed
                // along.
                if (stations != null && stations.size() > 0) {
                    if (stations.size() == 1) {
                        NavigationUtils.create()
                                .setContext(AppApplication.app)
                                .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addData("contentId", stations.get(0).id + "")
                                .addData("contentType", stations.get(0).type + "")
                                .setAction(AppGlobals.STATION_DETAIL_ACTION)
                                .navigate();
                    } else {
                        NavigationUtils.create()
                                .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .setContext(AppApplication.app)
                                .setAction("com.synelin.ikv.STATIONS_360")
                                .addData("stations", stations)
                                .navigate();
                    }
                }
                break;
            case R.id.download:
                // documents is copied from the response in handleResponse; an empty or missing
                // list only shows the no-documents dialog.
                if (baseItem.documents == null || baseItem.documents.size() == 0) {
                    showNoDocumentsDialog();
                } else {
                    PasswordDialog.newInstance(false, baseItem, baseItem.document_password, getString(R.string.title_password), getString(R.string.download_password),
                            new PasswordDialog.PasswordCallback() {
                                @Override
                                public void onPasswordCorrect(BaseItem item, boolean savedEvent) {
                                    // savedEvent false means the password was not already stored,
                                    // so id, password and type are saved through Prefs.
                                    if (!savedEvent)
                                        Prefs.getInstance(ProgramPlanMainActivity.this).
                                                saveEventPassword(new Prefs.EventPassword(String.valueOf(item.id), item.document_password, item.type));
                                    // From API 23 on, storage needs a runtime grant. If the user
                                    // denied it before and a rationale is due, the dialog sends
                                    // them to the app's settings page. Otherwise permission is
                                    // requested with code 101 and the download continues in
                                    // onRequestPermissionsResult. Below API 23, or when already
                                    // granted, the download starts at once.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (ContextCompat.checkSelfPermission(ProgramPlanMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            if (ActivityCompat.shouldShowRequestPermissionRationale(ProgramPlanMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                new AlertDialog.Builder(ProgramPlanMainActivity.this)
                                                        .setTitle(R.string.grant_permission_to_download)
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                Intent intent = new Intent();
                                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                                intent.setData(uri);
                                                                startActivity(intent);
                                                            }
                                                        }).setNegativeButton(R.string.cancel, null).create().show();
                                            } else
                                                ActivityCompat.requestPermissions(ProgramPlanMainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                                        } else
                                            downloadFiles(item.documents);
                                    } else {
                                        downloadFiles(item.documents);
                                    }

                                }

                                @Override
                                public void onPasswordWrong(BaseItem item) {
                                    new AlertDialog.Builder(ProgramPlanMainActivity.this).setMessage(R.string.wrong_password).setPositiveButton(R.string.ok, null).create().show();
                                }
                            }).show(getSupportFragmentManager(), "PASSWORD");
                }
                break;

            case R.id.save:
                manageSaveClick();
                break;
        }
    }

    /**
     * Posts a "download" event carrying item id, program_type and URL. No callback is passed, so
     * the outcome is ignored, and nothing is sent when PostEvent returns null.
     */
    private void logDownload(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("id", String.valueOf(baseItem.id));
        params.put("type", baseItem.program_type);
        params.put("url", url);
        Request request = RequestManager.PostEvent("download", AppApplication.app, params);
        if (request != null)
            request.run(AppApplication.app, null);
    }

    /**
     * For each URL it logs the event first and then starts its own DownloadTask. A null list does
     * nothing.
     */
    public void downloadFiles(ArrayList<String> images) {
        if (images != null)
            for (String url : images) {
                logDownload(url);
                new DownloadTask(ProgramPlanMainActivity.this, url).execute(url);
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 continues the download, and any entry other than
        // PERMISSION_GRANTED stops it. For example, [PERMISSION_GRANTED] downloads and
        // [PERMISSION_DENIED] does nothing; an empty array leaves the flag true, so it downloads.
        if (requestCode == 101 && grantResults != null) {
            boolean isPermissionGranted = true;
            for (int value : grantResults) {
                if (value != PackageManager.PERMISSION_GRANTED) {
                    isPermissionGranted = false;
                    break;
                }
            }
            if (isPermissionGranted)
                downloadFiles(baseItem.documents);
        }
    }

    /**
     * Sessions are checked in the session table by id and parentID. Otherwise only the first
     * program under "programs" is checked, with the type key "greenItem;;" plus the title, so
     * items must contain a non-empty "programs" list.
     */
    private boolean isFavorite() {
        if (isSession)
            return FavoritesDbHandler.isSessionFavorite(AppApplication.app, baseItem.id + "", baseItem.parentID);
        return FavoritesDbHandler.isFavorite(AppApplication.app, baseItem.items.get("programs").get(0).id + "", "greenItem;;" + baseItem.title);
    }

    /**
     * Entries are always deleted first and re-added only when the item was not a favourite, so
     * saving twice cannot leave duplicate rows. The button then shows the new state.
     */
    private void manageSaveClick() {
        boolean isFavorite = isFavorite();
        if (isFavorite)
            deleteAll(baseItem);
        else {
            deleteAll(baseItem);
            addAll(baseItem);
        }
        setSavedBtn(!isFavorite);
    }

    /**
     * Session children get parentID set to the item id before deletion, so they match the key
     * addAll stored them under. Non-session programs are removed by their id and the "greenItem;;"
     * plus title type.
     */
    private void deleteAll(BaseItem item) {
        if (isSession) {
            deleteItemFromFavorites(item);
            if (item.items.containsKey("programs"))
                for (BaseItem subItem : item.items.get("programs")) {
                    subItem.parentID = item.id;
                    deleteItemFromFavorites(subItem);
                }
        } else {
            for (BaseItem baseItem : item.items.get("programs")) {
                FavoritesDbHandler.deleteFavorite(AppApplication.app, baseItem.id + "", "greenItem;;" + item.title);
            }
        }
    }


    /**
     * A session is stored as a top-level entry (parentID -1) and each program under it with
     * parentID set to the session id, all via calendar plus DB. Non-session programs are tagged
     * with type "greenItem;;" plus title and the parent id, then stored in the DB only.
     */
    private void addAll(BaseItem item) {
        if (isSession) {
            item.parentID = -1;
            addItemToFavorites(item);
            if (item.items.containsKey("programs"))
                for (BaseItem subItem : item.items.get("programs")) {
                    subItem.parentID = item.id;
                    addItemToFavorites(subItem);
                }
        } else {
            for (BaseItem baseItem : item.items.get("programs")) {
                baseItem.type = "greenItem;;" + item.title;
                baseItem.parentID = item.id;
                FavoritesDbHandler.addFavorite(AppApplication.app, baseItem);
            }
        }
        // The "favourite" event is posted with type "sessions" in both branches, and only when
        // adding; deleting posts nothing.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("id", String.valueOf(item.id));
        params.put("type", "sessions");
        Request request = RequestManager.PostEvent("favourite", AppApplication.app, params);
        if (request != null)
            request.run(AppApplication.app, null);
    }


    /**
     * Removes the event from the device calendar and from the session favourites table, matched by
     * id and parentID.
     */
    private void deleteItemFromFavorites(BaseItem newEvent) {
        List<BaseItem> items = new ArrayList<>();
        items.add(newEvent);
        AppApplication.app.deleteEventFromCalendar(items);
        FavoritesDbHandler.deleteSessionFavorite(AppApplication.app, newEvent.id + "", newEvent.parentID);

    }

    /**
     * Sets type to "sessionItem" before storing, so the item carries that type in the calendar
     * call and in the DB row.
     */
    private void addItemToFavorites(BaseItem newEvent) {
        List<BaseItem> items = new ArrayList<>();
        newEvent.type = "sessionItem";
        items.add(newEvent);
        AppApplication.app.addEventsToCalendar(items);
        FavoritesDbHandler.addFavorite(AppApplication.app, newEvent);
    }


    /**
     * On success the response is kept in result before handleResponse runs, so onSaveInstanceState
     * can store it. On failure only the loading indicator is hidden and the views stay empty.
     */
    public void loadData() {
        showLoading();
        RequestManager.getContent(contentId, contentType, getString(R.string.lang), this).run(AppApplication.app, new RequestCallback() {
            @Override
            public void onSuccess(RequestSuccessResult result) {
                ProgramPlanMainActivity.this.result = result;
                handleResponse();
            }

            @Override
            public void onFail(RequestFailResult result) {
                hideLoading();
            }
        });
    }

    private void handleResponse() {
        // The response is parsed into a fresh item. An item passed in the intent is kept, but its
        // documents and items are replaced with the response's values.
        BaseItem item = new BaseItem(contentType, result.getJsonObjectData());
        if (baseItem == null)
            baseItem = item;
        baseItem.documents = item.documents;
        if (baseItem.documents != null && baseItem.documents.size() > 0) {
            showButtons(new BaseTextView[]{download});

        }
        // Reflects the stored favourite state on the Save button as the screen is built.
        setSavedBtn(isFavorite());
        baseItem.items = item.items;
        if (baseItem.images != null && baseItem.images.size() > 0)
            image.downloadImage(baseItem.images.get(0).medium);
        // Sub-programs come from objects.programs in the response, and stations are collected from
        // them.
        List<BaseItem> baseItems = getBaseItems(result.getJsonObjectData());
        stations = getStations(baseItems);

        if (stations.size() > 0) {
            showButtons(new BaseTextView[]{stations360});
        }
        // The header location is taken from the first sub-program, if there is one.
        if (baseItems != null && baseItems.size() > 0)
            imageLocation.setText(baseItems.get(0).location);
        imageDate.setText(baseItem.getProgramDate());
        setRecyclerView(subItemsRecyclerView, baseItems);

        subTitle.setText(baseItem.subtitle);
        setNiceImageTitle(title, baseItem.title);
        description.setText(baseItem.description);
        hideLoading();

    }

    /**
     * Concatenates each program's "stations" list in program order; duplicates are kept, and
     * programs without that key add nothing.
     */
    private List<BaseItem> getStations(List<BaseItem> list) {
        ArrayList<BaseItem> stations = new ArrayList<>();
        for (BaseItem item : list) {
            if (item.items.containsKey("stations")) {
                stations.addAll(item.items.get("stations"));
            }
        }
        return stations;
    }

    /**
     * A single-column vertical grid with a VerticalSpaceItemDecoration of 10. Clicking a row opens
     * the sub-plan screen for that program with content type "programs".
     */
    private void setRecyclerView(RecyclerView recyclerView, List<BaseItem> baseItems) {
        BaseRecyclerViewHolderAdapter adapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, R.layout.pp_grey_session_no_star, GreySessionItemHolder.class);
        adapter.setOnClickEnabled(true);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(AppApplication.app, 1, LinearLayoutManager.VERTICAL, false));
        VerticalSpaceItemDecoration space = new VerticalSpaceItemDecoration(10);
        recyclerView.addItemDecoration(space);
        recyclerView.setAdapter(adapter);
        adapter.setItems(baseItems);
        adapter.setOnItemClickListener(new BaseRecyclerViewHolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Object item) {
                BaseItem baseItem = (BaseItem) item;
                NavigationUtils.create()
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setContext(AppApplication.app)
                        .addData("contentType", "programs")
                        .addData("contentId", baseItem.id + "")
                        .setAction(AppGlobals.PROGRAM_PLAN_SUB_ACTION)
                        .navigate();
            }
        });

    }


    /**
     * Gives an empty list when "objects" or "programs" is absent and null when a JSONException is
     * thrown while reading. Each program is parsed with this screen's contentType.
     */
    private List<BaseItem> getBaseItems(JSONObject jsonObjectData) {
        try {
            List<BaseItem> baseItems = new ArrayList<>();

            if (jsonObjectData.has("objects")) {

                JSONObject objects = (JSONObject) jsonObjectData.get("objects");
                if (objects.has("programs")) {
                    JSONArray programs = objects.getJSONArray("programs");
                    for (int i = 0; i < programs.length(); i++) {
                        baseItems.add(new BaseItem(contentType, programs.getJSONObject(i)));
                    }
                }
            }
            return baseItems;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }


    /**
     * Start is the first entry's date_start and end is start plus item.duration minutes. For
     * example, 10:00 with duration "90" gives 10:00 - 11:30. On a null list or any parse error
     * both stay at the current time.
     */
    private String getTime(BaseItem item, List<BaseItem> list) {
        Calendar publicationStart = Calendar.getInstance();
        Calendar publicationEnd = Calendar.getInstance();
        if (list != null)
            try {
                if (list.size() > 0) {
                    publicationStart.setTime(sdf.parse(list.get(0).date_start));
                    publicationEnd.setTime(publicationStart.getTime());
                    publicationEnd.add(Calendar.MINUTE, Integer.valueOf(item.duration));
                }
            } catch (Exception ignore) {
            }
        String shortDayName = getShortDayName(publicationStart) + " " + CalendarUtils.getFormattedDate(publicationStart, CalendarUtils.KIND_PROGRAM_PLAN);
        return shortDayName + " " + CalendarUtils.getFormattedDate(publicationStart, CalendarUtils.KIND_SHORT) + " - " + CalendarUtils.getFormattedDate(publicationEnd, CalendarUtils.KIND_SHORT);
    }

    /**
     * Spans from the first entry's start to the last entry's start plus its duration, with a null
     * duration counted as 0. For example, a first entry at 09:00 and a last at 14:00 with "45"
     * give 09:00 - 14:45. An error after the start is parsed leaves end at the current time.
     */
    private String getTime(List<BaseItem> list) {
        Calendar publicationStart = Calendar.getInstance();
        Calendar publicationEnd = Calendar.getInstance();
        try {
            if (list != null && list.size() > 0)
                publicationStart.setTime(sdf.parse(list.get(0).date_start));
            if (list != null && list.size() > 0) {
                BaseItem item = list.get(list.size() - 1);
                publicationEnd.setTime(sdf.parse(item.date_start));
                publicationEnd.add(Calendar.MINUTE, Integer.parseInt(item.duration == null ? "0" : item.duration));
            }
        } catch (Exception ex) {
            Log.d("lol", "parseEx 1: " + ex.getMessage());
        }
        String shortDayName = getShortDayName(publicationStart) + " " + CalendarUtils.getFormattedDate(publicationStart, CalendarUtils.KIND_PROGRAM_PLAN);
        return shortDayName + " " + CalendarUtils.getFormattedDate(publicationStart, CalendarUtils.KIND_SHORT) + " - " + CalendarUtils.getFormattedDate(publicationEnd, CalendarUtils.KIND_SHORT);
    }

    /**
     * The short-weekdays array is indexed 1 to 7 with an empty slot at 0, which matches the values
     * of Calendar.DAY_OF_WEEK.
     */
    private String getShortDayName(Calendar calendar) {
        return DateFormatSymbols.getInstance().getShortWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    /**
     * The toolbar's back navigation simply closes this screen.
     */
    @Override
    public void navigationClick() {
        finish();
    }
}
