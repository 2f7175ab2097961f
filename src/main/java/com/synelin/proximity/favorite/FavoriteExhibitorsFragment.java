/*
 * Lists the exhibitor favorites from the favorites database in a single column, with a delete
 * action and tap-to-open on each row. onViewCreated picks a background colour by the tablet flag
 * and queries favorites of type 'exhibitors'. It then shows the empty message or passes the rows
 * to addItems, which builds the ExhibitorsAdapter and its listeners. A delete removes both the
 * database row and the adapter entry with the same id. The parent must be a FavoriteFragment,
 * because emptying the list casts getParentFragment to it. showDeleteDialog puts the same removal
 * behind a confirmation dialog for any adapter.
 */
package com.synelin.proximity.favorite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroro.framework.base.BaseFragment;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.util.NavigationUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.holder.ExhibitorsSimpleDeletableViewHolder;
import com.synelin.proximity.db.DbHelper;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.favorite.data.ExhibitorsAdapter;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class FavoriteExhibitorsFragment extends BaseFragment {
    private RecyclerView recyclerView = null;
    private TextView emptyText = null;
    private LinearLayout emptyLL;

    public FavoriteExhibitorsFragment() {
        // Set in the constructor so the base fragment has the layout id before it inflates the
        // view.
        layoutId = R.layout.fragment_exhibitor_favourite;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View root = view.findViewById(R.id.root);

        if (getResources().getBoolean(R.bool.isTablet))
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.event_list_bg));
        else
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.defaultBackground));
        // SQL selection: the favorites type column must equal the literal exhibitors, the same
        // type string FavoriteFragment uses for this tab.
        String selection = DbHelper.favorites_type + " = 'exhibitors'";
        ArrayList<BaseItem> favorites = FavoritesDbHandler.getAllFavorites(AppApplication.app, selection);
        // A null result and an empty list both lead to the empty message, and then no adapter is
        // attached to the list.
        if (favorites == null || favorites.size() == 0) {
            emptyLL.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.You_no_any_favourites_yet));
        } else {
            emptyText.setVisibility(View.GONE);
            addItems(favorites);
        }

    }

    private void addItems(List<BaseItem> data) {
        // The layout list and the view holder list are paired by index, so entry 0 of each
        // describes the one row type.
        ArrayList<Integer> layouts_exhibitor = new ArrayList<>();
        layouts_exhibitor.add(R.layout.exhibitor_item_small_deletable);
        ArrayList<Class> viewHolderClasses_exhibitor = new ArrayList<>();
        viewHolderClasses_exhibitor.add(ExhibitorsSimpleDeletableViewHolder.class);
        ExhibitorsAdapter adapter = new ExhibitorsAdapter(AppApplication.app,
                layouts_exhibitor,
                viewHolderClasses_exhibitor, new ExhibitorsAdapter.OnClickListener() {
            @Override
            public void onDeleteClick(BaseItem baseItemObj) {
                // Finds the row by id with a linear scan over the adapter's current data. For
                // example, with ids [4, 7, 9], deleting 7 matches at i = 1: the favorite with id
                // "7" and its type is deleted from the database, index 1 is removed and the list
                // redraws with two rows.
                for (int i = 0; i < ((ExhibitorsAdapter) recyclerView.getAdapter()).getItemCount(); i++) {
                    if (((BaseItem) ((ExhibitorsAdapter) recyclerView.getAdapter()).getItem(i)).id == baseItemObj.id) {
                        FavoritesDbHandler.deleteFavorite(AppApplication.app, baseItemObj.id + "", baseItemObj.type);
                        ((ExhibitorsAdapter) recyclerView.getAdapter()).getData().remove(i);
                        ((ExhibitorsAdapter) recyclerView.getAdapter()).notifyDataSetChanged();

                        // When the last row is removed, the empty message comes back and the
                        // parent FavoriteFragment is told to restart.
                        if (((ExhibitorsAdapter) recyclerView.getAdapter()).getItemCount() == 0) {
                            emptyLL.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(getString(R.string.You_no_any_favourites_yet));
                            ((FavoriteFragment) (FavoriteExhibitorsFragment.this.getParentFragment())).restartFragment();
                        }
                        // Stops after the first match because the list was just changed; going on
                        // would read shifted indices.
                        break;
                    }
                }
            }

            @Override
            public void onClick(BaseItem baseItem) {
                // Opens the exhibitor screen in a new task, passing the type and the id as a
                // string, the same way as the item click listener below.
                NavigationUtils.create()
                        .setActivity(getActivity())
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(AppGlobals.EXHIBITOR_ACTION)
                        .addData("contentType", baseItem.type)
                        .addData("contentId", baseItem.id + "")
                        .navigate();
            }
        });
        adapter.setOnClickEnabled(true);
        adapter.setRecyclerView(recyclerView);

        // A grid with one span and vertical orientation works as a plain single-column list.
        GridLayoutManager manager = new GridLayoutManager(AppApplication.app, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Dividers are drawn only on phones; tablets get the event list background colour from
        // onViewCreated.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), manager.getOrientation());
            recyclerView.addItemDecoration(itemDecoration);
        }
        // The adapter is attached before setItems fills it, so the first data change redraws a
        // list that is already bound.
        recyclerView.setAdapter(adapter);
        adapter.setItems(data);

        adapter.setOnItemClickListener(new BaseRecyclerViewHolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Object item) {
                BaseItem baseItem = (BaseItem) item;
                NavigationUtils.create()
                        .setActivity(getActivity())
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(AppGlobals.EXHIBITOR_ACTION)
                        .addData("contentType", baseItem.type)
                        .addData("contentId", baseItem.id + "")
                        .navigate();
            }
        });
    }

    public void showDeleteDialog(BaseRecyclerViewHolderAdapter adapter, BaseItem baseItem) {
        // Returns without showing anything when the fragment is detached, since the dialog needs
        // the activity as its context.
        if (getActivity() == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getActivity().getString(R.string.Would_you_like_to_delete));
        alertDialog.setCancelable(true);
        // The delete action sits on the negative button. It uses the same id scan as the row
        // delete but leaves the empty state unchanged.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (((BaseItem) adapter.getItem(i)).id == baseItem.id) {
                        FavoritesDbHandler.deleteFavorite(AppApplication.app, baseItem.id + "", baseItem.type);
                        adapter.getData().remove(i);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
        // Cancel has an empty handler, so the dialog just closes and no data changes.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }
}
