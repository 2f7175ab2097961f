/*
 * Shows the detail screen for one program entry (a session item, free item or simple program) and
 * lets the user save it as a favourite, download its documents, open its stations or share it. The
 * entry is either restored from a State object kept in the application or fetched with
 * RequestManager. When the screen is opened from a share or with load_all, the event and its
 * program menu are also fetched, and a ProgramSeparator classifies the entry. That sets the
 * simpleProgram, emptyProgram and freeProgram flags and the inherited start date before
 * handleResult runs. handleResult decides which bottom buttons show, then addItems fills the
 * views. The save button adds or removes calendar entries and FavoritesDbHandler rows, keyed by a
 * type string chosen from those flags.
 */
package com.synelin.proximity.programs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.synelin.proximity.base.holder.SpeakersSimpleViewHolder;
import com.synelin.proximity.common.components.FlowLayout;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.downloader.DownloadTask;
import com.synelin.proximity.events.PasswordDialog;
import com.synelin.proximity.log.Logger;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.notification.MessagingService;
import com.synelin.proximity.programs.beans.GreenHeaderType;
import com.synelin.proximity.programs.beans.SimpleProgramHeaderType;
import com.synelin.proximity.share.Share;
import com.synelin.proximity.utils.CalendarUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as a Comparator that orders items by the plain string order of date_start;
 * getSessionHeaderStartDate and getSessionHeaderLocation sort with it.
 */
public class ProgramPlanSubActivity extends AppToolbarActivity implements Comparator<BaseItem> {

    /**
     * Saves the mode flags and the loaded item so a recreated activity can skip the network round
     * trip.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is kept in the application object; only its id goes into the bundle.
        final int saveInstanceID = AppApplication.app.generateSaveInstanceID();
        // The loaded baseItem goes into the state, so after recreation onCreate calls handleResult
        // directly instead of loadData.
        State state = new State(simpleProgram, emptyProgram, freeProgram, loadAll, inheritedFreeItemStartDate, baseItem, shareObj);
        outState.putInt("saveInstanceId", saveInstanceID);
        // onCreate reads this entry and then removes it, so each saved id is used at most once.
        AppApplication.app.programPlanSubActivityStates.put(saveInstanceID, state);
    }

    /**
     * Plain holder mirroring the activity fields that onSaveInstanceState stores and onCreate
     * copies back.
     */
    public static class State {
        public boolean simpleProgram = false;
        public boolean emptyProgram = false;
        public boolean freeProgram = false;
        public boolean loadAll = false;
        public String inheritedFreeItemStartDate = null;
        public BaseItem baseItem = null;
        public Share share = null;

        public State(boolean simpleProgram, boolean emptyProgram, boolean freeProgram, boolean loadAll, String inheritedFreeItemStartDate,
                     BaseItem baseItem, Share share) {
            this.simpleProgram = simpleProgram;
            this.emptyProgram = emptyProgram;
            this.freeProgram = freeProgram;
            this.loadAll = loadAll;
            this.inheritedFreeItemStartDate = inheritedFreeItemStartDate;
            this.baseItem = baseItem;
            this.share = share;
        }
    }

