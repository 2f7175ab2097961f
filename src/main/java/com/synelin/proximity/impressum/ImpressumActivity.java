/*
 * Shows one content page in a toolbar screen: the content id and type come from the launching
 * intent, a request fetches that content in the app's language, and the result fills an image and
 * a description. A loading indicator is shown before the request and hidden on both success and
 * failure. The Facebook CallbackManager is handed every activity result so the SDK can finish its
 * own flows.
 */
package com.synelin.proximity.impressum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.facebook.CallbackManager;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;

public class ImpressumActivity extends AppToolbarActivity {


    public CallbackManager callbackManager;

    //View
    private BaseImageView image;
    private BaseTextView description;
    private Toolbar toolBar = null;
    private BaseImageView toolBarBackground = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so the base activity already has the layout and menu ids
        // when its onCreate runs.
        layoutId = R.layout.activity_impressum;
        menuId = R.menu.menu_main;

        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();

        contentId = getIntent().getStringExtra("contentId");
        contentType = getIntent().getStringExtra("contentType");

        createToolbarFromConfig(
                R.drawable.ic_back,
                toolBar,
                toolBarBackground
        );

        setToolBarTitle(getString(R.string.Impressum),false);

        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to the default handling first, then to the Facebook callback manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void navigationClick(){
        finish();
    }

    /*
     * Requests
     * */

    public void loadData() {

        showLoading();

        RequestManager.getContent(contentId, contentType, getString(R.string.lang), ImpressumActivity.this).run(AppApplication.app, new RequestCallback() {
            @Override
            public void onSuccess(RequestSuccessResult result) {
                // The content type from the intent tells BaseItem how to read the returned JSON
                // object.
                BaseItem baseItem = new BaseItem(contentType, result.getJsonObjectData());

                // Only the first image's medium version is loaded; with no images the image view
                // is left as it is.
                if (baseItem.images != null && baseItem.images.size() > 0) {
                    ImpressumActivity.this.image.downloadImage(baseItem.images.get(0).medium);
                }

                description.setText(baseItem.description);
                hideLoading();
            }

            @Override
            public void onFail(RequestFailResult result) {
                // On failure only the indicator is hidden, so the page stays without content.
                hideLoading();
            }
        });
    }
}
