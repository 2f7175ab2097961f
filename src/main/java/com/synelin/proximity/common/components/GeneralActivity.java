/*
 * Shows one content fragment picked from the launching intent, under a toolbar configured from app
 * settings. onCreate reads the extras, resolves a provider id for the menu id through AppConfig,
 * picks a back or close icon from a stored flag and then calls setup. setup builds a fragment from
 * the numeric providerId and then from the menu provider, which wins when both succeed, and puts
 * it into the categoryContent container. Activity results are forwarded to callbackManager.
 */
package com.synelin.proximity.common.components;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.facebook.CallbackManager;
import com.torroro.framework.base.BaseFragment;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.util.Prefs;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppConfig;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.common.IContentProvider;
import com.synelin.proximity.common.IContentSetup;
import com.synelin.proximity.common.interfaces.ICustomAppConfig;
import com.synelin.proximity.home.data.HomeBeaconHandler;
import com.synelin.vhsapp.api.VhsCustomContent;

public class GeneralActivity extends AppToolbarActivity {
    private Integer providerId;
    private String selectedMenuId;
    private String selectedSubMenuIndex;
    private BaseImageView toolBarBackground=null;
    private Toolbar toolBar = null;
    private String menuProviderId;
    private String contentTitle;

    public CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the inherited onCreate already sees this layout and
        // menu.
        layoutId = R.layout.activity_item;
        menuId = R.menu.menu_main;
        super.onCreate(savedInstanceState);

        // init home beacon display handler
        View homeBeaconLayout = findViewById(R.id.beaconLayout);
        // Layouts without a beaconLayout view get no HomeBeaconHandler.
        if(homeBeaconLayout!=null)
            homeBeaconHandler = new HomeBeaconHandler(this, homeBeaconLayout);

        callbackManager = CallbackManager.Factory.create();

        selectedMenuId = getIntent().getStringExtra("menuId");
        selectedSubMenuIndex = getIntent().getStringExtra("subMenuIndex");
        // Defaults to -1 when the extra is absent; setup only uses values above zero, so -1 or 0
        // skip the provider path.
        providerId = getIntent().getIntExtra("providerId", -1);
        contentTitle = getIntent().getStringExtra("contentTitle");
        if (contentTitle!=null){
            setToolBarTitle(contentTitle,true);
        }

        try{
            ICustomAppConfig customAppConfig = new AppConfig();
            // Only looked up when a menuId extra exists; if the lookup throws, menuProviderId
            // stays null and setup relies on providerId alone.
            if(selectedMenuId != null && customAppConfig instanceof ICustomAppConfig)
                menuProviderId = customAppConfig.getProviderIdForMenuId(selectedMenuId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int imgId=R.drawable.ic_back;
        // The stored comeFromMap flag swaps the back icon for a close icon.
        boolean fromMap=Prefs.getInstance(AppApplication.app).getBoolean("comeFromMap");
        if (fromMap){
            imgId=R.drawable.ic_close;
        }
        createToolbarFromConfig(imgId, toolBar, toolBarBackground);
        // The title is applied again after createToolbarFromConfig, from the same contentTitle
        // extra read as a Serializable.
        setToolBarTitle((String) getIntent().getSerializableExtra("contentTitle"),true);

        // Runs last because it needs providerId and menuProviderId from above.
        setup();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // pass result on to the facebook callback manager
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void navigationClick() {
        finish();
    }

    /**
     * Each path replaces classFragment when it succeeds, so with providerId 5 and a menu provider
     * that both resolve, the menu provider's fragment is shown. A fragment class that implements
     * IContentSetup receives its provider before being attached. If both paths fail or are
     * skipped, nothing is placed.
     */
    void setup() {
        BaseFragment classFragment = null;
        if(providerId > 0) {
            try {
                IContentProvider contentProvider = VhsCustomContent.getContentProvider(providerId);
                classFragment = ((BaseFragment) contentProvider.getFragmentClass().newInstance());
                if (classFragment instanceof IContentSetup)
                    ((IContentSetup) classFragment).setContentProvider(contentProvider);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(menuProviderId != null) {
            try {
                Integer subMenuIndex = null;
                // A subMenuIndex that is not a number throws here and is caught below, leaving the
                // menu path without a fragment.
                if(selectedSubMenuIndex!=null)
                    subMenuIndex = Integer.valueOf(selectedSubMenuIndex);
                IContentProvider contentProvider = VhsCustomContent.getProvider(menuProviderId, subMenuIndex);
                classFragment = ((BaseFragment) contentProvider.getFragmentClass().newInstance());
                if (classFragment instanceof IContentSetup)
                    ((IContentSetup) classFragment).setContentProvider(contentProvider);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (classFragment != null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Clears every back stack entry before replacing, so back navigation cannot return
                // to earlier fragments.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Tagged with the fragment class's simple name.
                fragmentTransaction.replace(R.id.categoryContent, classFragment, classFragment.getClass().getSimpleName());
                fragmentTransaction.commit();
            } catch (Exception exception) {
                Log.e("AppToolbarActivity", "Failed to execute fragment transaction.", exception);
            }
        }
    }
}
