/*
 * Lists the saved favourites of one type from the favourites database, or shows an empty message
 * when there are none. favoriteType picks the type and addItems builds the list; both are
 * overridable, so FavoriteSubFragment reuses the loading and the empty state. Here every row can
 * be deleted. A deletion removes the favourite from the database and from the adapter, and when
 * the last row is gone the parent FavoriteFragment is restarted. Tapping a row opens the station
 * detail screen.
 */
package com.synelin.proximity.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroro.framework.util.NavigationUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.holder.StationsDeletableViewHolder;
import com.synelin.proximity.db.DbHelper;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.favorite.data.StationsAdapter;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite stations of the selected event; a station can be opened or swiped away.
 */
public class FavoriteStationsFragment extends AppFragment {

    private LinearLayout emptyLL;
    protected RecyclerView recyclerView = null;
    private TextView emptyText = null;

    public FavoriteStationsFragment() {
        layoutId = R.layout.fragment_exhibitor_favourite;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View root = view.findViewById(R.id.root);
        // Tablets use the event list background and phones the default background. The layout must
        // contain a view with id root.
        if (getResources().getBoolean(R.bool.isTablet)) {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.event_list_bg));
        } else {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.defaultBackground));
        }

        // The filter is a selection string of the form column = 'type', with the value from
        // favoriteType between the quotes.
        ArrayList<BaseItem> items = FavoritesDbHandler.getAllFavorites(AppApplication.app, DbHelper.favorites_type + " = '" + favoriteType() + "'");
        // A null result and an empty list both lead to the empty state.
        if (items == null || items.size() == 0) {
            showEmpty();
        } else {
            emptyText.setVisibility(View.GONE);
            addItems(items);
        }
    }

    /** The favourites' type that this tab lists. */
    protected String favoriteType() {
        return "stations";
    }

    /**
     * Shows the empty container and its text; it also runs when the last favourite is deleted.
     */
    private void showEmpty() {
        emptyLL.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getString(R.string.You_no_any_favourites_yet));
    }

    /**
     * Builds a one-column list of deletable station rows; a subclass replaces the whole method to
     * use other rows.
     */
    protected void addItems(List<BaseItem> items) {
        ArrayList<Integer> layoutIds = new ArrayList<>();
        layoutIds.add(R.layout.stations_list_item_deletable);

        ArrayList<Class> viewHolderClasses = new ArrayList<>();
        viewHolderClasses.add(StationsDeletableViewHolder.class);

        StationsAdapter stationsAdapter = new StationsAdapter(AppApplication.app, layoutIds, viewHolderClasses, new StationsAdapter.OnClickListener() {
            @Override
            public void onDeleteClick(BaseItem item) {
                // The row index is not passed in, so the adapter data is searched for the first
                // entry with the same id. Only that entry is removed from the database and from
                // the list, and then the loop stops.
                StationsAdapter adapter = (StationsAdapter) recyclerView.getAdapter();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (((BaseItem) adapter.getItem(i)).id == item.id) {
                        FavoritesDbHandler.deleteFavorite(AppApplication.app, "" + item.id, item.type);
                        adapter.getData().remove(i);
                        // notifyDataSetChanged redraws the whole list instead of animating the
                        // single removal.
                        adapter.notifyDataSetChanged();

                        // When the list becomes empty, the empty state is shown and the parent
                        // fragment is restarted. The parent must be a FavoriteFragment, or the
                        // cast fails.
                        if (adapter.getItemCount() == 0) {
                            showEmpty();
                            ((FavoriteFragment) getParentFragment()).restartFragment();
                        }
                        break;
                    }
                }
            }

            @Override
            public void onClick(BaseItem item) {
                // Opens the station detail action as a new task and passes the item's type and its
                // id as a string.
                NavigationUtils.create()
                        .setActivity(getActivity())
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(AppGlobals.STATION_DETAIL_ACTION)
                        .addData("contentType", item.type)
                        .addData("contentId", "" + item.id)
                        .navigate();
            }
        });
        stationsAdapter.setRecyclerView(recyclerView);

        // A GridLayoutManager with one span behaves like a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(AppApplication.app, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Dividers are added on phones only; tablets show the rows without them.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        }

        recyclerView.setAdapter(stationsAdapter);
        stationsAdapter.setItems(items);
    }
}
