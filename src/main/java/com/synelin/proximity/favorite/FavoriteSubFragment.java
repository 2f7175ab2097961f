/*
 * Keeps FavoriteStationsFragment's database loading and empty state but selects exhibit or tour
 * favourites and shows them in FavoriteOwnAdapter rows. Tapping a row opens the category screen
 * with the item's id, type and title.
 */
package com.synelin.proximity.favorite;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;

import com.torroro.framework.util.NavigationUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.ContentType;

import java.util.List;

/**
 * A tab of the visitor's own tour: the favourite exhibits (argument "isExhibit") or the
 * favourite tours; an item opens its detail screen.
 */
public class FavoriteSubFragment extends FavoriteStationsFragment {

    @Override
    protected String favoriteType() {
        // Missing arguments or a false flag select tours.
        boolean isExhibit = getArguments() != null && getArguments().getBoolean("isExhibit");
        return isExhibit ? ContentType.EXHIBIT : ContentType.TOURS;
    }

    @Override
    protected void addItems(List<BaseItem> items) {
        // These rows only handle taps and have no delete action, and no dividers are added. Each
        // tour_item_list row is filled by OwnTourItemViewHolder.
        FavoriteOwnAdapter adapter = new FavoriteOwnAdapter(AppApplication.app, R.layout.tour_item_list, OwnTourItemViewHolder.class);
        adapter.setOwnTourItemListener(new OwnTourItemViewHolder.OwnTourItemListener() {
            @Override
            public void onOwnTourItemClick(BaseItem item) {
                // The activity is started from the application context, and that context needs
                // FLAG_ACTIVITY_NEW_TASK to start an activity.
                NavigationUtils.create()
                        .setContext(AppApplication.app)
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(AppGlobals.CATEGORY_ACTION)
                        .addData("contentId", "" + item.id)
                        .addData("contentType", item.type)
                        .addData("contentTitle", item.title)
                        .navigate();
            }
        });
        adapter.setRecyclerView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(AppApplication.app));
        recyclerView.setAdapter(adapter);
        adapter.setItems(items);
    }
}
