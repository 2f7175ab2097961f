package com.synelin.proximity.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroro.framework.util.NavigationUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.db.DbHelper;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.ContentType;

import java.util.ArrayList;

/**
 * A tab of the visitor's own tour: the favourite exhibits (argument "isExhibit") or the
 * favourite tours; an item opens its detail screen.
 */
public class FavoriteSubFragment extends AppFragment {

    private LinearLayout emptyLL;
    private RecyclerView recyclerView = null;
    private TextView emptyText = null;

    public FavoriteSubFragment() {
        layoutId = R.layout.fragment_exhibitor_favourite;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View root = view.findViewById(R.id.root);
        if (getResources().getBoolean(R.bool.isTablet)) {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.event_list_bg));
        } else {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.defaultBackground));
        }

        boolean isExhibit = getArguments() != null && getArguments().getBoolean("isExhibit");
        String type = isExhibit ? ContentType.EXHIBIT : ContentType.TOURS;

        ArrayList<BaseItem> items = FavoritesDbHandler.getAllFavorites(AppApplication.app, DbHelper.favorites_type + " = '" + type + "'");
        if (items == null || items.size() == 0) {
            emptyLL.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.You_no_any_favourites_yet));
        } else {
            emptyText.setVisibility(View.GONE);
            addItems(items);
        }
    }

    private void addItems(ArrayList<BaseItem> items) {
        FavoriteOwnAdapter adapter = new FavoriteOwnAdapter(AppApplication.app, R.layout.tour_item_list, OwnTourItemViewHolder.class);
        adapter.setOwnTourItemListener(new OwnTourItemViewHolder.OwnTourItemListener() {
            @Override
            public void onOwnTourItemClick(BaseItem item) {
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
