/*
 * Shows one speaker's profile: name, academic title, company, position, photo, description and
 * first property. It also offers email, save or unsave as a favourite, password-protected document
 * download, and navigation to the programs the speaker takes part in. The item is restored from an
 * app-wide State map keyed by an id kept in the Bundle, or fetched with RequestManager.getContent
 * using contentId and contentType from the intent. Both routes end in handleResult, which fills
 * the views and sets the button states. Downloads pass through PasswordDialog and then, on API 23
 * and above, a WRITE_EXTERNAL_STORAGE check. onRequestPermissionsResult resumes the download when
 * request code 101 is granted. Each document is logged with a "download" event before its
 * DownloadTask starts.
 */
package com.synelin.proximity.speakers;

import android.Manifest;
import android.content.ActivityNotFoundException;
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
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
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
import com.synelin.proximity.common.components.FlowLayout;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.downloader.DownloadTask;
import com.synelin.proximity.events.PasswordDialog;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.parser.Parser;

public class SpeakersDetailActivity extends AppToolbarActivity {

    private LinearLayout toolbarView = null;
    private Toolbar toolBar = null;
    private BaseImageView toolBarBackground = null;
    /**
     * Read from the intent and carried through State across recreation.
     */
    private String sectionId;

    /**
     * Null until loadData succeeds or a saved State is restored.
     */
    private BaseItem baseItem;
    private BaseTextView speakerCompany;
    private BaseTextView speakerTitle;
    private BaseTextView speakerName;
    private BaseTextView speakerPosition;

    private BaseImageView image;

    private BaseTextView description;
    private LinearLayout propertiesInc;
    private BaseTextView propertiesName;
    private BaseTextView propertiesTitle;
    private Button myColloq;
    private FlowLayout baseItem_tagsHolder = null;

    /**
     * Caches images in memory and on disk, shows the old placeholder for an empty URI or a failed
     * load, and follows EXIF orientation.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.placeholder_old)
            .showImageOnFail(R.drawable.placeholder_old)
            .considerExifParams(true)
            .build();

    public CallbackManager callbackManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_speakers_detail;
        menuId = R.menu.menu_main;

        // Stored in inherited fields before super.onCreate runs; loadData later sends them with
        // the request.
        contentId = getIntent().getStringExtra("contentId");
        contentType = getIntent().getStringExtra("contentType");
        sectionId = getIntent().getStringExtra("sectionId");
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        // Must run before createToolbarFromConfig, which receives the toolBar and
        // toolBarBackground fields that this call assigns.
        findToolbarViewsFromAlias(toolbarView);
        createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);

        // The map entry is read and then removed. If none matches the id, baseItem stays null and
        // the content is fetched again below.
        if (savedInstanceState != null && savedInstanceState.containsKey("saveInstanceId")) {
            State state = AppApplication.app.speakersDetailActivityStates.get(savedInstanceState.getInt("saveInstanceId"));
            if (state != null) {
                baseItem = state.baseItem;
                sectionId = state.sectionId;
            }
            AppApplication.app.speakersDetailActivityStates.remove(savedInstanceState.getInt("saveInstanceId"));
        }

        // A restored item skips the network round trip and goes straight to filling the views.
        if (baseItem == null) {
            loadData();
        } else {
            handleResult();
        }

        // Contact and save are always shown; download is shown by handleResult only when documents
        // exist, and speaks visibility is set in setSpeaksInVisibility.
        showButtons(new BaseTextView[]{contact, save});
        addClick("myColloq");
        contact.setOnClickListener(this);
        save.setOnClickListener(this);
        speaks.setOnClickListener(this);
        download.setOnClickListener(this);

    }

    /**
     * Values held across recreation in AppApplication's speakersDetailActivityStates map rather
     * than in the Bundle.
     */
    public static class State {
        public BaseItem baseItem;
        public String sectionId;

        public State(BaseItem baseItem, String sectionId) {
            this.baseItem = baseItem;
            this.sectionId = sectionId;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A new id is created on every save; onCreate removes the entry once it has been read
        // back.
        int id = AppApplication.app.generateSaveInstanceID();
        State state = new State(baseItem, sectionId);
        AppApplication.app.speakersDetailActivityStates.put(id, state);
        outState.putInt("saveInstanceId", id);
    }

    /**
     * Looks up the toolbar child views inside the given layout and stores them in this class's
     * fields and in inherited toolbar fields.
     */
    private void findToolbarViewsFromAlias(LinearLayout toolBarLayoutBackground) {
        toolBar = (Toolbar) toolBarLayoutBackground.findViewById(R.id.toolBar);
        toolBarBackground = (BaseImageView) toolBarLayoutBackground.findViewById(R.id.toolBarBackground);
        this.toolBarLayoutBackground = toolBarLayoutBackground;
        toolBarTitle = (BaseTextView) toolBarLayoutBackground.findViewById(R.id.toolBarTitle);
        toolBarLine = (TextView) toolBarLayoutBackground.findViewById(R.id.toolBarLine);
    }

