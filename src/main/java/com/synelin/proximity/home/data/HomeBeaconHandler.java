/*
 * Drives a collapsible "near you" strip inside the given view. Clicking the header text opens or
 * closes the item list and swaps both icons to match. fill starts a thread that only posts its
 * work to the UI thread of a HomeActivity. There it colors the header from ConfigManager's config,
 * then either shows the items in a one-row horizontal list or hides the whole strip through
 * remove. Clicking an item navigates to it and collapses the list. The opened flag is shared by
 * the header click, item clicks and remove.
 */
package com.synelin.proximity.home.data;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.NavigationUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.holder.AppItemNearHolder;
import com.synelin.proximity.home.HomeActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.BaseItem;

import java.util.List;

public class HomeBeaconHandler {

    private View view = null;
    private LinearLayout homeItemLayout = null;
    private BaseTextView homeItemText = null;
    private ImageView homeIcon1 = null;
    private ImageView homeIcon2 = null;
    private RecyclerView homeItemRecyclerView = null;
    /**
     * fill only does anything when this context is a HomeActivity.
     */
    private Context context;


    /**
     * Records whether the header last opened the list. It starts false.
     */
    private boolean opened = false;

    public HomeBeaconHandler(Context context, View view) {

        this.context = context;
        this.view = view;

        homeItemLayout = (LinearLayout) view.findViewById(R.id.homeItemLayout);
        homeItemText = (BaseTextView) view.findViewById(R.id.homeItemText);
        homeIcon1 = (ImageView) view.findViewById(R.id.homeIcon1);
        homeIcon2 = (ImageView) view.findViewById(R.id.homeIcon2);
        homeItemRecyclerView = (RecyclerView) view.findViewById(R.id.homeItemRecyclerView);

        // The whole strip stays hidden until fill receives a non-empty list.
        view.setVisibility(View.GONE);
        homeItemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace: the first click sees opened false, shows the list, sets opened true and
                // switches to ic_near2. The second click hides the list and restores ic_near.
                if (!opened) {
                    homeItemLayout.setVisibility(View.VISIBLE);
                } else {
                    homeItemLayout.setVisibility(View.GONE);
                }
                opened = !opened;
                changeIcons(opened);
            }
        });
    }

    public void fill(final List<BaseItem> items){

        // The thread does no work of its own and only posts to the UI thread. If the context is
        // not a HomeActivity, nothing changes at all, not even visibility.
        Thread thread = new Thread(){
            public void run(){
                try {
                    if (context instanceof HomeActivity) {
                        ((HomeActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The config is read again on every fill, and both header colors
                                // are parsed from its strings.
                                homeItemText.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).near_you_background_color));
                                homeItemText.setText(context.getString(R.string.highlights_near));
                                homeItemText.setTextColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).near_you_title_color));
                                // A null or empty list goes to remove(), which hides the strip and
                                // resets the icons and the opened flag.
                                if (items != null && items.size() > 0) {
                                    view.setVisibility(View.VISIBLE);
                                    // A new single-layout adapter of AppItemNearHolder cells is
                                    // built on each fill, replacing the previous one.
                                    BaseRecyclerViewHolderAdapter adapter = new BaseRecyclerViewHolderAdapter(context, Integer.valueOf(R.layout.view_base_image_item_layout), AppItemNearHolder.class);
                                    adapter.setRecyclerView(homeItemRecyclerView);
                                    // A span count of 1 with HORIZONTAL orientation gives a single
                                    // row that scrolls sideways.
                                    homeItemRecyclerView.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));
                                    homeItemRecyclerView.setAdapter(adapter);
                                    adapter.setItems(items);
                                    adapter.setOnItemClickListener(new BaseRecyclerViewHolderAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClicked(Object object) {
                                            // Only BaseItem clicks navigate. Afterwards the list
                                            // collapses and the icons and flag reset, but the
                                            // strip itself stays visible.
                                            if (object != null && object instanceof BaseItem) {
                                                navigateForward((BaseItem) object);
                                                homeItemLayout.setVisibility(View.GONE);
                                                changeIcons(false);
                                                opened = false;
                                            }
                                        }
                                    });
                                } else {
                                    remove();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // there is an exception
                    Log.d("lol", "runOnEx: " + e.getMessage());
                }
            }

        };

        // The thread is started fresh on every call to fill.
        thread.start();
    }

    /**
     * The intent is started from the application context, and Android requires
     * FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-activity context. The id is sent
     * as text through string concatenation, so an id of 42 becomes "42".
     */
    private void navigateForward(BaseItem object) {
        NavigationUtils.create()
                .setContext(AppApplication.app)
                .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setAction(AppGlobals.CATEGORY_ACTION)
                .addData("contentId", "" + object.id)
                .addData("contentType", object.type)
                .addData("contentTitle", object.title)
                .navigate();
    }

    /**
     * This resets to the closed state, so the next header click opens the list.
     */
    public void remove(){
        homeItemLayout.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        changeIcons(false);
        opened = false;
    }


    /**
     * true sets both icons to ic_near2, the open look. false sets both back to ic_near.
     */
    private void changeIcons(boolean change){
        if (change) {
            homeIcon1.setImageResource(R.drawable.ic_near2);
            homeIcon2.setImageResource(R.drawable.ic_near2);
        } else {
            homeIcon1.setImageResource(R.drawable.ic_near);
            homeIcon2.setImageResource(R.drawable.ic_near);
        }
    }
}
