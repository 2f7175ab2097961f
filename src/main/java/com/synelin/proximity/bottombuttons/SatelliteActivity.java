/*
 * Shows one content item chosen by the "contentId" and "contentType" intent extras, and lets the
 * user save or remove it as a favorite, open an indoor map at its position, or open the favourites
 * screen. onCreate reads the extras, sets up the toolbar and calls loadData, whose request
 * callback builds baseItem and fills the views. The findUs and save branches of onViewClicked read
 * baseItem, so they rely on that callback having succeeded first. The save button's text doubles
 * as favorite state, and activity results are forwarded to a Facebook CallbackManager.
 */
package com.synelin.proximity.bottombuttons;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.NavigationUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;

public class SatelliteActivity extends AppToolbarActivity {
    private BaseImageView image;
    private BaseTextView description;
    private LinearLayout properties = null;

    private LinearLayout toolbarView = null;
    private Toolbar toolBar = null;
    private BaseImageView toolBarBackground = null;
    /**
     * Stays null until loadData succeeds; the findUs and save click branches dereference it.
     */
    private BaseItem baseItem;

    public CallbackManager callbackManager;

    private Button myColloq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both ids are assigned before super.onCreate so they are already set when the base
        // onCreate runs.
        layoutId = R.layout.activity_satellite;
        menuId = R.menu.menu_main;
        super.onCreate(savedInstanceState);


        callbackManager = CallbackManager.Factory.create();
        // These two extras are the request keys that loadData sends.
        contentId = getIntent().getStringExtra("contentId");
        contentType = getIntent().getStringExtra("contentType");

        // Must run before the next line: toolBar and toolBarBackground are passed by value, so
        // they would still be null if looked up afterwards.
        findToolbarViewsFromAlias(toolbarView);
        createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);



        loadData();

        // Save is shown at once, but its text and icon only reflect the stored favorite state
        // after loadData succeeds.
        showButtons(new BaseTextView[]{save});
        save.setOnClickListener(this);

        addClick("myColloq");
        // The listener is attached here, but findUs only becomes visible in loadData when the item
        // has a map_level.
        findUs.setOnClickListener(this);



    }



    @Override
    protected void onViewClicked(View v) {

        switch (v.getId()) {


            case R.id.myColloq:


                // Opens the favourites screen through an implicit action rather than a named
                // class.
                NavigationUtils.create()
                        .setContext(v.getContext())
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction("com.synelin.ikv.FAVOURITE")
                        .navigate();

                break;

            case R.id.findUs:


                // Starting an activity from the application context rather than an activity
                // requires FLAG_ACTIVITY_NEW_TASK on Android.
                NavigationUtils.
                        create().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setContext(AppApplication.app)
                        .setAction(AppGlobals.INDOOR_MAP_ACTION)
                        .addData("poi_id", baseItem.id)
                        .addData("map_level", baseItem.map_level)
                        .navigate();
                break;

            case R.id.save:
                // The label is the state: if it reads Remove, the item is stored, so it is deleted
                // and the button flips to Save with the unsaved icon; otherwise it is added and
                // flips to Remove.
                if (save.getText().equals(getString(R.string.Remove))) {

                    // The id is turned into a string the same way as in the isFavorite check in
                    // loadData, so both look up the same key.
                    FavoritesDbHandler.deleteFavorite(AppApplication.app, baseItem.id + "", baseItem.type);
                    save.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.ic_unsaved_bottom,0,0);
                    save.setText(R.string.Save);
                } else {
                    FavoritesDbHandler.addFavorite(AppApplication.app, baseItem);
                    save.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.ic_saved_bottom,0,0);
                    save.setText(R.string.Remove);

                }
                break;



        }
    }

    /**
     * Looks up the toolbar's child views inside the given layout and stores them in fields for the
     * toolbar setup to use.
     */
    private void findToolbarViewsFromAlias(LinearLayout toolBarLayoutBackground) {
        toolBar = (Toolbar) toolBarLayoutBackground.findViewById(R.id.toolBar);

        toolBarBackground = (BaseImageView) toolBarLayoutBackground.findViewById(R.id.toolBarBackground);
        this.toolBarLayoutBackground = toolBarLayoutBackground;
        toolBarTitle = (BaseTextView) toolBarLayoutBackground.findViewById(R.id.toolBarTitle);
        toolBarLine = (TextView) toolBarLayoutBackground.findViewById(R.id.toolBarLine);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only after the base class has handled them.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void loadData() {
        // Both callback paths call hideLoading, so the indicator never stays up after a reply.
        showLoading();
        RequestManager.getContent(contentId, contentType,getString(R.string.lang), this)
                .run(AppApplication.app, new RequestCallback() {
                    @Override
                    public void onSuccess(
                            RequestSuccessResult result) {

                        baseItem = new BaseItem(contentType
                                , result.getJsonObjectData());
                        // Find Us is only offered when the item has a map level to pass to the map
                        // screen.
                        if(baseItem.map_level!=null)
                            showButtons(new BaseTextView[]{findUs});
                        // Sets the save label from the database so the toggle in onViewClicked
                        // starts from the real state.
                        if (FavoritesDbHandler.isFavorite(AppApplication.app, baseItem.id + "", baseItem.type)) {
                            save.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.ic_saved_bottom,0,0);
                            save.setText(R.string.Remove);
                        }else{
                            save.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.ic_unsaved_bottom,0,0);
                            save.setText(R.string.Save);

                        }
                        // Only the first image's medium size is shown; a null or empty list leaves
                        // the image unset.
                        if(baseItem.images != null && baseItem.images.size() > 0) {
                            image.downloadImage(baseItem.images.get(0).medium);
                        }
                        // Lets a long description scroll inside its TextView.
                        description.setMovementMethod(new ScrollingMovementMethod());
                        description.setText(baseItem.description);
                        if(baseItem.properties!=null&&baseItem.properties.size()>0) {
                            setProperties(baseItem, properties);
                        }
                        hideLoading();
                    }

                    @Override
                    public void onFail(RequestFailResult result) {
                        // On failure baseItem stays null and no views are filled.
                        hideLoading();
                    }
                });
    }

    @Override
    public void navigationClick() {
        finish();
    }



    /**
     * Sets each given view VISIBLE; an empty array changes nothing.
     */
    private void showButtons(BaseTextView[] textViews) {
        for (BaseTextView bt : textViews)
            bt.setVisibility(View.VISIBLE);
    }
}
