/*
 * Fetches one kind of navigation data, either a map or map info, and shows its progress in a
 * status text and spinner. The fragment is created with newInstance, reads the data type in
 * onCreate and starts the Retrofit request from onResume. The parsed body is kept in data and also
 * written as JSON to the cache directory. For map info, the level map files are then fetched with
 * Downloader when CheckRefreshManager says an update is needed, and the filenames are recorded in
 * Prefs so the next update can delete them. Every outcome ends in onDownloadStatus, which passes
 * data or the error to the listener.
 */
package com.synelin.navi.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torroro.framework.util.Prefs;
import com.synelin.ikv.R;
import com.synelin.navi.model.LevelModel;
import com.synelin.navi.model.MapInfoModel;
import com.synelin.navi.model.MapModel;
import com.synelin.navi.network.Api;
import com.synelin.navi.network.Downloader;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.manager.CheckRefreshManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadFragment extends Fragment {

    /**
     * Callbacks for the attached activity or a listener set with setListener; onDownloadCompleted
     * receives the parsed response body, a MapModel or a MapInfoModel depending on the data type.
     */
    public interface IDownloadFragmentListener {
        void onDownloadCompleted(Object map);
        void onDownloadFailed(Throwable t);
    }

    /**
     * Values for the dataType argument; download() switches on them, and any other value makes it
     * start nothing and never call the listener.
     */
    public static final int DATA_TYPE_MAPINFO = 1;
    public static final int DATA_TYPE_MAP = 2;

    private static final String ARG_DATA_TYPE = "dataType";

    /**
     * Set from the activity in onAttach or through setListener, and cleared in onDetach, so
     * results that arrive after detach are dropped.
     */
    private IDownloadFragmentListener mListener;

    private ProgressBar mProgress;
    private TextView mText;

    private int mDataType;

    /**
     * Body of the last response, a MapModel or MapInfoModel, handed to onDownloadCompleted; it is
     * assigned even when the response was not successful.
     */
    private Object data;

    /**
     * Keeps onResume from starting a second request while one is pending; each Retrofit callback
     * resets it as soon as a response or failure arrives.
     */
    private boolean isDownloading = false;

    public DownloadFragment() {

    }

    /**
     * The data type travels in the arguments Bundle, where onCreate reads it back.
     */
    public static DownloadFragment newInstance(int dataType) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA_TYPE, dataType);
        fragment.setArguments(args);
        return fragment;
    }

    //////////////////////////////////////////////
    //                LIFECYCLE
    //////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mDataType stays 0, which matches neither data type, so no download
        // starts.
        if (getArguments() != null) {
            mDataType = getArguments().getInt(ARG_DATA_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views must be looked up before progress and status run, since both dereference them
        // directly.
        View v = inflater.inflate(R.layout.fragment_download_extra, container, false);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        mText = (TextView) v.findViewById(R.id.downloadText);

        // configure defaults
        progress(true);
        status("Initializing...");

        return v;
    }

    /**
     * Callbacks may run off the main thread, so the view changes are posted to the UI thread; with
     * no activity attached the update is skipped.
     */
    void updateUI(final String statusMsg, final boolean progress) {
        if (getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    status(statusMsg);
                    progress(progress);
                }
            });
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host activity implements the interface; otherwise one
        // must be given through setListener.
        if (context instanceof IDownloadFragmentListener) {
            mListener = (IDownloadFragmentListener) context;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The download starts on every resume, relying on the isDownloading guard to skip a
        // request that is still pending.
        download();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    //////////////////////////////////////////////
    //                  UI
    //////////////////////////////////////////////

    void status(String msg) {
        // Touches the view directly, so it needs onCreateView to have run and must be called on
        // the UI thread; other threads go through updateUI.
        mText.setText(msg);
    }

    void progress(boolean visible) {
        if (visible) {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the spinner's space in the layout, so the text does not shift.
            mProgress.setVisibility(View.INVISIBLE);
        }
    }


    //////////////////////////////////////////////
    //               API HYGIENE
    //////////////////////////////////////////////

    private void download() {

        if (isDownloading)
            return;

        // Only the two known types set the flag and start a request.
        switch (mDataType) {

            case DATA_TYPE_MAPINFO:
                isDownloading = true;
                status("Downloading MapInfo...");
                downloadMapInfo();
                break;
            case DATA_TYPE_MAP:
                isDownloading = true;
                status("Downloading Map...");
                downloadMap();
                break;
        }
    }

    private void downloadMap() {
        new Api(getContext()).requestMap(new Callback<MapModel>() {
            @Override
            public void onResponse(Call<MapModel> call, Response<MapModel> response) {
                updateUI("Downloading additional mapData...", true);

                // The flag is cleared before the success check, so a failed or successful response
                // both allow a later resume to request again.
                data = response.body();
                isDownloading = false;
                // A non-2xx status is reported as an IOException carrying the code, for example
                // "HTTP 404".
                if (!response.isSuccessful()) {
                    updateUI("Failed to download Map!", false);
                    onDownloadStatus(new IOException("HTTP " + response.code()));
                    return;
                }
                // With the fragment detached there is no cache directory to write to, so the
                // listener is not told anything.
                if (getActivity() == null)
                    return;

                MapModel mapModel = (MapModel) data;
                // The model is written as JSON to mapmodel.json in the cache directory; a write
                // failure is only logged and the download is still reported as a success.
                try {
                    //save the feed locally
                    File file = new File(getActivity().getCacheDir(), "mapmodel.json");
                    file.createNewFile();

                    //save the feed
                    Writer writer = new FileWriter(file);
                    Gson gson = new GsonBuilder().create();
                    try {
                        gson.toJson(mapModel, writer);
                    } finally {
                        writer.close();
                    }
                } catch (IOException e) {
                    Log.d("lol", "GsonEX3: " + e.getMessage());

                    e.printStackTrace();
                }

                // Success: the listener receives the MapModel held in data.
                onDownloadStatus(null);
            }

            @Override
            public void onFailure(Call<MapModel> call, Throwable t) {
                updateUI("Failed to download Map!", false);

                // Network or parse failures reach the listener as the Throwable from Retrofit.
                isDownloading = false;
                onDownloadStatus(t);
            }
        });
    }

    private void downloadMapInfo() {
        new Api(getContext()).requestMapInfo(new Callback<MapInfoModel>() {
            @Override
            public void onResponse(Call<MapInfoModel> call, Response<MapInfoModel> response) {

                updateUI("Downloading additional data...", true);


                data = response.body();
                isDownloading = false;
                // Same HTTP failure path as for the map, reported as an IOException with the
                // status code.
                if (!response.isSuccessful()) {
                    updateUI("Failed to download MapInfo!", false);
                    onDownloadStatus(new IOException("HTTP " + response.code()));
                    return;
                }


                if (getActivity() == null)
                    return;
                // Saved as mapinfomodel.json in the cache directory; as with the map, a write
                // failure is only logged and the flow continues.
                final MapInfoModel mapinfoModel = (MapInfoModel) data;
                try {
                    //save the feed locally
                    File file = new File(getActivity().getCacheDir(), "mapinfomodel.json");
                    file.createNewFile();

                    //save the feed
                    Writer writer = new FileWriter(file);
                    Gson gson = new GsonBuilder().create();
                    try {
                        gson.toJson(mapinfoModel, writer);
                    } finally {
                        writer.close();
                    }
                } catch (IOException e) {
                    Log.d("lol", "GsonEX1: " + e.getMessage());
                    e.printStackTrace();
                }

                // Completion is not reported here; downloadMapInfoFiles reports it once the level
                // files are handled.
                downloadMapInfoFiles(((MapInfoModel) data));

            }

            @Override
            public void onFailure(Call<MapInfoModel> call, Throwable t) {
                updateUI("Failed to download MapInfo!", false);
                isDownloading = false;

                onDownloadStatus(t);
            }
        });
    }

    /**
     * Deletes the cached files named in the "files" and "bitmaps" preferences, then empties both
     * lists; with no activity nothing is deleted and the lists are kept.
     */
    private void deletePreviousFiles() {

        if (getActivity() != null) {

            final String fileList = Prefs.getInstance(AppApplication.app).getString("files", "");
            final String bmpList = Prefs.getInstance(AppApplication.app).getString("bitmaps", "");
            // Entries are joined with ";;", so "a.png;;b.png" splits into two names, while an
            // empty preference splits into a single empty string.
            final String[] f_parms = fileList.split(";;");
            final String[] b_parms = bmpList.split(";;");

            //removing all previous files
            for (String s : f_parms) {
                // Skips the empty entry produced by an empty list, which would otherwise name the
                // cache directory itself.
                if (!s.equals("")) {
                    if (new File(getActivity().getCacheDir(), s).exists()) {
                        Log.d("lol", "f: " + s + "   " + new File(getActivity().getCacheDir(), s).delete());
                    }
                }
            }
            for (String s : b_parms) {
                if (!s.equals("")) {
                    if (new File(getActivity().getCacheDir(), s).exists()) {
                        Log.d("lol", "b: " + s + "   " + new File(getActivity().getCacheDir(), s).delete());
                    }
                }
            }

            //clear current lists
            Prefs.getInstance(AppApplication.app).setString("files", "");
            Prefs.getInstance(AppApplication.app).setString("bitmaps", "");
        }

    }

    /**
     * Runs after the map info is saved and finishes the whole download, so every branch here ends
     * with one onDownloadStatus call.
     */
    private void downloadMapInfoFiles(MapInfoModel mapInfoModel) {

        // When no update is needed the previously downloaded files are kept, and completion is
        // reported straight away.
        if (CheckRefreshManager.getInstance().isMapUpdateNecessary()) {

            Log.d("lol", "MAP UPDATE NECESSARY");

            //1. Remove old saved files

            deletePreviousFiles();

            //2. Download new files

            final List<Downloader.DownloadFile> downloads =
                            new ArrayList<>();

            /////EXTRACT MAPINFO PARAMS/////
            if (mapInfoModel != null) {
                // Each level of each area that has a non-empty map value becomes one DownloadFile
                // built from that value and the level's map hash.
                if (mapInfoModel.areas != null && mapInfoModel.areas.size() > 0) {
                    for (int i=0; i<mapInfoModel.areas.size(); i++) {
                        for (LevelModel level : mapInfoModel.areas.get(i).levels) {
                            if (level.map != null && level.map.length() > 0) {
                                Downloader.DownloadFile df = Downloader.DownloadFile.create(
                                        level.map,
                                        level.getMapHash());
                                downloads.add(df);
                                // The filename is appended to the ";;"-joined list that
                                // deletePreviousFiles reads on the next update; for example, ""
                                // becomes "a.png", and then "a.png;;b.png".
                                final String files = Prefs.getInstance(AppApplication.app).getString("files", "");
                                //save the filename
                                if (files.equals(""))
                                    Prefs.getInstance(AppApplication.app).setString("files", df.getFileName());
                                else
                                    Prefs.getInstance(AppApplication.app).setString("files", files +
                                                    ";;" + df.getFileName());
                            }
                        }
                    }
                }
            }

            if (downloads.size() > 0) {

                // All collected files go into one Downloader; its success or its first reported
                // exception decides the result sent to the listener.
                final Downloader d = Downloader.create(getContext(), downloads);
                d.start(new Downloader.IDownloadResult() {
                    @Override
                    public void onResponse(Downloader downloader) {
                        updateUI("Download complete.", false);
                        onDownloadStatus(null);
                    }

                    @Override
                    public void onFailure(Downloader downloader, Exception e) {
                        updateUI("Failed to download MapInfo files.", false);
                        onDownloadStatus(e);
                    }
                });
            } else {
                // With no level maps to fetch, the download is complete as soon as the map info is
                // saved.
                updateUI("Download complete.", false);
                onDownloadStatus(null);
            }

        } else {
            //already downloaded all the needed files, return immediately
            updateUI("Download complete.", false);
            onDownloadStatus(null);
        }

    }

    //////////////////////////////////////////////
    //              Interface
    //////////////////////////////////////////////

    public void onDownloadStatus(Throwable t) {
        // A null Throwable means success, in which case the listener gets data; without a listener
        // the result is dropped.
        if (mListener != null) {
            if (t == null) {
                mListener.onDownloadCompleted(data);
            } else {
                mListener.onDownloadFailed(t);
            }
        }

    }

    /**
     * Lets a caller that is not the host activity receive the results; onDetach clears it again.
     */
    public void setListener(IDownloadFragmentListener mListener) {
        this.mListener = mListener;
    }


}