    private void showButtons(BaseTextView[] baseTextViews) {
        for (BaseTextView baseTextView : baseTextViews)
            baseTextView.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands the result to the Facebook SDK callback manager after the base class has handled
        // it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onViewClicked(View view) {

        switch (view.getId()) {

            case R.id.myColloq:
                NavigationUtils.create()
                        .setContext(view.getContext())
                        .setIntentFlags(268435456)
                        .setAction("com.synelin.ikv" + ".FAVOURITE").navigate();
                break;
            case R.id.contact:
                // Nothing happens when there is no item or no address. With no email app, the
                // ActivityNotFoundException is turned into a toast.
                if (baseItem != null && baseItem.email != null) {
                    try {

                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps;
                        // the address goes in EXTRA_EMAIL.
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{baseItem.email});
                        startActivity(intent);

                    } catch (ActivityNotFoundException ex) {

                        Toast.makeText(SpeakersDetailActivity.this, getString(R.string.noEmailClients), Toast.LENGTH_LONG).show();

                    }
                }
                break;

            case R.id.download:
                // The password dialog appears only when the item has at least one document;
                // otherwise a "no documents" dialog is shown.
                if (baseItem.documents != null && baseItem.documents.size() != 0) {
                    PasswordDialog.newInstance(false, baseItem, baseItem.document_password, getString(R.string.title_download_password), getString(R.string.download_password), new PasswordDialog.PasswordCallback() {
                        @Override
                        public void onPasswordCorrect(BaseItem baseItem, boolean saved) {

                            // When saved is true the password is already stored; otherwise it is
                            // saved under the item's id string and type.
                            if (!saved) {// if already saved, no need to save the password
                                Prefs.getInstance(SpeakersDetailActivity.this).saveEventPassword(new Prefs.EventPassword(baseItem.id + "", baseItem.document_password, baseItem.type));
                            }

                            // Storage is a runtime permission only from API 23 (M); on older
                            // versions the download starts straight away.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                                if (ContextCompat.checkSelfPermission(SpeakersDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    // Should we show an explanation?
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(SpeakersDetailActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        // The rationale case sends the user to this app's details
                                        // page in system settings instead of asking again.
                                        new AlertDialog.Builder(SpeakersDetailActivity.this).setTitle(R.string.grant_permission_to_download).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", SpeakersDetailActivity.this.getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                            }
                                        }).setNegativeButton(R.string.cancel, null).create().show();
                                    } else {
                                        // No explanation needed, we can request the permission.
                                        ActivityCompat.requestPermissions(SpeakersDetailActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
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
                            new AlertDialog.Builder(SpeakersDetailActivity.this).setMessage(R.string.wrong_password)
                                    .setPositiveButton(R.string.ok, null)
                                    .create().show();
                        }
                    }).show(getSupportFragmentManager(), "PASSWORD");
                } else {
                    showNoDocumentsDialog();
                }
                break;
            case R.id.save:
                // The action is chosen by the button's current label: if it reads the Remove
                // string, the favourite is deleted, otherwise it is added.
                if (!save.getText().equals(getString(R.string.Remove))) {
                    FavoritesDbHandler.addFavorite(AppApplication.app, baseItem);
                    save.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_saved_bottom, 0, 0);
                    save.setText(R.string.Remove);

                    // The "favourite" event with id and type "speakers" is posted only when
                    // adding. It runs with no callback and is skipped when PostEvent returns null.
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("id", String.valueOf(baseItem.id));
                    params.put("type", "speakers");
                    Request request = RequestManager.PostEvent("favourite", AppApplication.app, params);
                    if(request != null) {
                        request.run(AppApplication.app, null);
                    }

                } else {
                    // Removes the favourite by the id as a string plus the type, which are the
                    // same keys isFavorite checks in handleResult.
                    FavoritesDbHandler.deleteFavorite(AppApplication.app, baseItem.id + "", baseItem.type);
                    save.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_unsaved_bottom, 0, 0);
                    save.setText(R.string.Save);
                }
                break;
            case R.id.speaks:
                // With exactly one "programs" entry, that program's plan opens directly. With two
                // or more, the whole list opens in the speaks-in screen; for example, three
                // programs open a three-row list.
                if (baseItem != null && baseItem.items != null && baseItem.items.get("programs") != null && baseItem.items.get("programs").size() > 0) {
                    if (baseItem.items.get("programs").size() == 1) {
                        BaseItem item = baseItem.items.get("programs").get(0);
                        NavigationUtils.create()
                                .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .setContext(AppApplication.app)
                                .addData("contentType", item.type)
                                .addData("contentId", "" + item.id)
                                .setAction(AppGlobals.PROGRAM_PLAN_SUB_ACTION)
                                .navigate();
                    } else {
                        NavigationUtils.create()
                                .setContext(AppApplication.app)
                                .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addData("baseItems", (Serializable) baseItem.items.get("programs"))
                                .setAction(AppGlobals.SPEAKS_IN_ACTION)
                                .navigate();
                    }
                } else if (baseItem != null && baseItem.items != null && baseItem.items.get("programs_by_speaker") != null && baseItem.items.get("programs_by_speaker").size() > 1) {
                    NavigationUtils.create()
                            .setContext(AppApplication.app)
                            .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addData("baseItems", (Serializable) baseItem.items.get("programs_by_speaker"))
                            .setAction(AppGlobals.SPEAKS_IN_ACTION)
                            .navigate();
                }


        }
    }

    /**
     * Posts a "download" event carrying the item id, type "speakers" and the document URL, with no
     * callback; it is skipped when PostEvent returns null.
     */
    private void logDownload(String url){
        Map<String, String> params = new LinkedHashMap<>();
        params.put("id", String.valueOf(baseItem.id));
        params.put("type", "speakers");
        params.put("url", url);
        Request request = RequestManager.PostEvent("download", AppApplication.app, params);
        if(request != null) {
            request.run(AppApplication.app, null);
        }
    }

    /**
     * For each document URL, logs the download and then starts its own DownloadTask; a null list
     * does nothing.
     */
    public void downloadFiles(ArrayList<String> documents) {
        if (documents != null) {
            for (String document : documents) {
                logDownload(document);
                new DownloadTask(SpeakersDetailActivity.this, document).execute(document);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length > 0) {
                    boolean allPermissionGranted = true;
                    for (int currentResult : grantResults) {
                        if (currentResult != PackageManager.PERMISSION_GRANTED) {
                            allPermissionGranted = false;
                            break;
                        }
                    }
                    if (allPermissionGranted) {
                        downloadFiles(baseItem.documents);
                    }
                }
            }
        }
    }

    /**
     * Shows the loading state and fetches the content in the app's lang string. On success it
     * builds the BaseItem from the JSON using contentType. On failure the error view's retry
     * button hides the error and calls loadData again, as many times as the user taps it.
     */
    public void loadData() {
        showLoading();
        RequestManager.getContent(contentId, contentType, getString(R.string.lang), this).run(AppApplication.app, new RequestCallback() {
            @Override
            public void onSuccess(RequestSuccessResult result) {
                baseItem = new BaseItem(contentType, result.getJsonObjectData());
                handleResult();
            }

            @Override
            public void onFail(RequestFailResult result) {
                AppApplication.app.handleError(SpeakersDetailActivity.this, null, result.toString(), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideError();
                        loadData();
                    }
                });
            }
        });
    }


    @Override
    public void navigationClick() {
        finish();
    }

    /**
     * Expects baseItem to be non-null; both callers reach it only after the item is restored or
     * loaded.
     */
    private void handleResult() {

        setSpeaksInVisibility();

        if (baseItem.documents != null && baseItem.documents.size() > 0) {
            showButtons(new BaseTextView[]{download});
        }
        // Sets the save button's initial icon and label from the local favourites database, which
        // is the label that the save click handler later checks.
        if (FavoritesDbHandler.isFavorite(AppApplication.app, baseItem.id + "", baseItem.type)) {
            save.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_saved_bottom, 0, 0);
            save.setText(R.string.Remove);
        } else {
            save.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_unsaved_bottom, 0, 0);
            save.setText(R.string.Save);
        }
        if (baseItem.company != null) {
            // unescapeEntities turns HTML entities into characters, so "R&amp;D" becomes "R&D";
            // false means the text is not in an attribute.
            speakerCompany.setText(Parser.unescapeEntities(baseItem.company, false));
        }
        if (baseItem.academic_title != null)
            speakerTitle.setText(Parser.unescapeEntities(baseItem.academic_title, false));
        if (baseItem.title != null) {
            speakerName.setText(Parser.unescapeEntities(baseItem.title, false));
        }
        if (baseItem.position != null) {
            speakerPosition.setText(Parser.unescapeEntities(baseItem.position, false));
        }

        if (baseItem.images != null && baseItem.images.size() > 0) {
            // Only the first image's medium URL is loaded; an empty list shows the placeholder.
            image.downloadImage(baseItem.images.get(0).medium, R.drawable.placeholder_old);
        } else {
            image.setImageResource(R.drawable.placeholder_old);
        }

        if (baseItem.description != null) {
            description.setText(Parser.unescapeEntities(baseItem.description, false));
        }

        // Only the first property is shown; with none, the whole properties block is hidden.
        if (baseItem.properties != null && baseItem.properties.size() > 0) {

            propertiesName.setText(baseItem.properties.get(0).name);
            propertiesTitle.setText(baseItem.properties.get(0).title);
        } else {
            propertiesInc.setVisibility(View.GONE);
        }


        hideLoading();
    }

    /**
     * Visibility depends only on the "programs" list having at least one entry.
     */
    private void setSpeaksInVisibility() {
        if (baseItem != null && baseItem.items != null && baseItem.items.get("programs") != null && baseItem.items.get("programs").size() > 0) {
            speaks.setVisibility(View.VISIBLE);
        } else {
            speaks.setVisibility(View.GONE);
        }
    }
}
