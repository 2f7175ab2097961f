/*
 * Shows one exhibitor's details. It fetches the item by the id and type passed in the intent, or
 * restores it after recreation, then fills the image, the description, up to two property rows and
 * the bottom buttons. Both loadData and the restore path end in handleResult, which needs baseItem
 * set and hides the loading indicator. The save button's text doubles as its state, switching
 * between adding the item to and removing it from the local favourites store. Saved state keeps
 * only an integer key; the item itself stays in an application-wide map under that key.
 */
package com.synelin.proximity.exhibitors;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.Request;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.NavigationUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.common.components.FlowLayout;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.object.ObjectPropertiesItem;
import com.synelin.proximity.share.Share;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExhibitorsDetailActivity extends AppToolbarActivity {

    private LinearLayout toolbarView= null;
    private Toolbar toolBar = null;
    private BaseImageView toolBarBackground = null;
    private FlowLayout baseItem_tagsHolder = null;
    private BaseTextView propertiesName2, propertiesTitle2;
    /**
     * Gets the results passed on from onActivityResult, so callbacks registered on it with the
     * Facebook SDK are invoked.
     */
    public CallbackManager callbackManager;
    private String sectionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before calling super.onCreate, which runs with whatever layoutId holds at that
        // point.
        this.layoutId = R.layout.activity_exhibitors_detail;
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        // contentId must hold a decimal number, because the share action parses it with
        // Long.valueOf.
        contentId= getIntent().getStringExtra("contentId");
        contentType= getIntent().getStringExtra("contentType");
        sectionId = getIntent().getStringExtra("sectionId");

        propertiesInc222= (LinearLayout) findViewById(R.id.propertiesInc222);
        propertiesName2 = (BaseTextView) findViewById(R.id.propertiesName2);
        propertiesTitle2 = (BaseTextView) findViewById(R.id.propertiesTitle2);

        //============view initialize from alias view===============//
        findToolbarViewsFromAlias(toolbarView);
        createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);
        findUs.setText(R.string.Find_us_here);
        showButtons(new BaseTextView[]{save, share});
        addClick("myColloq","share");
        save.setOnClickListener(this);
        findUs.setOnClickListener(this);
        share.setOnClickListener(this);
        //============|view initialize from alias view|===============//

        if(savedInstanceState == null || !savedInstanceState.containsKey("saveInstanceId")){
            // On a fresh start, or when no item key was saved, fetch the item from the server.
            loadData();
        }else{
           // Looks the item up by the key written in onSaveInstanceState; if the map no longer
           // holds it, baseItem stays null and the screen is left unfilled.
           baseItem = AppApplication.app.exhibitorDetailActivityStates.get(savedInstanceState.getInt("saveInstanceId"));
            if(baseItem != null)
                handleResult();
        }
    }

    /**
     * Finds the toolbar's child views inside the given container and stores them in this class's
     * and the base class's fields, which createToolbarFromConfig then uses.
     */
    private void findToolbarViewsFromAlias(LinearLayout toolBarLayoutBackground) {
        toolBar = (Toolbar) toolBarLayoutBackground.findViewById(R.id.toolBar);
        toolBarBackground = (BaseImageView) toolBarLayoutBackground.findViewById(R.id.toolBarBackground);
        this.toolBarLayoutBackground = toolBarLayoutBackground;
        this.toolBarTitle = (BaseTextView) toolBarLayoutBackground.findViewById(R.id.toolBarTitle);
        toolBarLine = (TextView) toolBarLayoutBackground.findViewById(R.id.toolBarLine);
    }

    /**
     * Only makes views visible; nothing here hides them again, so findUs stays shown once an item
     * with a map_level has been handled.
     */
    private void showButtons(BaseTextView[] textViews){
        for (BaseTextView btn : textViews) {
            btn.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Nothing is saved while the item has not loaded, so recreation falls back to loadData.
        // Each save takes a new key from generateSaveInstanceID and adds an entry to the
        // application map.
        if(baseItem != null){
            int saveInstanceId = AppApplication.app.generateSaveInstanceID();
            savedInstanceState.putInt("saveInstanceId",saveInstanceId);
            AppApplication.app.exhibitorDetailActivityStates.put(saveInstanceId,baseItem);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so Facebook SDK callbacks still get the result.
        callbackManager.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()){
            case R.id.myColloq:
                NavigationUtils.create().setContext(v.getContext())
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction("com.synelin.ikv.FAVOURITE")
                        .navigate();
                break;
            case R.id.save:
                // The label is the only record of state: if it reads the Remove string, the item
                // is currently a favourite.
                if (save.getText().equals(getString(R.string.Remove))) {
                    // Removal is keyed by the id as a string plus the type; unlike adding, it
                    // posts no server event.
                    FavoritesDbHandler.deleteFavorite(AppApplication.app, "" + baseItem.id, baseItem.type);
                    save.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_unsaved_bottom, 0, 0);
                    save.setText(R.string.Save);
                } else {
                    FavoritesDbHandler.addFavorite(AppApplication.app, baseItem);
                    save.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_saved_bottom, 0, 0);
                    save.setText(R.string.Remove);

                    // Reports the new favourite to the server; type is fixed to exhibitors,
                    // whatever contentType the item came with.
                    Map<String,String> postData = new LinkedHashMap<>();
                    postData.put("id",String.valueOf(baseItem.id));
                    postData.put("type","exhibitors");

                    Request request=RequestManager.PostEvent("favourite", AppApplication.app,postData);
                    // PostEvent can return null, in which case no event is sent; the request runs
                    // with a null callback, so nothing here handles its outcome.
                    if(request!=null) {
                        request.run(AppApplication.app, null);
                    }
                }
                break;
            case R.id.findUs:
                // Opens the indoor map at this exhibitor's point and level; handleResult shows
                // this button only when map_level is non-null.
                NavigationUtils.create().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setContext(AppApplication.app)
                        .setAction(AppGlobals.INDOOR_MAP_ACTION)
                        .addData("poi_id", baseItem.id)
                        .addData("map_level", baseItem.map_level)
                        .navigate();
                break;
            case R.id.share:
                        // Long.valueOf throws NumberFormatException if contentId is null or not
                        // numeric; for example 42 parses but abc fails.
                        Share share=new Share.Builder()
                        .eventId((long) AppApplication.app.selectedEventId)
                        .exhbitorId(Long.valueOf(this.contentId))
                        .build();
                share.share(this);
                break;
        }
    }

    private BaseTextView propertiesName;
    private BaseTextView propertiesTitle;
    private LinearLayout propertiesInc;
    private LinearLayout propertiesInc222;

    // item detail variables
    private BaseItem baseItem;
    private BaseImageView image;
    private BaseTextView description;
    private Button myColloq;


    /**
     * Requests the item in the language given by the lang string resource; on success it builds
     * baseItem and calls handleResult, which hides the loading state.
     */
    public void loadData() {
        showLoading();
        RequestManager.getContent(this.contentId, this.contentType,getString(R.string.lang), this).
                run(AppApplication.app, new RequestCallback() {

                    @Override
                    public void onSuccess(RequestSuccessResult requestSuccessResult) {
                        baseItem = new BaseItem(contentType, requestSuccessResult.getJsonObjectData());
                        handleResult();
                    }

                    @Override
                    public void onFail(RequestFailResult errorResponse) {
                        // The error view offers a retry that hides the error and calls loadData
                        // again, as often as the user taps it.
                        AppApplication.app.handleError(ExhibitorsDetailActivity.this, null, errorResponse.toString(), true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v2) {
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
     * Expects baseItem to be non-null. Exactly one property fills the first row and hides the
     * second; two or more fill both rows from the first two entries; none or null hides both. For
     * example, with three properties only items 0 and 1 are shown.
     */
    private void handleResult(){
        if( baseItem.map_level!=null){
            showButtons(new BaseTextView[] {findUs});
        }
        if (FavoritesDbHandler.isFavorite(AppApplication.app, "" + baseItem.id, baseItem.type)){
            save.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_saved_bottom, 0, 0);
            save.setText(R.string.Remove);
        }else{
            save.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_unsaved_bottom, 0, 0);
            save.setText(R.string.Save);
        }
        if(baseItem.images!=null && baseItem.images.size()>0){
            // Only the first image's medium version is downloaded.
            image.downloadImage(baseItem.images.get(0).medium);
        }
        description.setText(baseItem.description);

        if(baseItem.properties!=null && baseItem.properties.size()==1){
            propertiesName.setText(baseItem.properties.get(0).name);
            propertiesTitle.setText(baseItem.properties.get(0).title);
            propertiesInc222.setVisibility(View.GONE);
        }else if(baseItem.properties!=null && baseItem.properties.size()>1){
            propertiesName.setText(baseItem.properties.get(0).name);
            propertiesTitle.setText(baseItem.properties.get(0).title);

            // These views were looked up in onCreate; they are fetched again only if still null.
            if(propertiesName2 == null)
                propertiesName2 = (BaseTextView) findViewById(R.id.propertiesName2);
            final ObjectPropertiesItem item1 = baseItem.properties.get(1);
            propertiesName2.setText(item1.name);

            if(propertiesTitle2 == null)
                propertiesTitle2 = (BaseTextView) findViewById(R.id.propertiesTitle2);
            propertiesTitle2.setText(item1.title);

            // Only a property of type url makes its title tappable, opening item1.url through
            // ACTION_VIEW; equals is called on item1.type, so that field must be non-null.
            if(item1.type.equals("url")) {
                propertiesTitle2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item1.url));
                        startActivity(browserIntent);
                    }
                });
            }
        }
        else{
            propertiesInc.setVisibility(View.GONE);
            propertiesInc222.setVisibility(View.GONE);
        }
        hideLoading();
    }
}
