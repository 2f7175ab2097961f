/*
 * Runs the app's launch screen: it first makes sure storage access is granted, then boots either
 * offline or online. Online boot is a chain of callbacks. A check-refresh request may lead to a
 * config download, then an "appLaunch" event is posted, then map data is either downloaded or read
 * back from cached JSON into mData. Each level map is pre-rendered to a cached PNG, and once the
 * splash image is ready the screen waits three seconds and opens the home or download screen.
 * openedSettings carries the permission flow across a trip to system settings, and every failure
 * offers a retry that restarts at bootstrap().
 */
package com.synelin.proximity.splash;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.network.Request;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.LocManager;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.Prefs;
import com.synelin.navi.common.Common;
import com.synelin.navi.engine.NavigationEngine;
import com.synelin.navi.map.MapHelper;
import com.synelin.navi.map.PdfRenderer;
import com.synelin.navi.model.AreaModel;
import com.synelin.navi.model.LevelModel;
import com.synelin.navi.model.MapInfoModel;
import com.synelin.navi.model.MapModel;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppConfig;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppActivity;
import com.synelin.proximity.common.interfaces.ICustomAppConfig;
import com.synelin.proximity.manager.CheckRefreshManager;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.config.CheckRefreshClass;
import com.synelin.proximity.share.Share;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.hockeyapp.android.metrics.MetricsManager;

public class SplashActivity extends AppActivity {
    /**
     * Image view for the splash picture; its ready listener, set in startInOnlineMode or
     * startInOfflineMode, is what triggers navigation after the image loads.
     */
    private BaseImageView splash = null;

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult
     * to tell the location and storage results apart.
     */
    public static final int PERMISSIONS_LOCATION = 0;
    public static final int PERMISSIONS_STORAGE = 1;

    /**
     * Map data for the navigation engine, filled either by the download callback or from cached
     * JSON in onlineModeStep2; it stays null when no app config exists or the download returns
     * something other than MapData.
     */
    private MapData mData = null;

    private Share share;

    /**
     * Set just before system settings are opened from the grant dialog, so the next onResume knows
     * to re-check the permission instead of doing nothing.
     */
    private boolean openedSettings = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // layoutId and the tab global are assigned ahead of super.onCreate, so both are already in
        // place while the base activity's onCreate runs.
        layoutId = R.layout.activity_splash;
        AppGlobals.setTab(this);

        super.onCreate(savedInstanceState);
        if(getIntent().hasExtra("share_object")) {
            Log.d("IZEEE_S", "SplashActivity: share exist in intent at onCreate");
        }
        Log.i("IZEEE", "start splash");
        AppApplication.app.sendPushToken(getString(R.string.lang));
        MetricsManager.register(getApplication());
        int[] s = GeneralUtils.getScreenSize(this);
        // Layout sizes derived from the first value of the screen size and stored for later
        // screens; with 1080 this gives 607 (1080 × 0.5625 = 607.5, truncated), 648 and 432.
        Prefs.getInstance(this).setInt("imageFullHeight", (int)(s[0]*0.5625f));
        Prefs.getInstance(this).setInt("itemHorizontalWidth", (int)(s[0]*0.6f));
        Prefs.getInstance(this).setInt("nearWidth", (int)(s[0]*0.4f));
        MetricsManager.trackEvent("app-start ("+ AppApplication.app.getCurrentLanguage() +")");
        logKeyHash();

