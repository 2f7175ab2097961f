/*
 * Lists the favorited speakers from the favorites database as deletable rows, and also fetches the
 * full speaker list from the server. onViewCreated reads the favorites of type 'speakers'. If
 * there are any, it starts the download and fills the list at once from the local rows. The
 * download stores the parsed speakers in downloadedSpeakers, which getRealObject searches by id.
 * Deleting a row removes it from the database and the adapter; removing the last row shows the
 * empty message and asks the parent FavoriteFragment to restart.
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

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.NavigationUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.holder.SpeakersSimpleDeletableViewHolder;
import com.synelin.proximity.db.DbHelper;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.favorite.data.SpeakersAdapter;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteSpeakersFragment extends AppFragment {

    private LinearLayout emptyLL;
    private RecyclerView recyclerView = null;
    private TextView emptyText = null;
    /**
     * Stays null until a download succeeds, and is also null when parsing failed; getRealObject
     * iterates it directly.
     */
    private List<BaseItem> downloadedSpeakers;

    public FavoriteSpeakersFragment() {
        layoutId = R.layout.fragment_speaker_favourite;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View root = view.findViewById(R.id.root);
        if (getResources().getBoolean(R.bool.isTablet)) {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.event_list_bg));
        } else {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.defaultBackground));
        }

        ArrayList<BaseItem> items = FavoritesDbHandler.getAllFavorites(AppApplication.app, DbHelper.favorites_type + " = 'speakers'");
        if (items == null || items.size() == 0) {
            emptyLL.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.You_no_any_favourites_yet));
        } else {
            emptyText.setVisibility(View.GONE);
            // The download is asynchronous, so the list below is filled from local favorites
            // without waiting for the server.
            downloadSpeakers();

            addItems(items);
        }
    }

    private void addItems(List<BaseItem> items) {
        ArrayList<Integer> layoutIds = new ArrayList<>();
        layoutIds.add(R.layout.speakers_item_small_deletable);

        ArrayList<Class> viewHolderClasses = new ArrayList<>();
        viewHolderClasses.add(SpeakersSimpleDeletableViewHolder.class);

        SpeakersAdapter speakersAdapter = new SpeakersAdapter(AppApplication.app, layoutIds, viewHolderClasses, new SpeakersAdapter.OnClickListener() {
            @Override
            public void onDeleteClick(BaseItem item) {

                // Finds the row by id, deletes that favorite from the database and removes it from
                // the adapter; the break stops after the first match.
                for (int i = 0 ; i < recyclerView.getAdapter().getItemCount(); i++) {
                    if (((BaseItem) ((SpeakersAdapter) recyclerView.getAdapter()).getItem(i)).id == item.id) {
                        FavoritesDbHandler.deleteFavorite(AppApplication.app, "" + item.id, item.type);
                        ((SpeakersAdapter) recyclerView.getAdapter()).getData().remove(i);
                        ((SpeakersAdapter) recyclerView.getAdapter()).notifyDataSetChanged();

                        // After the last row is removed, the empty message is shown and the
                        // parent, which must be a FavoriteFragment, is asked to restart.
                        if (((SpeakersAdapter) recyclerView.getAdapter()).getItemCount() == 0) {
                            emptyLL.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(getString(R.string.You_no_any_favourites_yet));
                            ((FavoriteFragment) getParentFragment()).restartFragment();
                        }
                        break;
                    }
                }

            }

            @Override
            public void onClick(BaseItem item) {
                // Opens the speaker screen, passing the item's type and its id as a string.
                NavigationUtils.create()
                        .setActivity(getActivity())
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(AppGlobals.SPEAKER_ACTION)
                        .addData("contentType", item.type).addData("contentId", "" + item.id)
                        .navigate();
            }
        });
        speakersAdapter.setOnClickEnabled(true);
        speakersAdapter.setRecyclerView(recyclerView);

        // A one-column vertical grid behaves like a plain list; dividers are added only on phones.
        int grid = 1;
        GridLayoutManager layoutManager = new GridLayoutManager(AppApplication.app, grid, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                    layoutManager.getOrientation());
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        recyclerView.setAdapter(speakersAdapter);
        speakersAdapter.setItems(items);
    }

    /**
     * Linear search by id that returns the downloaded speaker, or null when no speaker has that
     * id.
     */
    private BaseItem getRealObject(BaseItem oldItem){
        for(BaseItem item : downloadedSpeakers){
            if(oldItem.id == item.id){
                return item;
            }
        }
        return null;
    }

    private void downloadSpeakers() {
        showLoading();

        RequestManager.getMenu("3", getString(R.string.lang), getActivity()).run(AppApplication.app, new RequestCallback() {

            @Override
            public void onSuccess(RequestSuccessResult result) {

                hideLoading();
                // Loading is hidden before parsing; a parse failure stores null.
                setSpeakers(getBaseItems(result.getJsonObjectData()));
            }

            @Override
            public void onFail(RequestFailResult result) {
                // Shows the error with a retry action that hides the error and runs the whole
                // download again.
                AppApplication.app.handleError(FavoriteSpeakersFragment.this, null, result.toString(), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideError();
                        downloadSpeakers();
                    }
                });
            }
        });
    }

    private void setSpeakers(List<BaseItem> speakers) {
        downloadedSpeakers = speakers;
    }

    /**
     * Reads the "speakers" array under "objects" and wraps each element as a BaseItem of type
     * "speakers". If either key is missing, the result is an empty list; malformed JSON gives
     * null.
     */
    private List<BaseItem> getBaseItems(JSONObject jsonObject) {

        try {
            List<BaseItem> items = new ArrayList<>();

            if (jsonObject.has("objects")) {
                JSONObject objects = (JSONObject) jsonObject.get("objects");
                if (objects.has("speakers")) {
                    JSONArray contentCategory = objects.getJSONArray("speakers");

                    for (int j = 0; j < contentCategory.length(); j++) {
                        JSONObject obj = contentCategory.getJSONObject(j);

                        BaseItem item = new BaseItem("speakers", obj);
                        items.add(item);
                    }
                }

            }
            return items;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Nothing is shown when the fragment has no activity. Cancel closes the dialog without
     * changes. Delete removes the first row with a matching id from the database and the adapter,
     * but unlike onDeleteClick it does not show the empty state.
     */
    public void showDeleteDialog(final BaseRecyclerViewHolderAdapter adapter, final BaseItem item){
        if(getActivity() != null){
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getActivity().getString(R.string.Would_you_like_to_delete));
            alertDialog.setCancelable(true);
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,  getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    for (int i = 0 ; i < adapter.getItemCount(); i++) {
                        if (((BaseItem)adapter.getItem(i)).id == item.id) {
                            FavoritesDbHandler.deleteFavorite(AppApplication.app, "" + item.id, item.type);
                            adapter.getData().remove(i);
                            adapter.notifyDataSetChanged();

                            break;
                        }
                    }
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        }
    }
}