    /**
     * Reads the mode flags from the intent first; a saved State found after super.onCreate then
     * overrides them. The views used after super.onCreate (toolbarView, bottomLayout, save,
     * download, stations360, share) are not assigned in this class and are only touched after that
     * call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_sub_program_detail;
        menuId = R.menu.menu_main;
        contentId = getIntent().getStringExtra("contentId");
        contentType = getIntent().getStringExtra("contentType");
        // Each flag defaults to false when the extra is missing, so a plain launch is treated as a
        // session item.
        simpleProgram = getIntent().getBooleanExtra("simple_program", false);
        emptyProgram = getIntent().getBooleanExtra("empty_program", false);
        freeProgram = getIntent().getBooleanExtra("free_program", false);
        loadAll = getIntent().getBooleanExtra("load_all", false);
        if (getIntent().hasExtra("share_object")) {
            shareObj = (Share) getIntent().getSerializableExtra("share_object");
        }

        if (getIntent().hasExtra("inherited_start_date")) {
            inheritedFreeItemStartDate = getIntent().getStringExtra("inherited_start_date");
        }

        super.onCreate(savedInstanceState);

        findToolbarViewsFromAlias(toolbarView);
        createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);

        // The bottom bar starts hidden; handleResult shows it only when at least one of its
        // buttons becomes visible.
        bottomLayout.setVisibility(View.GONE);

        // Restored values replace the intent values field by field; a missing State entry leaves
        // the intent values in place.
        if (savedInstanceState != null && savedInstanceState.containsKey("saveInstanceId")) {
            State state = AppApplication.app.programPlanSubActivityStates.get(savedInstanceState.getInt("saveInstanceId"));
            if (state != null) {
                this.simpleProgram = state.simpleProgram;
                this.emptyProgram = state.emptyProgram;
                this.freeProgram = state.freeProgram;
                this.loadAll = state.loadAll;
                this.inheritedFreeItemStartDate = state.inheritedFreeItemStartDate;
                this.baseItem = state.baseItem;
                this.shareObj = state.share;
            }

            // The entry is removed even when it was null, keeping the application map from growing
            // across recreations.
            AppApplication.app.programPlanSubActivityStates.remove(savedInstanceState.getInt("saveInstanceId"));
        }


        // baseItem is still null here unless a State restored it, so a fresh launch always goes
        // through loadData.
        if (baseItem != null) {
            handleResult();
        } else {
            loadData();
        }

        addClick("myColloq", "share");

        // The activity is the listener for all four buttons; onViewClicked switches on their view
        // ids.
        save.setOnClickListener(this);
        download.setOnClickListener(this);
        stations360.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    /**
     * Mode flags that select the favourites type string. In onViewClicked they are tested in the
     * order simple, empty, free, so the first one that is true decides the branch.
     */
    private boolean simpleProgram = false;
    private boolean emptyProgram = false;
    private boolean freeProgram = false;
    private boolean loadAll = false;
    /**
     * Start date taken from the ProgramSeparator for free items; it is copied onto the item as
     * inherited_date_start when a free item is saved.
     */
    private String inheritedFreeItemStartDate = null;

