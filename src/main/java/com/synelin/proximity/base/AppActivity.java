/*
 * Base activity that picks the UI language before the framework's own onCreate runs. It keeps a
 * share-URL receiver registered from onCreate until onDestroy. It also offers null-guarded toggles
 * for the loading, error and reload views, which stay null until a subclass assigns them. On the
 * language: the choice held in AppApplication.lang is applied first, but when the config lists
 * languages it is replaced by the device language if listed, else the config default.
 */
package com.synelin.proximity.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.torroro.framework.base.BaseActivity;
import com.torroro.framework.base.LanguageOverrider;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.config.ConfigLanguage;
import com.synelin.proximity.models.config.ConfigLanguageItem;
import com.synelin.proximity.share.ShareHandler;

public class AppActivity extends BaseActivity {
    /**
     * Left null by default, so the show and hide calls below do nothing until a subclass assigns a
     * view.
     */
    protected View loading;
    protected View error;
    protected BaseTextView tvReload = null;
    private ShareHandler shareHandler = new ShareHandler();

    @Override
    public void onCreate(Bundle bundle) {
        // Set before super.onCreate so the base class already sees it during its own setup.
        searchSuperClass = true;
        // Paired with the unregister call in onDestroy.
        shareHandler.registerShareUrlReceiver(this);
        LanguageOverrider.setLanguage(this, AppApplication.lang); // initLanguage's pick (the stored choice, else the device's) comes first
        String deviceLanguage;
        // Reading the configuration's locale changed at API 24 (N), so the language code comes
        // through one of two helpers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            deviceLanguage = LanguageOverrider.getSystemLocale(getResources().getConfiguration()).getLanguage();
        } else {
            deviceLanguage = LanguageOverrider.getSystemLocaleLegacy(getResources().getConfiguration()).getLanguage();
        }
        // Whenever the config lists languages, the language set above is replaced here, so the
        // stored choice only survives when no config or language list is available.
        if (ConfigManager.getInstance().getConfig (AppApplication.app) != null && ConfigManager.getInstance().getConfig(AppApplication.app).languages != null) {
            ConfigLanguage languages = ConfigManager.getInstance().getConfig(AppApplication.app).languages;

            // Use the device language if the config supports it, otherwise the app default
            String finalDefaultLanguage = null;
            for (ConfigLanguageItem i : languages.items) {
                // Example: device language "de" and items "en", "de" picks "de". Device "fr"
                // matches nothing, so app_default is used.
                if (i.shortName.equals(deviceLanguage)) {
                    finalDefaultLanguage = deviceLanguage;
                    break;
                }
            }

            LanguageOverrider.setLanguage(this, finalDefaultLanguage == null ? languages.app_default:finalDefaultLanguage);
        }
        // Runs only after the language is applied, so the base class's onCreate works under the
        // chosen locale.
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration from onCreate.
        shareHandler.unregisterShareUrlReceiver(this);
    }

    protected void showLoading() {
        if (loading == null)
            return;
        loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loading == null)
            return;
        loading.setVisibility(View.GONE);
    }

    public void showError() {
        if (error == null)
            return;
        error.setVisibility(View.VISIBLE);
    }

    protected void hideError() {
        if (error == null)
            return;
        error.setVisibility(View.GONE);
    }

    public void setReloadBtnVisibility(boolean visible) {
        if (tvReload != null)
            tvReload.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setReloadBtnClickListener(View.OnClickListener listener) {
        if (tvReload != null)
            tvReload.setOnClickListener(listener);
    }


}
