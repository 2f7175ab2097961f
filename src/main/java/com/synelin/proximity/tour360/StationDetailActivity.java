/*
 * Shows the detail screen of one station item and the actions the user can take on it. The item is
 * fetched by the content id and type passed in the intent, then handleResult fills the views and
 * chooses which bottom buttons to show. Clicks are dispatched by view id in onViewClicked to save,
 * map, satellite, share, download or tag search. Downloading goes through a password dialog, then
 * the storage-permission check, then downloadFiles, which logs each URL and starts a DownloadTask
 * for it. When instance state is saved, the loaded item is parked in an application-wide map, and
 * only its integer key goes into the Bundle.
 */
package com.synelin.proximity.tour360;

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
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.base.holder.RecommandedSessionViewHolder;
import com.synelin.proximity.common.components.FlowLayout;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.downloader.DownloadTask;
import com.synelin.proximity.events.PasswordDialog;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.RecommandedModel;
import com.synelin.proximity.share.Share;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StationDetailActivity extends AppToolbarActivity {
    private LinearLayout toolbarView = null;
    private Toolbar toolBar = null;
    private BaseImageView toolBarBackground = null;
    private BaseItem baseItem;
    private BaseTextView title, description, imageLocation, tvRecommendedSessions;
    private Button myColloq;
    private BaseImageView image;
    private FlowLayout baseItem_tagsHolder = null;
    private LinearLayout properties = null;
    private RecyclerView subItemsRecyclerView;
    private View recommendedSessionSeparator;
    /**
     * Facebook callback manager created in onCreate. Activity results are forwarded to it so SDK
     * callbacks receive their outcomes.
     */
    public CallbackManager callbackManager;
    /**
     * Image options that cache in memory and on disk, and show the old placeholder when the URI is
     * empty or loading fails.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.placeholder_old).showImageOnFail(R.drawable.placeholder_old)
            .considerExifParams(true).build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout, menu and content identifiers are assigned before super.onCreate, so they are
        // already set when the base class's creation runs.
        layoutId = R.layout.activity_station_detail;
        menuId = R.menu.menu_main;
        // contentId and contentType come from the intent extras. loadData sends both in its
        // request, and share parses contentId as a long, which throws NumberFormatException if the
        // text is not numeric.
        contentId = getIntent().getStringExtra("contentId");
        contentType = getIntent().getStringExtra("contentType");
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        findToolbarViewsFromAlias(toolbarView);
        createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);
        // The key written by onSaveInstanceState points into the shared application map. The entry
        // is removed right after lookup, so each saved state is consumed once.
        if (savedInstanceState != null && savedInstanceState.containsKey("saveInstanceId")) {
            int i = savedInstanceState.getInt("saveInstanceId");
            BaseItem retrievedBase = AppApplication.app.stationDetailActivityStates.get(i);
            AppApplication.app.stationDetailActivityStates.remove(Integer.valueOf(savedInstanceState.getInt("saveInstanceId")));
        }
        // With no item in memory, the content is requested from the network, and handleResult runs
        // once it arrives.
        if (baseItem == null) {
            loadData();
        } else {
            handleResult(baseItem);
        }
        showButtons(share);

        addClick("myColloq", "share");
        // Registers this activity as the click listener for the bottom action buttons.
        findUs.setOnClickListener(this);
        satellite.setOnClickListener(this);
        save.setOnClickListener(this);
        share.setOnClickListener(this);
        download.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (baseItem != null) {
            // A fresh id from the application keys the item in the shared map, so only a small
            // integer has to go into the Bundle.
            int counter = AppApplication.app.generateSaveInstanceID();
            AppApplication.app.stationDetailActivityStates.put(counter, baseItem);
            outState.putInt("saveInstanceId", counter);
        }
    }

    /**
     * Looks up the toolbar's child views inside the given layout and stores them in the toolbar
     * fields, including the layout itself as the toolbar background.
     */
    private void findToolbarViewsFromAlias(LinearLayout detailLayout) {
        toolBar = (Toolbar) detailLayout.findViewById(R.id.toolBar);
        toolBarBackground = (BaseImageView) detailLayout.findViewById(R.id.toolBarBackground);
        toolBarLayoutBackground = detailLayout;
        toolBarTitle = (BaseTextView) detailLayout.findViewById(R.id.toolBarTitle);
        toolBarLine = (TextView) detailLayout.findViewById(R.id.toolBarLine);
    }

    /**
     * Makes every button passed in visible. Buttons not passed keep their current visibility.
     */
    private void showButtons(BaseTextView... buttons) {
        for (BaseTextView bt : buttons)
            bt.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onViewClicked(final View v) {
        switch (v.getId()) {
            case R.id.save:
                // The favourite state is read from the button's current label: the Remove text
                // means the item is already saved. Only adding posts a favourite event, with the
                // item id and type stations. PostEvent can return null, in which case nothing is
                // sent.
                if (save.getText().equals(getString(R.string.Remove))) {
                    FavoritesDbHandler.deleteFavorite(AppApplication.app, "" + baseItem.id, baseItem.type);

                    save.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_unsaved_bottom, 0, 0);
                    save.setText(R.string.Save);
                } else {
                    FavoritesDbHandler.addFavorite(AppApplication.app, baseItem);
                    save.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_saved_bottom, 0, 0);
                    save.setText(R.string.Remove);

                    Map<String, String> formParams = new LinkedHashMap<>();
                    formParams.put("id", String.valueOf(baseItem.id));
                    formParams.put("type", "stations");
                    Request postEvent = RequestManager.PostEvent("favourite", AppApplication.app, formParams);
                    if (postEvent != null)
                        postEvent.run(AppApplication.app, null);
                }
                break;
            case R.id.findUs:
                if (baseItem != null) {
                    // The map action requires a non-empty map_level and a non-null location.
                    // Otherwise the click does nothing.
                    if (baseItem.map_level != null && !baseItem.map_level.equals("")) {
                        if (baseItem.location != null) {
                            showLevelOnMap(baseItem.id, baseItem.map_level);
                        }
                    }
                }

                break;
            case R.id.satellite:
                // Opens the satellite screen with the item's satellite value as content id and the
                // type exhibitors.
                NavigationUtils.create().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setContext(AppApplication.app).
                        addData("contentId", baseItem.satellite).addData("contentType", "exhibitors").setAction("com.synelin.ikv.SATELLITE").navigate();
                break;
            case R.id.myColloq:
                NavigationUtils.create().setContext(v.getContext()).setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction("com.synelin.ikv.FAVOURITE").navigate();
                break;
            case R.id.share:
                // The share link combines the selected event id with the station id parsed from
                // contentId.
                new Share.Builder()
                        .eventId((long) AppApplication.app.selectedEventId)
                        .stationId(Long.valueOf(contentId))
                        .build()
                        .share(this);
                break;
            case R.id.download:
                // With no documents, a dialog explains that instead. Otherwise the password dialog
                // guards the download, and its callbacks continue the flow.
                if (baseItem.documents == null || baseItem.documents.size() == 0) {
                    showNoDocumentsDialog();

                } else {
                    PasswordDialog.newInstance(false, baseItem,
                            baseItem.document_password, getString(R.string.title_download_password),
                            getString(R.string.download_password), new PasswordDialog.PasswordCallback() {
                                @Override
                                public void onPasswordCorrect(BaseItem baseItem, boolean isCorrectPass) {
                                    // When the callback reports isCorrectPass as false, the item's
                                    // document password is stored in Prefs, keyed by the item's id
                                    // and type.
                                    if (!isCorrectPass) {
                                        Prefs.getInstance(StationDetailActivity.this).saveEventPassword(new Prefs.EventPassword(String.valueOf(baseItem.id), baseItem.document_password, baseItem.type));
                                    }
                                    // From API 23, storage permission is checked at runtime. If it
                                    // is granted, the download starts. If a rationale is needed, a
                                    // dialog offers the app settings screen. Otherwise permission
                                    // is requested with code 101, which onRequestPermissionsResult
                                    // handles.
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        if (ContextCompat.checkSelfPermission(StationDetailActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            if (ActivityCompat.shouldShowRequestPermissionRationale(StationDetailActivity.this,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                new AlertDialog.Builder(StationDetailActivity.this)
                                                        .setTitle(R.string.grant_permission_to_download)
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Opens this app's details page in system settings,
                                                                // where the user can grant the storage permission by
                                                                // hand.
                                                                Intent intent = new Intent();
                                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                                Uri uri = Uri.fromParts("package",
                                                                        StationDetailActivity.this.getPackageName(), null);
                                                                intent.setData(uri);
                                                                StationDetailActivity.this.startActivity(intent);
                                                            }
                                                        }).setNegativeButton(R.string.cancel, null)
                                                        .create().show();
                                            } else {
                                                //just request the permission
                                                ActivityCompat.requestPermissions(StationDetailActivity.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                                            }
                                        } else {
                                            downloadFiles(baseItem.documents);
                                        }
                                    } else
                                        downloadFiles(baseItem.documents);
                                }

                                @Override
                                public void onPasswordWrong(BaseItem baseItem) {
                                    new AlertDialog.Builder(StationDetailActivity.this)
                                            .setMessage(R.string.wrong_password)
                                            .setPositiveButton(R.string.ok, null)
                                            .create().show();
                                }
                            })
                            .show(getSupportFragmentManager(), "PASSWORD");
                }
                break;
            default:
                // Any other clicked view is treated as a TextView, such as a tag chip wired in
                // handleResult, and its text is sent as a search query. A view that is not a
                // TextView would throw ClassCastException.
                NavigationUtils.create().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setData(((TextView) v).getText().toString()).setContext(AppApplication.app).setAction(AppGlobals.SEARCH).navigate();
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 101 matches the request made in the download flow. The download runs only if no
            // entry in grantResults is denied, and an empty array leaves the flag true.
            case 101: {
                if (grantResults != null) {
                    boolean hasAllPermissions = true;
                    for (int r : grantResults) {
                        if (r != PackageManager.PERMISSION_GRANTED) {
                            hasAllPermissions = false;
                            break;
                        }
                    }
                    if (hasAllPermissions) {
                        // permission was granted
                        downloadFiles(baseItem.documents);
                    }
                }
                return;
            }
        }
    }

    /**
     * Shows the loading state, then requests the content in the app's language. On success, the
     * JSON becomes the BaseItem and handleResult hides the loading state. On failure, only the
     * loading state is hidden.
     */
    public void loadData() {
        showLoading();

        RequestManager.getContent(contentId, contentType, getString(R.string.lang), this).
                run(AppApplication.app, new RequestCallback() {
                    @Override
                    public void onSuccess(RequestSuccessResult result) {
                        baseItem = new BaseItem(contentType, result.getJsonObjectData());
                        handleResult(baseItem);
                    }

                    @Override
                    public void onFail(RequestFailResult result) {
                        hideLoading();
                    }
                });
    }

    /**
     * Posts a download event with the item id, the type stations and the document URL. Nothing is
     * sent when PostEvent returns null.
     */
    private void logDownload(String url) {
        Map<String, String> formParams = new LinkedHashMap<>();
        formParams.put("id", String.valueOf(baseItem.id));
        formParams.put("type", "stations");
        formParams.put("url", url);
        Request postEvent = RequestManager.PostEvent("download", AppApplication.app, formParams);
        if (postEvent != null)
            postEvent.run(AppApplication.app, null);
    }

    /**
     * A null list is ignored. Each URL is logged first, then fetched by its own DownloadTask, so n
     * documents start n tasks.
     */
    public void downloadFiles(ArrayList<String> files) {
        if (files != null) {
            for (String url : files) {
                logDownload(url);
                DownloadTask downloadTask = new DownloadTask(this, url);
                downloadTask.execute(new String[]{url});
            }
        }
    }

    @Override
    public void navigationClick() {
        finish();
    }

    /**
     * Sets the save button from the favourites database. onViewClicked later reads this label to
     * decide between add and remove.
     */
    private void handleResult(BaseItem baseItem) {
        if (FavoritesDbHandler.isFavorite(AppApplication.app, "" + baseItem.id, baseItem.type)) {
            save.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_saved_bottom, 0, 0);
            save.setText(R.string.Remove);
        } else {
            save.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_unsaved_bottom, 0, 0);
            save.setText(R.string.Save);
        }

        // Example: an empty satellite with map_level "2" shows findUs and save. A non-empty
        // satellite with a null map_level shows satellite and save. Save is shown in all four
        // cases.
        if (baseItem.satellite == null || baseItem.satellite.equals("")) {
            if (baseItem.map_level == null || baseItem.map_level.equals(""))
                showButtons(save);
            else
                showButtons(findUs, save);
        } else {
            if (baseItem.map_level == null || baseItem.map_level.equals(""))
                showButtons(satellite, save);
            else
                showButtons(findUs, satellite, save);
        }

        showDownloadIfNeed();

        // Only the first image's medium URL is shown. Without images, the placeholder is set
        // directly.
        if (baseItem.images != null && baseItem.images.size() > 0) {
            image.downloadImage(baseItem.images.get(0).medium, R.drawable.placeholder_old);
        } else {
            image.setImageResource(R.drawable.placeholder_old);
        }

        description.setText(baseItem.description);

        // Each tag view built here gets this activity as its click listener, so tapping a tag runs
        // the default search branch of onViewClicked.
        if (baseItem.tags != null && baseItem.tags.size() > 0) {
            showTags(this, baseItem.tags, baseItem_tagsHolder,
                    getResources().getColor(R.color.tagTextColor), R.drawable.rounded_bg_grey);

            for (int i = 0; i < baseItem_tagsHolder.getChildCount(); i++) {
                View vv = baseItem_tagsHolder.getChildAt(i);
                ((TextView) vv).setOnClickListener(this);
            }
        }

        if (baseItem.properties != null && baseItem.properties.size() > 0) {
            setProperties(baseItem, properties);
        }

        if (baseItem.title != null) {
            setNiceImageTitle(title, baseItem.title);
        }
        imageLocation.setText(baseItem.location);

        // The recommended-sessions list, its title and its separator are shown or hidden together,
        // depending on whether any sessions exist.
        List<RecommandedModel> list = baseItem.getRecommendedSessions();
        if (list != null && !list.isEmpty()) {
            setRecyclerView(subItemsRecyclerView, list);
            subItemsRecyclerView.setVisibility(View.VISIBLE);
            tvRecommendedSessions.setVisibility(View.VISIBLE);
            recommendedSessionSeparator.setVisibility(View.VISIBLE);
        } else {
            subItemsRecyclerView.setVisibility(View.GONE);
            tvRecommendedSessions.setVisibility(View.GONE);
            recommendedSessionSeparator.setVisibility(View.GONE);
        }
        hideLoading();
    }

    private void setRecyclerView(RecyclerView recyclerView, List<RecommandedModel> list) {
        // Nested scrolling is disabled so the list scrolls with the surrounding detail content
        // instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        BaseRecyclerViewHolderAdapter adapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, R.layout.recommended_session_items, RecommandedSessionViewHolder.class);
        adapter.setOnClickEnabled(true);
        adapter.setRecyclerView(recyclerView);
        // A one-column vertical grid, with a divider drawn between items.
        GridLayoutManager layoutManager = new GridLayoutManager(AppApplication.app, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);

        adapter.setItems(list);
        adapter.setOnItemClickListener(new BaseRecyclerViewHolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Object data) {
                // A tapped session opens the program-plan sub screen for that session's type and
                // id, with load_all set.
                RecommandedModel model = (RecommandedModel) data;
                NavigationUtils.create().setActivity(StationDetailActivity.this).setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction(AppGlobals.PROGRAM_PLAN_SUB_ACTION).addData("contentType", model.ct).addData("contentId", "" + model.id).addData("load_all", true).navigate();
            }
        });
    }

    /**
     * The download button appears only when the item has at least one document.
     */
    private void showDownloadIfNeed() {
        if (baseItem.documents != null && baseItem.documents.size() > 0)
            showButtons(download);
    }
}
