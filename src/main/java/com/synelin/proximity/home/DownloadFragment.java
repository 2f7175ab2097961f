/*
 * Fills the app's offline store by downloading every API resource the app needs, in a fixed chain
 * of asynchronous requests, and shows progress while doing so. After clearing the old JSON
 * directory and media files, it fetches the content list, then each listed object, then eight
 * menus, the main screen, the map, the config and the config's sections, writing each response as
 * a named JSON file. Image and audio URLs gathered along the way sit in two lists that are then
 * consumed from the front, one download thread per file. Finally it records success and opens the
 * home or splash screen.
 */
package com.synelin.proximity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.BatchRequest;
import com.torroro.framework.network.BatchRequestCallback;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.FileManager;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.Prefs;
import com.squareup.picasso.Picasso;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.Section;
import com.synelin.proximity.models.config.ConfigClass;
import com.synelin.proximity.models.object.ObjectImageItem;
import com.synelin.proximity.splash.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFragment extends AppFragment {

    public static final String TAG = DownloadFragment.class.getSimpleName();

    /**
     * Name of the private app directory that every JSON response is written to and that is wiped
     * on each run.
     */
    public static final String JSON_DIR = "JSON";

    @BindView(R.id.fragment_download_background)
    ImageView background;

    @BindView(R.id.fragment_download_logo)
    ImageView logo;

    @BindView(R.id.fragment_download_status)
    BaseTextView statusText;

    @BindView(R.id.fragment_download_data)
    BaseTextView dataText;

    @BindView(R.id.fragment_download_progress_horizontal)
    ProgressBar progressBar;

    /**
     * Parsed from the main-screen response in loadMain.
     */
    private ArrayList<Section> sections = null;

    /**
     * Queue of objects still to fetch; DownloadContents always requests index 0 and the success
     * callback removes it.
     */
    public List<ContentList> contentLists = new ArrayList<>(); //ID and Type Pairs

    /**
     * Queue of media URLs consumed from the front by downLoadImages; filled by downloadImageList
     * and by config().
     */
    public List<String> images = new ArrayList<>();

    public List<String> audioList = new ArrayList<>(); //Audio - audios array

    /**
     * Index of the next menu to request, from 0 up to 8; reaching 8 ends the menu loop.
     */
    public int exitMenu = 0;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * created the fragment; download threads use it for view updates.
     */
    private Handler handler = new Handler();

    /**
     * Set when the arguments carry a "startSplash" key; decides whether startHome opens the splash
     * screen instead of home.
     */
    private boolean startSplash = false;

    /**
     * Running sum of bytes written, for JSON text and media files alike, shown in megabytes by
     * addDataByte.
     */
    private long bytesTotal = 0;

    // Total number of content objects to download
    private int totalObjectCount = 0;

    /**
     * Count of content objects fetched so far; with totalObjectCount it drives the phase-one
     * progress bar.
     */
    private int downloadedObjectCount = 0;

    /**
     * Beacon key to array of {id, type} objects; created lazily by addBeaconObject and written out
     * by saveBeaconObjects.
     */
    private Map<String, JSONArray> beaconData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewLayout = inflater.inflate(R.layout.fragment_download, container, false);
        ButterKnife.bind(this, viewLayout);

        // The config at this point is whatever the app already holds; the fresh one is only stored
        // later by config().
        ConfigClass config = AppApplication.app.getConfig();

        GeneralUtils.setDefaultTextColor(config.baseTextColor, statusText, dataText);

        Picasso.with(getContext())
                .load(config.menuBackgroundImage)
                .into(background);

        Picasso.with(getContext())
                .load(config.logo)
                .into(logo);

        return viewLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the presence of the key matters; its value is never read.
        if (getArguments() != null && getArguments().containsKey("startSplash")) {
            startSplash = true;
        }

        // Style the download progress bar with the toolbar colour
        float[] outerR = new float[] {5, 5, 5, 5, 5, 5, 5, 5};
        RoundRectShape r = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(r);
        String color = ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor;
        // Color.parseColor throws IllegalArgumentException if the configured colour string cannot
        // be parsed.
        drawable.getPaint().setColor(Color.parseColor(color));

        // The ProgressBar sets this drawable's level, so the clip reveals the coloured shape from
        // the left in proportion to progress.
        ClipDrawable d = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(d);

        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.down6));

        dataText.setVisibility(View.INVISIBLE);

        // Counters are reset because phase one recounts from the content list.
        downloadedObjectCount = 0;
        totalObjectCount = 0;

        // Gets the directory for the JSON data and
        // empties the existing files
        File dir = getActivity().getDir(JSON_DIR, Context.MODE_PRIVATE);
        File dir1 = new File(FileManager.create().getDirectory(getActivity()) + "/");
        String tmp = dir.getAbsolutePath();
        String tmp1 = dir1.getAbsolutePath();

        // The JSON directory is removed whole, while the media directory only loses the files
        // directly inside it.
        deleteDir(tmp);
        deleteFiles(tmp1);

        DownloadContentList();
    }

    /**
     * Download content list
     */
    public void DownloadContentList() {
        // Starts the chain; each later step is launched from the previous step's success callback.
        RequestManager.getContentList(getString(R.string.lang), getContext())
                .addParam("data[offline]", "true")
                .run(AppApplication.app, requestContentList);
    }

    /**
     * Request for content list
     */
    private RequestCallback requestContentList = new RequestCallback() {
        @Override
        public void onSuccess(RequestSuccessResult result) {
            // Each top-level key of the response is a content type whose value is an array of
            // objects carrying an "id".
            hideLoading();

            JSONObject jObj = result.getJsonObjectData();

            JSONArray keys = jObj.names();

            java.util.List<String> contentTypes = new ArrayList<>();

            if (keys != null) {
                int len = keys.length();

                for (int i = 0; i < len; i++) {
                    try {
                        contentTypes.add(keys.get(i).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // For a response {"typeA":[{"id":"7"},{"id":"9"}]} this adds ContentList("7","typeA")
            // and ContentList("9","typeA").
            for (int i = 0; i < contentTypes.size(); i++) {
                List<String> ids = new ArrayList<>();

                JSONArray categoryArray = null;

                try {
                    categoryArray = jObj.getJSONArray(contentTypes.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for (int j = 0; j < categoryArray.length(); j++) {
                    try {
                        ids.add(categoryArray.getJSONObject(j).getString("id"));

                        String id = categoryArray.getJSONObject(j).getString("id");
                        String contentType = contentTypes.get(i);
                        ContentList contentList = new ContentList(id, contentType);

                        contentLists.add(contentList);

                        Log.d(contentTypes.get(i) + " ID: ", categoryArray.getJSONObject(j).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The total is fixed here, before DownloadContents starts shrinking the list.
            totalObjectCount = contentLists.size();
            updateStatusPhaseOne();

            DownloadContents();
        }

        @Override
        public void onFail(RequestFailResult result) {
            // The error view offers a retry that repeats the whole content-list request.
            AppApplication.app.handleError(DownloadFragment.this, null, result.toString(), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideError();
                    DownloadContentList();
                }
            });
        }
    };

    /**
     * Download content
     */
    public void DownloadContents() {
        // When the queue is empty, phase one moves on: beacon files are written first, then the
        // menu loop starts.
        if (contentLists.size() != 0) {
            RequestManager.getContent(contentLists.get(0).getId(), contentLists.get(0).getType(), getString(R.string.lang), getActivity())
                    .addParam("data[offline]", "true")
                    .run(AppApplication.app, requestContents);
        } else {
            saveBeaconObjects();
            loadMenu();
        }
    }

    /**
     * Request on content
     */
    private RequestCallback requestContents = new RequestCallback() {
        @Override
        public void onSuccess(RequestSuccessResult result) {
            hideLoading();

            if (contentLists.size() != 0) {
                JSONObject jObj = result.getJsonObjectData();

                // Only objects that carry both beacon values are attached to a beacon key.
                if (jObj.has("beacon_major") && jObj.has("beacon_minor")) {
                    try {
                        addBeaconObject(jObj.getString("beacon_major"),
                                jObj.getString("beacon_minor"),
                                jObj.getString("id"),
                                jObj.getString("contentType"));
                    } catch (Exception e) {
                        // Do nothing
                    }
                }

                downloadImageList(jObj);

                String json = jObj.toString();
                // The file name joins type and id, e.g. "ct_typeA_7"; the head of the queue is
                // still the object this response belongs to.
                WriteMessage(json, "ct_" + contentLists.get(0).getType() + "_" + contentLists.get(0).getId());

                // The next request is issued before the counter is bumped and the progress bar
                // updated.
                contentLists.remove(0);
                DownloadContents();

                downloadedObjectCount++;
                updateStatusPhaseOne();
            } else {
                startHome();
            }
        }

        @Override
        public void onFail(RequestFailResult result) {
            // Retry re-requests the same head of the queue, since nothing was removed on failure.
            AppApplication.app.handleError(DownloadFragment.this, null, result.toString(), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideError();
                    DownloadContents();
                }
            });
        }
    };

    /**
     * Download menu
     */
    public void loadMenu() {
        // The current exitMenu value is sent as the menu id and is used in the file name "menu_N".
        RequestManager.getMenu(String.valueOf(exitMenu), getString(R.string.lang), getActivity())
                .addParam("data[offline]", "true")
                .run(AppApplication.app, requestMenu);
    }

    /**
     * Request on menu
     */
    private RequestCallback requestMenu = new RequestCallback() {
        @Override
        public void onSuccess(RequestSuccessResult result){
            hideLoading();

            String json = String.valueOf(result.getJsonObjectData());
            WriteMessage(json, "menu_" + exitMenu);

            // With eight requests, ids 0 through 7, incrementing to 8 after menu_7 hands over to
            // loadMain.
            exitMenu++;
            if(exitMenu==8) {
                loadMain();
            } else {
                loadMenu();
            }
        }

        @Override
        public void onFail(RequestFailResult result){
            // A failed menu is skipped, not retried, and the loop still advances toward loadMain.
            exitMenu++;
            if(exitMenu==8) {
                loadMain();
            } else {
                loadMenu();
            }
        }
    };

    public void loadMain() {
        showLoading();

        RequestManager.getMain(getString(R.string.lang), getContext())
                .addParam("data[offline]", "true")
                .run(AppApplication.app, new RequestCallback() {
            @Override
            public void onSuccess(RequestSuccessResult result) {
                hideLoading();

                // The same array is both parsed into sections and stored as getmain.json.
                sections = new Section().getArray(result.getJsonArrayData());

                String json = result.getJsonArrayData().toString();
                WriteMessage(json, "getmain.json");

                loadMap();
            }

            @Override
            public void onFail(RequestFailResult result) {
                // Unlike the earlier steps, failure here shows a plain error without a retry
                // action.
                hideLoading();
                showError();
            }
        });
    }

    public void loadMap() {
        showLoading();

        RequestManager.getMap(getString(R.string.lang), getContext())
                .addParam("data[offline]", "true")
                .run(AppApplication.app, new RequestCallback() {
            @Override
            public void onSuccess(RequestSuccessResult result) {
                hideLoading();

                String json = result.getJsonObjectData().toString();
                WriteMessage(json, "map.json");

                config();
            }

            @Override
            public void onFail(RequestFailResult result) {
                hideLoading();
                showError();
            }
        });
    }

    /**
     * Downloads all data for the sections
     * and then starts the second download phase
     */
    public void downloadSections() {
        // Without a main-screen config or without sections, the batch is skipped and phase two
        // starts at once.
        if (AppApplication.app.getConfig().instituteMainScreen != null &&
                AppApplication.app.getConfig().instituteMainScreen.hasSections()) {


            List<String> sectionIds = AppApplication.app.getConfig().instituteMainScreen.getSectionIdList();

            BatchRequest request = BatchRequest.create();

            for (String id : sectionIds) {
                // One request per section id, all sent together through a single BatchRequest.
                request.addRequest(RequestManager.getSectionSeeAll(id, getString(R.string.lang), getContext())
                        .getBuilder());
            }

            request.run(AppApplication.app, new BatchRequestCallback() {
                @Override
                public void onSuccess(List<RequestResult> requestResults) {
                    if (requestResults.size() > 0) {
                        for (RequestResult r : requestResults) {
                            RequestSuccessResult r1 = (RequestSuccessResult) r;

                            // Each result identifies its section through the "sectionId"
                            // additional parameter, giving file names such as "s_12".
                            String sectionId = (String) r1.getAdditionalParams().get("sectionId");
                            String json = r1.getJsonObjectData().toString();
                            String name = "s_" + sectionId;

                            WriteMessage(json, name);
                        }
                    }

                    phase2();
                }

                @Override
                public void onFail(RequestFailResult requestFailResult) {
                    // Both failure callbacks offer a retry that reruns the whole batch.
                    AppApplication.app.handleError(DownloadFragment.this, null, requestFailResult.toString(), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideError();
                            downloadSections();
                        }
                    });
                }

                @Override
                public void onFail(List<RequestResult> list) {
                    AppApplication.app.handleError(DownloadFragment.this, null, String.valueOf(list), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideError();
                            downloadSections();
                        }
                    });
                }
            });
        } else {
            phase2();
        }
    }


    /**
     * Retrieves config data from API
     */
    public void config() {
        RequestManager.getConfig(getString(R.string.lang), getContext())
                .addParam("data[offline]", "true")
                .run(AppApplication.app, new RequestCallback() {
            @Override
            public void onSuccess(RequestSuccessResult result) {
                // The config is stored first so that the getConfig calls below read the freshly
                // downloaded values.
                ConfigManager.getInstance().setConfig(getActivity(), result.getStringData());

                // Config image URLs are appended after the content images, so they are downloaded
                // last.
                if (ConfigManager.getInstance().getConfig(getActivity()).navigation_splash != null) {
                    images.add(ConfigManager.getInstance().getConfig(getActivity()).navigation_splash);
                }
                if (ConfigManager.getInstance().getConfig(getActivity()).map_for_gps_offline_mode != null) {
                    images.add(ConfigManager.getInstance().getConfig(getActivity()).map_for_gps_offline_mode);
                }
                if (ConfigManager.getInstance().getConfig(getActivity()).menuBackgroundImage != null) {
                    images.add(ConfigManager.getInstance().getConfig(getActivity()).menuBackgroundImage);
                }
                if (ConfigManager.getInstance().getConfig(getActivity()).toolBarBackgroundImage != null) {
                    images.add(ConfigManager.getInstance().getConfig(getActivity()).toolBarBackgroundImage);
                }
                if (ConfigManager.getInstance().getConfig(getActivity()).menuBackgroundImage != null) {
                    images.add(ConfigManager.getInstance().getConfig(getActivity()).menuBackgroundImage);
                }
                if (ConfigManager.getInstance().getConfig(getActivity()).map_popup_background != null) {
                    images.add(ConfigManager.getInstance().getConfig(getActivity()).map_popup_background);
                }

                // The raw response string is also kept as the "config" file.
                WriteMessage(result.getStringData(), "config");

                // Start downloading sections after config data is retrieved
                downloadSections();
            }

            @Override
            public void onFail(RequestFailResult result) {
                AppApplication.app.handleError(DownloadFragment.this, null, result.toString(), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideError();
                        config();
                    }
                });
            }
        });
    }

    private void phase2() {
        // Phase two swaps the progress bar to count images; max is the queue length at this
        // moment.
        statusText.setText(getString(R.string.down7));
        dataText.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(images.size());
        progressBar.setProgress(0);

        downLoadImages();
    }

    /**
     * Adds beacon objects to a map object that can be accessed where necessary
     * The key in the map object is created using the major and minor values
     * @param major
     * @param minor
     * @param objectId
     * @param objectType
     */
    private void addBeaconObject(String major, String minor, String objectId, String objectType) {
        if (beaconData == null) {
            beaconData = new LinkedHashMap<>();
        }

        try {
            String key = "bo_" + major + "_" + minor;

            JSONArray objectArray;

            if (beaconData.containsKey(key)) {
                objectArray = beaconData.get(key);
            } else {
                objectArray = new JSONArray();
            }

            JSONObject obj = new JSONObject();
            obj.put("id", objectId);
            obj.put("type", objectType);

            objectArray.put(obj);

            // Putting the array back is what stores a newly created one; for an existing key it
            // replaces the entry with the same array.
            beaconData.put(key, objectArray);
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Each beacon key becomes a file name, and the file holds its JSON array of {id, type}
     * objects; the LinkedHashMap keeps keys in order of first appearance.
     */
    private void saveBeaconObjects() {
        if (beaconData != null) {
            for (String key : beaconData.keySet()) {
                WriteMessage(beaconData.get(key).toString(), key);
            }
        }
    }

    /**
     * Collects the image and audio URLs of an API object
     * @param jObj
     */
    public void downloadImageList(JSONObject jObj) {
        if (jObj.has("images") && !jObj.isNull("images")) {
            try {
                JSONArray imgs = jObj.getJSONArray("images");

                for (int i = 0; i < imgs.length(); i++) {
                    ObjectImageItem item = new ObjectImageItem(imgs.getJSONObject(i));
                    images.add(item.thumb);
                    images.add(item.medium);
                    images.add(item.large);
                }
            } catch (Exception e) {
                // A malformed image or audio array stops that list's loop early but does not stop
                // the content download.
                e.printStackTrace();
            }
        }

        if (jObj.has("audios") && !jObj.isNull("audios")) {
            try {
                JSONArray arr = jObj.getJSONArray("audios");

                for (int i = 0; i < arr.length(); i++) {
                    audioList.add(arr.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs first on the main thread via phase2, then on each finished download thread, so the
     * queue is drained one file at a time.
     */
    public void downLoadImages() {
        if (images.size() != 0) {
            final String url = images.remove(0);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The size is read when the runnable runs; with a max of 10 and 9 URLs left,
                    // progress shows 1.
                    progressBar.setProgress(progressBar.getMax() - images.size());
                }
            });

            download(url, generateNameFromUrl(url), getActivity(), true);
        } else {
            // With no images left, the bar is reset for the audio queue before the first audio
            // download starts.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    statusText.setText(getString(R.string.down8));
                    progressBar.setMax(audioList.size());
                    progressBar.setProgress(0);
                }
            });

            downLoadAudios();
        }
    }

    /**
     * Mirrors downLoadImages for the audio queue; an empty queue ends the whole process through
     * goToHome.
     */
    public void downLoadAudios() {
        if (audioList.size() != 0) {
            final String url = audioList.remove(0);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progressBar.getMax() - audioList.size());
                }
            });

            download(url, generateNameFromUrl(url), getActivity(), false);
        } else {
            goToHome();
        }
    }

    /**
     * A name-based UUID from the URL's bytes, so the same URL always maps to the same file name
     * and a repeated URL overwrites its earlier file.
     */
    private String generateNameFromUrl(String url) {
        return UUID.nameUUIDFromBytes(url.getBytes()).toString();
    }

    private void deleteFiles(String path) {
        File file = new File(path);

        if (file.exists()) {
            // The wildcard needs a shell to expand, which is why the command goes through "sh -c";
            // without -r only plain files directly in the directory are removed.
            String deleteCmd = "rm " + path + "/*";
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(new String[] {"sh", "-c", deleteCmd});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteDir(String path) {
        File file = new File(path);

        if (file.exists()) {
            // The single-string exec splits on whitespace and runs rm directly, so the path goes
            // in as one argument only if it contains no spaces.
            String deleteCmd = "rm -rf " + path;
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the thread of the download in progress; cleared when its run method ends.
     */
    private Thread downloadThread;

    /**
     * Each call starts a new thread that saves one URL into the media directory and then starts
     * the next file of the same queue, chosen by isPic.
     */
    private void download(final String url, final String fileName, final Context context, final boolean isPic) {
        downloadThread = new Thread() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

                try {
                    URL u = new URL(url);
                    HttpURLConnection c = (HttpURLConnection) u.openConnection();
                    // Waits at most 5 seconds to connect and 10 seconds between reads.
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(10000);

                    InputStream is = c.getInputStream();

                    FileOutputStream fos = new FileOutputStream(new File(FileManager.create().getDirectory(context) + "/" + fileName));

                    byte[] buffer = new byte[1024];

                    int bufferLength = 0; //used to store a temporary size of the buffer

                    //now, read through the input buffer and write the contents to the file
                    while ((bufferLength = is.read(buffer)) != -1)
                    {
                        //add the data in the buffer to the file in the file output stream
                        fos.write(buffer, 0, bufferLength);
                    }
                    fos.close();
                    is.close();

                    // The file's length, not the bytes counted in the loop, is what gets added to
                    // the total.
                    File file = FileManager.create().getFile(context, fileName);

                    if (file != null) {
                        addDataByte(file.length());
                    }

                    if (isPic) {
                        downLoadImages();
                    } else {
                        downLoadAudios();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (isPic) {
                        downLoadImages();
                    } else {
                        downLoadAudios();
                    }
                }

                downloadThread = null;
            }
        };
        downloadThread.start();
    }

    /**
     * Also called from download threads; only the view update and preference write are posted to
     * the handler.
     */
    private void addDataByte(long bytes){
        bytesTotal += bytes;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Dividing by 1048576 (1024 × 1024) converts to megabytes, e.g. 5242880 bytes give
                // 5 before rounding to two places.
                String mb = GeneralUtils.round((float)bytesTotal /1048576,2) + " MB";
                dataText.setText(mb);

                // The last formatted size is kept in preferences under "bytes_downloaded".
                Prefs.getInstance(AppApplication.app).setString("bytes_downloaded", mb);
            }
        });
    }

    /**
     * Shows objects fetched against the total; with 20 objects and 5 done the bar is a quarter
     * full.
     */
    private void updateStatusPhaseOne() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(totalObjectCount);
        progressBar.setProgress(downloadedObjectCount);
    }

    private void startHome() {
        // Home is opened as an action with FLAG_ACTIVITY_NEW_TASK and the current activity is
        // finished; the splash route finishes it as well.
        if (!startSplash) {
            NavigationUtils.create()
                    .setActivity(getActivity())
                    .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setAction(AppGlobals.HOME_ACTION)
                    .setFinish()
                    .navigate();
        } else {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Only the full path through the audio queue sets "offline_success"; startHome reached from
     * requestContents does not.
     */
    public void goToHome() {
        Prefs.getInstance(AppApplication.app).setBoolean("offline_success", true);
        startHome();
    }

    public void WriteMessage(String jsonText, String name) {
        // Bytes are counted before the write, so a failed write still adds to the total.
        addDataByte(jsonText.getBytes().length);

        File folder = getActivity().getDir(JSON_DIR, Context.MODE_PRIVATE);

        try {
            File gpxfile = new File(folder, name);
            String basePath = folder.getCanonicalPath() + File.separator;
            // Canonical paths resolve ".." and links, so a name such as "../x" that would land
            // outside the JSON folder is rejected and only logged.
            if (!gpxfile.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid file name: " + name);
            }
            FileWriter writer = new FileWriter(gpxfile);
            writer.write(jsonText);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