        //set config data
        if (AppApplication.app.getAppConfig() != null) {
            // App config is initialised here, before the permission check can start bootstrap, so
            // it is ready for the online path.
            AppApplication.app.getAppConfig().init();
        }
        // Starts the boot sequence; everything after this point runs from permission results or
        // network callbacks.
        checkPermission();

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return from the settings screen re-runs the check; an ordinary resume would
        // otherwise request permission a second time.
        if (openedSettings) {
            openedSettings = false;
            checkPermission();
        }
    }

    /**
     * Below Android M, permissions are granted at install time, so bootstrap runs at once. On M
     * and above, a missing storage permission shows the settings dialog if the system says a
     * rationale is due, and otherwise asks directly; the answer then arrives in
     * onRequestPermissionsResult.
     */
    private void checkPermission() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showGrantDialog();
                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_STORAGE);
                }
            }
            else {
                bootstrap();
            }
        } else {
            bootstrap();
        }

    }

    /**
     * Applies the given language to the resources configuration, then starts a fresh
     * SplashActivity and finishes this one, so the whole boot runs again under the new locale.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent(this, SplashActivity.class);
        startActivity(refresh);
        finish();
    }

    /**
     * Updates a SHA digest with the bytes of each signing certificate of this package. Any
     * exception, such as the package not being found, is printed and startup continues.
     */
    private  void logKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for fine and coarse location on Android M and above when LocManager reports them
     * missing; otherwise it goes straight to bootstrap. The answer is handled under
     * PERMISSIONS_LOCATION.
     */
    private void checkPermissions() {
        if (!LocManager.checkPermission(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_LOCATION);
        } else {
            bootstrap();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == PERMISSIONS_LOCATION) {
            // The loop only stops at the first denial and changes nothing, so bootstrap runs
            // whether or not location was granted.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    break;
                }
            }
            bootstrap();
        }

        // Every storage result must be granted before booting. A cancelled request gives an empty
        // array, which leaves allow true and so also boots; any denial brings back the settings
        // dialog.
        if (requestCode == PERMISSIONS_STORAGE && grantResults != null) {
            boolean allow = true;
            for(int i=0; i < grantResults.length; i++) {
                if(grantResults[i]!= PackageManager.PERMISSION_GRANTED) {
                    allow = false;
                    break;
                }
            }

            if(allow) {
                bootstrap();
            } else {
                showGrantDialog();
            }
        }
    }

    /**
     * Dialog shown when storage access is missing. OK opens this app's system details page so the
     * user can grant it there, and Cancel closes the splash screen.
     */
    private void showGrantDialog() {
        new AlertDialog.Builder(SplashActivity.this)
                .setTitle(R.string.grant_storage_permission)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // The flag is set before leaving, so that onResume on return re-runs
                        // checkPermission.
                        openedSettings = true;
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .create().show();
    }

    /**
     * Offline mode skips the network and only shows the splash. Online mode shows the loading view
     * and runs a check-refresh request; its result decides whether the full config must be fetched
     * before onlineModeStep1.
     */
    private void bootstrap() {
        if (AppApplication.app.isOfflineMode()) {
            startInOfflineMode();
        } else {
            showLoading();
            RequestManager.getCheckRefresh(getString(R.string.lang), this).run(SplashActivity.this, new RequestCallback() {
                       @Override
                       public void onSuccess(RequestSuccessResult result) {
                           CheckRefreshClass c = CheckRefreshManager.getInstance().getCheckRefresh(SplashActivity.this, result.getStringData());
                           // When the config must be refreshed, the new config body is fetched and
                           // handed to onlineModeStep1 with update=true so that it gets stored.
                           if (CheckRefreshManager.getInstance().isConfigUpdateNecessary()) {
                               Log.d("lol", "CONFIG UPDATE NECESSARY: "+c);
                               RequestManager.getConfig(getString(R.string.lang), SplashActivity.this).run(SplashActivity.this, new RequestCallback() {
                                   @Override
                                   public void onSuccess(RequestSuccessResult result) {
                                       onlineModeStep1(result.getStringData(), true);
                                   }

                                   @Override
                                   public void onFail(RequestFailResult result) {
                                       // A failed config download clears stored preferences before
                                       // showing the error; the retry button hides the error and
                                       // restarts from bootstrap.
                                       AppApplication.app.clearPreferences();
                                       AppApplication.app.handleError(SplashActivity.this, null, result.toString(), true, new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               hideError();
                                               bootstrap();
                                           }
                                       });
                                   }
                               });
                           } else {
                               // No config refresh is needed, so update=false and the
                               // check-refresh body passed here is not written to ConfigManager.
                               onlineModeStep1(result.getStringData(), false);
                               Log.d("lol", "nemkell: "+c);
                           }
                       }

                       @Override
                       public void onFail(RequestFailResult result) {
                           // Failure of the check-refresh request itself shows an error whose
                           // retry restarts the whole bootstrap.
                           AppApplication.app.handleError(SplashActivity.this, null, result.toString(), true, new View.OnClickListener() {
                               @Override
                               public void onClick(View view) {
                                   hideError();
                                   bootstrap();
                               }
                           });
                       }
                   }
            );

        }

    }

    /**
     * Stores a freshly fetched config when update is true, then posts an "appLaunch" event before
     * moving on to onlineModeStep2. Whether or not the event request is built, the flow reaches
     * step 2.
     */
    private void onlineModeStep1(String config, boolean update) {
        if (update) {
            ConfigManager.getInstance().setConfig(this, config);
        }
        Map<String, String> params = new LinkedHashMap<>();
        // The "first" flag is "1" until startInOnlineMode writes first_start=false, so only the
        // launch before the first completed online start reports "1".
        params.put("first", Prefs.getInstance(AppApplication.app).getBoolean("first_start", true)? "1" : "0");
        Request request = RequestManager.PostEvent("appLaunch", this, params, false);
        // A null request means no event is sent, and the flow moves to step 2 at once.
        if(request != null) {
            request.run(AppApplication.app, new RequestCallback() {
                @Override
                public void onSuccess(RequestSuccessResult result) {
                    onlineModeStep2();
                }

                @Override
                public void onFail(RequestFailResult result) {
                    // On a failed event post the error with a retry is shown, and step 2 is still
                    // called straight after it.
                    AppApplication.app.handleError(SplashActivity.this, null, result.toString(), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideError();
                            bootstrap();
                        }
                    });
                    onlineModeStep2();
                }
            });
        } else onlineModeStep2();
    }

    /**
     * Without an app config there is no map data, so the splash is shown with mData unset. With
     * one, the shared Common instance is set up first, then map data is either downloaded or
     * rebuilt from the two cached JSON files.
     */
    private void onlineModeStep2() {

        if (AppApplication.app.getAppConfig() != null) {
            AppApplication.app.getAppConfig();
            // Common is given the application context, institute id 0 and the current language
            // before any map data is loaded.
            Common.getInstance().
                    setContext(AppApplication.app.getApplicationContext()).
                    setInstituteId(Integer.valueOf("0")).
                    setLang(AppApplication.app.getCurrentLanguage());
            // When check-refresh reports new data, the download fills mData; otherwise the cached
            // copies are used.
            if (CheckRefreshManager.getInstance().isDataUpdateNecessary()) {
                new AppConfig.Download(this).start(new ICustomAppConfig.IDataLoad() {
                    @Override
                    public void onLoaded(Object data) {
                        // A loaded object of any other type leaves mData as it was, and the online
                        // start still goes ahead.
                        if (data instanceof MapData) {
                            mData = (MapData) data;
                        }
                        hideLoading();
                        startInOnlineMode();
                    }

                    @Override
                    public void onLoadFailed(Throwable error) {
                        // A failed data download shows an error whose retry goes back to bootstrap
                        // rather than retrying only the download.
                        AppApplication.app.handleError(SplashActivity.this, error, null, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideError();
                                bootstrap();
                            }
                        });
                    }
                });
            } else {
                // Each cached file is optional: a missing file or a read error leaves that field
                // of data null, and the start still goes on with the partial data.
                MapData data = new MapData();

                File classFile = new File(getCacheDir(), "mapinfomodel.json");
                if (classFile.exists()) {
                    String json = writeToFile(classFile);
                    if (json != null) {
                        data.mapInfo = new Gson().fromJson(json, MapInfoModel.class);
                    } else Log.d("lol", "JSON PARSE NULL 1");
                }

                File classFile2 = new File(getCacheDir(), "mapmodel.json");
                if (classFile2.exists()) {
                    String json = writeToFile(classFile2);
                    if (json != null) {
                        data.map = new Gson().fromJson(json, MapModel.class);
                    } else Log.d("lol", "JSON PARSE NULL 2");
                }

                mData = data;
                hideLoading();
                startInOnlineMode();

            }

        } else {
            hideLoading();
            startInOnlineMode();
        }
    }

    // Reads the whole file into one string, dropping line breaks; null on read error.
    private String writeToFile(File fl) {
        try {
            FileInputStream fis = new FileInputStream(fl);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            try {
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } finally {
                bufferedReader.close();
            }
        } catch (IOException ex) {
            Log.d("lol", "GsonEX2: "+ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the bitmap as PNG into the cache directory and appends its name to the "bitmaps"
     * preference, joined by ";;" (saving a.png then b.png stores "a.png;;b.png"). PNG is lossless,
     * so compress ignores the quality value 60. Any exception is logged and swallowed.
     */
    private void saveBitmap(Bitmap bmp, String name) {
        try {
            File f = new File(getCacheDir(), name);
            // createNewFile only returns false when the file already exists, and the
            // FileOutputStream below overwrites it either way.
            f.createNewFile();

            Log.d("lol", "path: "+f.getAbsolutePath());

            String savedItems = Prefs.getInstance(AppApplication.app).getString("bitmaps", "");
            if (savedItems.equals("")) Prefs.getInstance(AppApplication.app).setString("bitmaps", name);
            else Prefs.getInstance(AppApplication.app).setString("bitmaps", savedItems + ";;" + name);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 60, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.d("lol", "saveBitmapEx: "+e.getMessage());
        }
    }


    private void startInOnlineMode() {
        // Cleared here, so later onlineModeStep1 calls report "first" as "0".
        Prefs.getInstance(AppApplication.app).setBoolean("first_start", false);

        // Read once and captured as final, because the delayed Runnable below needs the same
        // value.
        final boolean isDownloadScreenNeeded = AppApplication.app.getConfig().usingOfflineMode;

        if (mData != null) {

            // The navigation engine receives the context first, then the map model and map info,
            // even when either of them is null.
            NavigationEngine.getInstance().setContext(AppApplication.app.getApplicationContext());

            NavigationEngine.getInstance().setMapData(mData.map);
            NavigationEngine.getInstance().setMapInfo(mData.mapInfo);

            List<Object> maps = new ArrayList<>();
            List<String> names = new ArrayList<>();

            // maps and names are filled in step, so index i of each refers to the same level;
            // levels without a map are skipped in both.
            if (mData.mapInfo != null) {
                for (AreaModel area : mData.mapInfo.areas) {
                    for (LevelModel level : area.levels) {
                        if (level.map != null) {
                            maps.add(level.map);
                            names.add(level.getMapHash());
                        }
                    }
                }
            }

            // Render each cached map file to a PNG once
            if (maps.size() > 0 && names.size() > 0 && maps.size() == names.size()) {
                // For a level hash "abc", the cache file "abc" is rendered at
                // MapHelper.desiredWidth and saved as "abc.png". If "abc.png" already exists, the
                // level is skipped, so later starts render only new levels.
                for (int i = 0; i < names.size(); i++) {

                    String filename = names.get(i) + ".png";

                    File bmpExists = new File(getCacheDir(), filename);
                    if (!bmpExists.exists()) {
                        File f = new File(getCacheDir(), names.get(i));

                        PdfRenderer renderer = PdfRenderer.create(this);
                        Bitmap bmp = renderer.render(f, MapHelper.desiredWidth);
                        saveBitmap(bmp, filename);
                    }
                }
            }
        }



        // Once the splash image reports ready, navigation waits 3000 ms so the image stays on
        // screen; the choice between download and home uses the captured flag.
        splash.setReadyListener(new BaseImageView.ReadyListener() {
            @Override
            public void onReady() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isDownloadScreenNeeded){
                            startDownload();
                        } else {
                            startHome();
                        }
                    }
                }, 3000);
            }
        });
        // With no splash image in the config there is nothing to wait for, so navigation happens
        // immediately.
        if (ConfigManager.getInstance().getConfig(AppApplication.app).splash != null) {
            splash.downloadImage(ConfigManager.getInstance().getConfig(AppApplication.app).splash.getLanguageString(AppApplication.app));
        } else {
            if(isDownloadScreenNeeded){
                startDownload();
            } else {
                startHome();
            }
        }
    }


    /**
     * Same splash handling as the online start, but it always leads to home, and no map data or
     * preferences are touched.
     */
    private void startInOfflineMode() {

        splash.setReadyListener(new BaseImageView.ReadyListener() {
            @Override
            public void onReady() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startHome();
                    }
                }, 3000);
            }
        });
        if (ConfigManager.getInstance().getConfig(AppApplication.app).splash != null) {
            splash.downloadImage(ConfigManager.getInstance().getConfig(AppApplication.app).splash.getLanguageString(AppApplication.app));
        } else {
            startHome();
        }
    }

    /**
     * Forwards this intent's extras, including a "share_object" if present, to the home action.
     * finishAffinity then closes this task's activities so that back does not return to the
     * splash.
     */
    private void startHome() {
        if(getIntent().hasExtra("share_object"))
        {
            Log.d("IZEEE_S", "SplashActivity: share exist in intent at startHome");
        }
        AppApplication.app.startGoIndoor();
        NavigationUtils.create().addExtras(getIntent().getExtras()).setActivity(this).setAction(AppGlobals.HOME_ACTION).setFinish().navigate();
        finishAffinity();
    }

    /**
     * Opens the download screen in a new task by its action string; unlike startHome, the intent
     * extras are not forwarded.
     */
    private void startDownload() {
        AppApplication.app.startGoIndoor();
        NavigationUtils.create().setActivity(this).setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction("com.synelin.ikv.DOWNLOAD").setFinish().navigate();
    }

    /**
     * Holder passed between the download or cache loading and startInOnlineMode; either field may
     * be null.
     */
    public static class MapData {
        public MapInfoModel mapInfo;
        public MapModel map;
    }

}