    /**
     * Fetches the entry in the language given by R.string.lang and wraps it as a "session"
     * BaseItem. Shared or load_all launches must still learn which kind of program the entry is,
     * so they go on to loadEventForShare. Other launches render at once.
     */
    public void loadData() {
        showLoading();
        RequestManager.getContent(contentId, contentType, getString(R.string.lang), this)
                .run(AppApplication.app, new RequestCallback() {
                    @Override
                    public void onSuccess(RequestSuccessResult result) {
                        ProgramPlanSubActivity.this.baseItem = new BaseItem("session", result.getJsonObjectData());
                        if (shareObj != null) {
                            // A share that carries a free id marks the entry as a free program
                            // before the menu is loaded.
                            if (shareObj.getFreeId() != null) {
                                ProgramPlanSubActivity.this.freeProgram = true;
                            }

                            // The share's long event id is narrowed to int to match
                            // loadEventForShare and the application's selectedEventId.
                            loadEventForShare((int) shareObj.getEventId().longValue());
                        } else if (loadAll) {
                            loadEventForShare(AppApplication.app.selectedEventId);
                        } else {
                            ProgramPlanSubActivity.this.handleResult();
                        }
                    }

                    @Override
                    public void onFail(RequestFailResult result) {
                        // The retry handler hides the error and starts loadData from the
                        // beginning, including the loading indicator.
                        AppApplication.app.
                                handleError(ProgramPlanSubActivity.this, null, result.toString(), true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideError();
                                        loadData();
                                    }
                                });
                    }
                });
    }

    /**
     * When the requested event is the one already selected in the application, that cached event
     * is used and no request is made. Otherwise the event is fetched with the messaging token, and
     * a failure offers a retry for the same id.
     */
    public void loadEventForShare(final int eventId) {
        if (AppApplication.app.selectedEvent != null && AppApplication.app.selectedEventId == eventId) {
            loadProgramsForShare(AppApplication.app.selectedEvent);
        } else {
            RequestManager.getEvent(getString(R.string.lang), eventId, MessagingService.getToken_2(this), this)
                    .run(this, new RequestCallback() {
                        @Override
                        public void onSuccess(RequestSuccessResult result) {
                            BaseItem event = new BaseItem("event", result.getJsonObjectData());
                            loadProgramsForShare(event);
                        }

                        @Override
                        public void onFail(RequestFailResult result) {
                            AppApplication.app.handleError(ProgramPlanSubActivity.this, null, result.toString(), true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideError();
                                    loadEventForShare(eventId);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Requests the event's "programs" submenu and hands the parsed lists to
     * handleProgramsResponse. A failed request retries through loadEventForShare(event.id), so the
     * event lookup also runs again.
     */
    public void loadProgramsForShare(final BaseItem event) {
        RequestManager.getMenu(event.getSubmenuIndex("programs"),
                getString(R.string.lang),
                this,
                String.valueOf(event.id)).run(AppApplication.app, new RequestCallback() {
            @Override
            public void onSuccess(RequestSuccessResult result) {
                HashMap<String, ArrayList<BaseItem>> items = getProgramBaseItems(result.getJsonObjectData());
                handleProgramsResponse(items);
            }

            @Override
            public void onFail(RequestFailResult result) {
                AppApplication.app.handleError(ProgramPlanSubActivity.this, null, result.toString(), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideError();
                        loadEventForShare(event.id);
                    }
                });
            }
        });
    }

    /**
     * Works out the mode flags for the current entry from the full program menu, then renders it.
     * Null input is replaced by empty collections so that the sort and the loops below still run.
     */
    private void handleProgramsResponse(HashMap<String, ArrayList<BaseItem>> items) {
        if (items == null) {
            items = new HashMap<>();
        }
        ArrayList<BaseItem> programs = items.get("programs");
        if (programs == null) {
            programs = new ArrayList<>();
        }

        // For strings in the yyyy-MM-dd HH:mm:ss form parsed below, string order equals time
        // order. Any exception, such as one from a null date_start, makes the pair report lhs as
        // the smaller.
        Collections.sort(programs, new Comparator<BaseItem>() {
            @Override
            public int compare(BaseItem lhs, BaseItem rhs) {
                try {
                    return lhs.date_start.compareTo(rhs.date_start);
                } catch (Exception ex) {
                    return -1;
                }
            }
        });

        // Unlike programs, these two lists are passed to the separator as they are, null when the
        // menu lacked that key.
        ArrayList<BaseItem> sessions = items.get("sessions");
        ArrayList<BaseItem> free = items.get("free");

        ProgramSeparator s = new ProgramSeparator();
        s.init(programs, sessions, free);


        // The full timestamp is parsed with sdf and reformatted with sdf2, so separate receives
        // only the day part of the entry's start.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");


        try {
            if (baseItem.date_start != null) {
                s.separate(sdf2.format(sdf.parse(baseItem.date_start)));
            } else if (shareObj.getFreeId() != null) {
                BaseItem freeItem = s.getFreeItem(shareObj.getFreeId());
                if (freeItem != null) {
                    s.separateByFreeItemWithoutStartDate(freeItem.under_id, freeItem.under_type);
                }
            }
        } catch (Exception ex) {

        }


        // emptyProgram is set when a green header with this entry's id wraps a session-type item
        // whose program list is null or empty.
        for (GreenHeaderType gType : s.greenHeaders) {
            if (baseItem.id == gType.getId() &&
                    gType.getSession() != null &&
                    gType.getSession().program_type != null &&
                    gType.getSession().program_type.equals("session")) {
                if (gType.getPrograms() == null || gType.getPrograms().isEmpty()) {
                    emptyProgram = true;
                    break;
                }
            }
        }

        // simpleProgram is set when any simple program header carries this entry's id.
        for (SimpleProgramHeaderType pType : s.simplePrograms) {
            if (baseItem.id == pType.getId()) {
                simpleProgram = true;
                break;
            }
        }

        inheritedFreeItemStartDate = s.getFreeItemInheritedDate(baseItem.id);
        Log.d("IZEEE_S", "Inherited free item start date: " + inheritedFreeItemStartDate);

        handleResult();
    }

    /**
     * Parses the "programs", "sessions" and "free" arrays under "objects" into BaseItems, all
     * given this activity's contentType. A key that is absent stays absent from the map, and a
     * missing "objects" gives an empty map. A JSONException returns null, which
     * handleProgramsResponse turns into an empty map.
     */
    private HashMap<String, ArrayList<BaseItem>> getProgramBaseItems(JSONObject result) {
        try {
            HashMap<String, ArrayList<BaseItem>> programs = new HashMap<>();
            ArrayList<BaseItem> programPlan = new ArrayList<>();
            ArrayList<BaseItem> sessionItems = new ArrayList<>();
            ArrayList<BaseItem> freeItems = new ArrayList<>();

            if (result.has("objects")) {
                JSONObject objects = (JSONObject) result.get("objects");
                if (objects.has("programs")) {
                    JSONArray jsonArray = objects.getJSONArray("programs");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        programPlan.add(new BaseItem(contentType, jsonArray.getJSONObject(i)));
                    }
                    programs.put("programs", programPlan);
                }

                if (objects.has("sessions")) {
                    JSONArray jsonArray = objects.getJSONArray("sessions");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        sessionItems.add(new BaseItem(contentType, jsonArray.getJSONObject(i)));
                    }
                    programs.put("sessions", sessionItems);
                }

                if (objects.has("free")) {
                    JSONArray jsonArray = objects.getJSONArray("free");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        freeItems.add(new BaseItem(contentType, jsonArray.getJSONObject(i)));
                    }
                    programs.put("free", freeItems);
                }

            }

            return programs;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Chooses the bottom buttons from the loaded item and then fills the views. Each check only
     * ever makes a button visible, so the button set is the union of all the conditions that
     * match.
     */
    private void handleResult() {

        if (this.baseItem.documents != null && this.baseItem.documents.size() > 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            showButtons(new BaseTextView[]{download});
        }

        // Items inside a session take the session id as parentID; deleteFromColloq later uses it
        // to find the session favourite.
        if (this.baseItem.session != null) {
            this.baseItem.parentID = this.baseItem.session.id;
        }

        // program_type must be non-null even for a simple program, so a simple program with no
        // type shows neither save nor share.
        if (this.baseItem.program_type != null && (this.baseItem.program_type.equals("session") || this.baseItem.program_type.equals("free") || simpleProgram)) {
            bottomLayout.setVisibility(View.VISIBLE);
            showButtons(new BaseTextView[]{save});
        }

        if (this.baseItem.program_type != null && (this.baseItem.program_type.equals("session") || this.baseItem.program_type.equals("free") || simpleProgram)) {
            bottomLayout.setVisibility(View.VISIBLE);
            showButtons(new BaseTextView[]{share});
        }


        // The stations button appears only for a non-empty "stations" list, which is what the
        // stations360 click handler relies on.
        if (this.baseItem.items != null) {
            if (this.baseItem.items.containsKey("stations")) {
                if (this.baseItem.items.get("stations").size() > 0) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    showButtons(new BaseTextView[]{stations360});
                }
            }
        }

        // addItems sets the save button label, and that label is the state the save click handler
        // toggles on.
        addItems(this.baseItem);
        hideLoading();
    }

    /**
     * Set from the share_object extra or from a restored State; null for ordinary launches.
     */
    private Share shareObj = null;

    private BaseItem baseItem;
    private BaseImageView image;
    private BaseTextView imageLocation;
    private BaseTextView imageDate;
    private BaseTextView title;
    private BaseTextView subTitle;
    private BaseTextView description;
    private Button myColloq;
    private LinearLayout bottomLayout;
    private RecyclerView subItemsRecyclerView;

    private LinearLayout toolbarView = null;
    private Toolbar toolBar = null;
    private BaseImageView toolBarBackground = null;
    private FlowLayout baseItem_tagsHolder = null;

    /**
     * Uses the device locale; getTime parses date_start values with it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Looks up the toolbar views inside the given layout and stores them, including fields
     * declared in the base class. It must run before createToolbarFromConfig, which receives
     * toolBar and toolBarBackground.
     */
    private void findToolbarViewsFromAlias(LinearLayout toolBarLayoutBackground) {
        toolBar = toolBarLayoutBackground.findViewById(R.id.toolBar);
        toolBarBackground = toolBarLayoutBackground.findViewById(R.id.toolBarBackground);
        this.toolBarLayoutBackground = toolBarLayoutBackground;
        toolBarTitle = toolBarLayoutBackground.findViewById(R.id.toolBarTitle);
        toolBarLine = toolBarLayoutBackground.findViewById(R.id.toolBarLine);

    }

    /**
     * Only sets views to visible and never hides them, so a button shown once stays shown for the
     * life of the activity.
     */
    private void showButtons(BaseTextView[] buttons) {
        for (BaseTextView b : buttons) {
            b.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes activity results on to the Facebook CallbackManager so that SDK callbacks registered
     * on it are delivered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the bottom buttons, the favourites shortcut and the tag views. For save, the button
     * text doubles as state: if it equals the localized Remove string, the entry is removed and
     * the label reset. Otherwise the entry is added under a type string chosen by the mode flags
     * and the label becomes Remove.
     */
    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.save:

                    if (simpleProgram) {
                        // A simple program is saved without a parent, so its favourite is not
                        // grouped under a session.
                        this.baseItem.parentID = -1;

                        if (save.getText().equals(getString(R.string.Remove))) {
                            deleteFromColloq(this.baseItem);
                            save.setText(R.string.Save);
                            save.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(this,R.drawable.ic_unsaved_bottom), null, null);
                            return;
                        }

                        String typeSuffix = "";

                        // The suffix is taken from a title view in the button's grandparent, when
                        // that grandparent is a RelativeLayout or ConstraintLayout.
                        // deleteFromColloq and addItems build the same key from baseItem.title, so
                        // a saved row is found again only if the two titles match.
                        if (view.getParent().getParent() instanceof RelativeLayout
                                || view.getParent().getParent() instanceof ConstraintLayout) {
                            BaseTextView title = (BaseTextView) ((View) view.getParent().getParent()).findViewById(R.id.title);
                            typeSuffix = ";;" + title.getText().toString();
                        }

                        this.baseItem.type = "simpleProgramItem" + typeSuffix;
                        // changeType false keeps the type string built above instead of replacing
                        // it with sessionItem.
                        addToColloq(this.baseItem, false);

                        save.setText(R.string.Remove);
                        save.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.ic_saved_bottom), null, null);

                        Logger.logProgramFavourite(baseItem);
                      } else if (emptyProgram) {
                        if (save.getText().equals(getString(R.string.Remove))) {
                            deleteFromColloq(this.baseItem);
                            save.setText(R.string.Save);
                            save.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.ic_unsaved_bottom), null, null);
                            return;
                        }

                        String typeSuffix = "";

                        if (view.getParent().getParent() instanceof RelativeLayout
                                || view.getParent().getParent() instanceof ConstraintLayout) {
                            BaseTextView title = (BaseTextView) ((View) view.getParent().getParent()).findViewById(R.id.title);
                            typeSuffix = ";;" + title.getText().toString();
                        }

                        this.baseItem.type = "empty_session_program" + typeSuffix;
                        addToColloq(this.baseItem, false);

                        save.setText(R.string.Remove);
                        save.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.ic_saved_bottom), null, null);

                        Logger.logProgramFavourite(baseItem);
                    } else if (freeProgram) {

                        if (save.getText().equals(getString(R.string.Remove))) {
                            deleteFromColloq(this.baseItem);
                            save.setText(R.string.Save);
                            save.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.ic_unsaved_bottom), null, null);
                            return;
                        }

                        String typeSuffix = "";

                        // Only a RelativeLayout grandparent gives a suffix here; for any other
                        // layout the type is just "free".
                        if (view.getParent().getParent() instanceof RelativeLayout) {
                            RelativeLayout rootView = (RelativeLayout) view.getParent().getParent();
                            BaseTextView title = rootView.findViewById(R.id.title);
                            typeSuffix = ";;" + title.getText().toString();
                        }

                        this.baseItem.type = "free" + typeSuffix;
                        // Copies the start date inherited from the enclosing block, since a free
                        // item may have none of its own.
                        this.baseItem.inherited_date_start = inheritedFreeItemStartDate;
                        addToColloq(this.baseItem, false);

                        save.setText(R.string.Remove);
                        save.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.ic_saved_bottom), null, null);

                        Logger.logProgramFavourite(baseItem);
                    } else {
                        // Removing a session item also removes its parent session favourite.
                        if (save.getText().equals(getString(R.string.Remove))) {
                            deleteFromColloq(this.baseItem);
                            if (this.baseItem.session != null) {
                                deleteFromColloq(this.baseItem.session);
                            }

                            save.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.ic_unsaved_bottom), null, null);

                            save.setText(R.string.Save);
                            return;
                        }

                        if (this.baseItem != null && this.baseItem.session != null) {
                            this.baseItem.parentID = this.baseItem.session.id;
                        }
                        // The one-argument overload sets the type to sessionItem, which is the key
                        // addItems checks by default.
                        addToColloq(this.baseItem);

                        // The session header takes the start date and location of its earliest program.
                        if (this.baseItem.session != null) {
                            this.baseItem.session.parentID = -1;
                            // Both helpers sort the session's program list in place with compare
                            // and take its first element. A null or empty list gives null, and
                            // then the session header below is not saved.
                            this.baseItem.session.date_start = getSessionHeaderStartDate(this.baseItem.session.items.get("programs"));
                            this.baseItem.session.location = getSessionHeaderLocation(this.baseItem.session.items.get("programs"));
                        }

                        if (this.baseItem.session != null && this.baseItem.session.date_start != null && this.baseItem.session.location != null) {
                            addToColloq(this.baseItem.session);
                        }

                        save.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.ic_saved_bottom), null, null);

                        save.setText(R.string.Remove);
                        Logger.logProgramFavourite(baseItem);

                    }

                break;

            case R.id.download:
                // The button is only visible when documents exist, so this dialog covers a list
                // that became empty afterwards.
                if (this.baseItem.documents == null || this.baseItem.documents.size() == 0) {
                    showNoDocumentsDialog();
                } else {

                    // The password dialog is given the item's document_password;
                    // isAlreadyDownloadedOnce true means the password was already stored.
                    PasswordDialog.newInstance(false, this.baseItem, baseItem.document_password, getString(R.string.title_download_password), getString(R.string.download_password), new PasswordDialog.PasswordCallback() {
                        @Override
                        public void onPasswordCorrect(final BaseItem baseItem, boolean isAlreadyDownloadedOnce) {
                            if (!isAlreadyDownloadedOnce) {
                                // The password is saved under the item id and type, only the first
                                // time it is entered correctly.
                                Prefs.EventPassword eventPassword = new Prefs.EventPassword(String.valueOf(baseItem.id), baseItem.document_password, baseItem.type);
                                Prefs.getInstance(ProgramPlanSubActivity.this).saveEventPassword(eventPassword);
                            }
                            // Below API 23 storage permission is granted at install time, so files
                            // download at once.
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (ContextCompat.checkSelfPermission(ProgramPlanSubActivity.this,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    // When a rationale should be shown, the dialog sends the user
                                    // to this app's system settings page instead of asking again.
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(ProgramPlanSubActivity.this,
                                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        new AlertDialog.Builder(ProgramPlanSubActivity.this)
                                                .setTitle(R.string.grant_permission_to_download)
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        final Intent i = new Intent();
                                                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                        i.setData(Uri.fromParts("package", getPackageName(), null));
                                                        startActivity(i);
                                                    }
                                                })
                                                .setNegativeButton(R.string.Cancel, null)
                                                .create()
                                                .show();
                                    } else {
                                        // Request code 101 is the one onRequestPermissionsResult
                                        // reacts to; that method starts the download once the
                                        // permission is granted.
                                        ActivityCompat.requestPermissions(ProgramPlanSubActivity.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                101);
                                    }
                                } else {
                                    downloadFiles(baseItem.documents);
                                }
                            } else {
                                downloadFiles(baseItem.documents);
                            }
                        }

                        @Override
                        public void onPasswordWrong(BaseItem baseItem) {
                            new AlertDialog.Builder(ProgramPlanSubActivity.this)
                                    .setMessage(R.string.wrong_password)
                                    .setPositiveButton(R.string.ok, null)
                                    .create()
                                    .show();
                        }
                    }).show(getSupportFragmentManager(), "PASSWORD");

                }
                break;

            case R.id.myColloq:
                NavigationUtils.create()
                        .setContext(view.getContext())
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction("com.synelin.ikv.FAVOURITE")
                        .navigate();
                break;

            case R.id.stations360:
                // A single station opens its detail screen directly. Several stations open the 360
                // list, which receives the whole list.
                if (this.baseItem.items.containsKey("stations")) {
                    ArrayList<BaseItem> stations = this.baseItem.items.get("stations");
                    int count = stations.size();
                    if (count > 0) {
                        if (count == 1) {
                            NavigationUtils.create()
                                    .setContext(AppApplication.app)
                                    .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .addData("contentId", "" + stations.get(0).id)
                                    .addData("contentType", "" + stations.get(0).type)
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
                }
                break;
            case R.id.share:
                try {
                    // contentId is parsed as a Long; a non-numeric or null id throws inside this
                    // try, and the share is then skipped without feedback.
                    Share share = new Share.Builder()
                            .eventId(Long.valueOf(AppApplication.app.selectedEventId))
                            .programId(Long.valueOf(contentId))
                            .build();

                    share.share(this);

                } catch (Exception ex) {

                }
                break;

            default:
                // Tag views: search for the tag text.
                NavigationUtils.create()
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setData(((TextView) view).getText().toString())
                        .setContext(AppApplication.app)
                        .setAction(AppGlobals.SEARCH)
                        .navigate();
                break;
        }
    }

    public CallbackManager callbackManager;

    /**
     * Posts a "download" analytics event with the item id, its program_type and the file URL.
     * PostEvent may return null, in which case nothing is sent. The request runs with no callback,
     * so its outcome is ignored.
     */
    private void logDownload(String url) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("id", String.valueOf(baseItem.id));
        data.put("type", baseItem.program_type);
        data.put("url", url);
        Request r = RequestManager.PostEvent("download", AppApplication.app, data);
        if (null != r) {
            r.run(AppApplication.app, null);
        }
    }

    /**
     * Each URL is logged and then downloaded in its own DownloadTask; a null list does nothing.
     */
    public void downloadFiles(ArrayList<String> fileUrls) {
        if (fileUrls != null) {
            for (String fileUrl : fileUrls) {
                logDownload(fileUrl);
                new DownloadTask(ProgramPlanSubActivity.this, fileUrl).execute(fileUrl);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101: {
                if (grantResults == null) return;
                // Every result must be PERMISSION_GRANTED. An empty array leaves granted true,
                // since the loop body never runs.
                boolean granted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) downloadFiles(baseItem.documents);
                return;
            }
        }
    }

    /**
     * Sorts the list in place by start date and returns the location of the earliest item, or null
     * for a null or empty list.
     */
    private String getSessionHeaderLocation(ArrayList<BaseItem> items) {
        if (items != null && items.size() > 0) {
            Collections.sort(items, this);
            return items.get(0).location;
        }
        return null;
    }

    /**
     * Same in-place sort; returns the earliest date_start, which becomes the session header's
     * start in the save handler.
     */
    private String getSessionHeaderStartDate(ArrayList<BaseItem> items) {
        if (items != null && items.size() > 0) {
            Collections.sort(items, this);
            return items.get(0).date_start;
        }
        return null;
    }

    private void addToColloq(BaseItem baseItem) {
        addToColloq(baseItem, true);
    }

    /**
     * Adds one item to the device calendar and to the favourites table. changeType true overwrites
     * the type with sessionItem. With loadAll the parentID is forced to -1, even after the save
     * handler set it to the session id.
     */
    private void addToColloq(BaseItem baseItem, boolean changeType) {
        List<BaseItem> items = new ArrayList<>();
        if (changeType)
            baseItem.type = "sessionItem";

        if (loadAll) {
            baseItem.parentID = -1;
        }
        items.add(baseItem);
        AppApplication.app.addEventsToCalendar(items);
        FavoritesDbHandler.addFavorite(AppApplication.app, baseItem);
    }

    /**
     * Removes the item from the calendar, then deletes its favourite using the same type string
     * the save handler used for the current mode. The title suffix comes from baseItem.title.
     * Session items are deleted by id and parentID through deleteSessionFavorite.
     */
    private void deleteFromColloq(BaseItem baseItem) {
        List<BaseItem> items = new ArrayList<>();
        items.add(baseItem);
        AppApplication.app.deleteEventFromCalendar(items);

        if (simpleProgram) {
            String typeSuffix = ";;" + baseItem.title;
            FavoritesDbHandler.deleteFavorite(AppApplication.app, baseItem.id + "", "simpleProgramItem" + typeSuffix);
        } else if (emptyProgram) {
            String typeSuffix = ";;" + baseItem.title;
            FavoritesDbHandler.deleteFavorite(AppApplication.app, baseItem.id + "", "empty_session_program" + typeSuffix);
        } else if (freeProgram){
            FavoritesDbHandler.deleteFavorite(AppApplication.app, baseItem.id + "", "free");
        } else {
            FavoritesDbHandler.deleteSessionFavorite(AppApplication.app, baseItem.id + "", baseItem.parentID);
        }

    }

    /**
     * Fills the detail views and sets the save button to Saved/Remove or Save. The default lookup
     * key is "sessionItem". Each true flag replaces the lookup, so when several flags are set the
     * last check (free) wins, the reverse of the priority in onViewClicked.
     */
    private void addItems(BaseItem baseItem) {

        boolean isFavorite = FavoritesDbHandler.isFavorite(AppApplication.app, "" + baseItem.id, "sessionItem");

        if (simpleProgram) {
            String typeSuffix = ";;" + baseItem.title;
            isFavorite = FavoritesDbHandler.isFavorite(AppApplication.app, "" + baseItem.id, "simpleProgramItem" + typeSuffix);
        }

        if (emptyProgram) {
            String typeSuffix = ";;" + baseItem.title;
            isFavorite = FavoritesDbHandler.isFavorite(AppApplication.app, "" + baseItem.id, "empty_session_program" + typeSuffix);
        }

        if (freeProgram){
            isFavorite = FavoritesDbHandler.isFavorite(AppApplication.app, "" + baseItem.id, "free");
        }

        if (isFavorite) {
            save.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.ic_saved_bottom), null, null);
            save.setText(R.string.Remove);
        } else {
            save.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.ic_unsaved_bottom), null, null);
            save.setText(R.string.Save);
        }

        if (null != baseItem.images && baseItem.images.size() > 0) {
            // Only the medium size of the first image is loaded.
            image.downloadImage(baseItem.images.get(0).medium);
        }

        if (null != this.baseItem.location && !this.baseItem.location.isEmpty()) {
            imageLocation.setText(this.baseItem.location);
            imageLocation.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
            // a location is missing.
            imageLocation.setVisibility(View.INVISIBLE);
        }

        List<BaseItem> items = getBaseItems(this.baseItem);

        String programDate = this.baseItem.getProgramDate();
        if (programDate != null && !programDate.isEmpty()) {
            imageDate.setVisibility(View.VISIBLE);
            imageDate.setText(programDate);
        } else {
            imageDate.setVisibility(View.INVISIBLE);
        }

        setRecyclerView(subItemsRecyclerView, items);

        // Subtitle and description are only ever made visible here; when empty they keep whatever
        // visibility the layout gives them.
        if (null != baseItem.subtitle && !baseItem.subtitle.equals("")) {
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(baseItem.subtitle);
        }

        setNiceImageTitle(title, baseItem.title);

        if (null != baseItem.description && !baseItem.description.equals("")) {
            description.setVisibility(View.VISIBLE);
            description.setText(baseItem.description);
        }

        // Each tag view gets this activity as its click listener; those clicks fall through to the
        // default branch of onViewClicked and start a search for the tag text.
        if (baseItem.tags != null && baseItem.tags.size() > 0) {
            showTags(this, baseItem.tags, baseItem_tagsHolder, getResources().getColor(R.color.tagTextColor), R.drawable.rounded_bg_grey);
            for (int i = 0; i < baseItem_tagsHolder.getChildCount(); i++) {
                TextView tag = (TextView) baseItem_tagsHolder.getChildAt(i);
                tag.setOnClickListener(this);
            }
        }
    }


    /**
     * Shows the speakers in a single-column vertical grid with dividers. Nested scrolling is
     * disabled so the list scrolls with the surrounding page. Tapping a speaker opens its detail
     * screen with the speaker's type and id.
     */
    private void setRecyclerView(RecyclerView rv, List<BaseItem> items) {
        rv.setNestedScrollingEnabled(false);
        BaseRecyclerViewHolderAdapter adapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, R.layout.speakers_item_small, SpeakersSimpleViewHolder.class);
        adapter.setOnClickEnabled(true);
        adapter.setRecyclerView(rv);
        GridLayoutManager mLayoutManager = new GridLayoutManager(AppApplication.app, 1, GridLayoutManager.VERTICAL, false);
        rv.setLayoutManager(mLayoutManager);
        rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), mLayoutManager.getOrientation()));

        rv.setAdapter(adapter);
        adapter.setItems(items);

        adapter.setOnItemClickListener(new BaseRecyclerViewHolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Object object) {
                BaseItem item = (BaseItem) object;

                NavigationUtils.create()
                        .setActivity(ProgramPlanSubActivity.this)
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(AppGlobals.SPEAKER_ACTION)
                        .addData("contentType", item.type)
                        .addData("contentId", "" + item.id)
                        .navigate();

            }
        });


    }

    /**
     * Collects only the "speakers" list into a new list, giving an empty list when the item has no
     * items map or no speakers.
     */
    private List<BaseItem> getBaseItems(BaseItem baseItem) {
        List<BaseItem> items = new ArrayList<>();
        if (baseItem.items != null) {
            if (baseItem.items.get("speakers") != null) {
                items.addAll(baseItem.items.get("speakers"));
            }
        }
        return items;
    }

    /**
     * Builds a "<short day> <plan date> <start time> - <end time>" label. The start comes from the
     * loaded item and the end from the given item's start plus its duration in minutes: a duration
     * of "90" after a 10:00 start gives an end of 11:30. A null duration counts as 0, and a parse
     * failure leaves the calendar at the current time.
     */
    private String getTime(BaseItem baseItem) {
        Calendar startDate = Calendar.getInstance();
        Calendar endingDate = Calendar.getInstance();

        try {
            startDate.setTime(sdf.parse(this.baseItem.date_start));
            endingDate.setTime(sdf.parse(baseItem.date_start));
            endingDate.add(Calendar.MINUTE, Integer.parseInt(baseItem.duration == null ? "0" : baseItem.duration));
        } catch (Exception e) {
            Log.d("lol", "parseEx 1: " + e.getMessage());
        }

        String programTime = "";
        String day = getShortDayName(startDate);
        programTime += day + " ";
        programTime += CalendarUtils.getFormattedDate(startDate, CalendarUtils.KIND_PROGRAM_PLAN);
        programTime += " " + CalendarUtils.getFormattedDate(startDate, CalendarUtils.KIND_SHORT);
        programTime += " - " + CalendarUtils.getFormattedDate(endingDate, CalendarUtils.KIND_SHORT);

        return programTime;
    }

    /**
     * getShortWeekdays is indexed 1 to 7 like Calendar.DAY_OF_WEEK, so the field value indexes it
     * directly and slot 0 is not used.
     */
    private String getShortDayName(Calendar calendar) {
        String[] shortDays = DateFormatSymbols.getInstance().getShortWeekdays();
        return shortDays[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    /**
     * The toolbar navigation icon closes this screen.
     */
    @Override
    public void navigationClick() {
        finish();
    }

    /**
     * Plain string order of date_start, which is chronological for the yyyy-MM-dd HH:mm:ss form. A
     * null date_start on either side throws NullPointerException, since this comparator has no
     * catch.
     */
    @Override
    public int compare(BaseItem o1, BaseItem o2) {
        return o1.date_start.compareTo(o2.date_start);
    }
}
