/*
 * Binds a program row in the sticky-header list and handles its clicks. Tapping the row opens the
 * program's plan screen, tapping the star toggles the program as a favourite, and the delete area
 * or a confirmation dialog removes it and reloads the favourites screen. Favourite state is stored
 * through FavoritesDbHandler under the program id plus a type string built from the row's title,
 * and each add or remove also updates the device calendar. bindView attaches a Tag holding the
 * entity to the row and the star, and every click handler reads the entity back from that tag, so
 * bindView must run before any click.
 */
package com.synelin.proximity.programs.beans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.daimajia.swipe.SwipeLayout;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.Request;
import com.torroro.framework.util.NavigationUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.favorite.FavoriteProgramsFragment;
import com.synelin.proximity.log.Logger;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class SimpleProgramHeaderItemBinder extends ViewBinder<SimpleProgramHeaderType, SimpleProgramHeaderItemBinder.ViewHolder> implements View.OnLongClickListener, View.OnClickListener {
    /**
     * Overwritten on every bindView call, so these refer to whichever row was bound last, not to
     * the row being clicked.
     */
    private ViewHolder holder;
    private StickyHeaderViewAdapter adapter;


    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(StickyHeaderViewAdapter adapter, ViewHolder holder, int position, SimpleProgramHeaderType entity) {
        this.holder = holder;
        this.adapter = adapter;
        // The row position is kept on the time view's tag, while the click handlers read the Tag
        // from the row and star views.
        holder.time.setTag(position);
        final Tag tag = new Tag(entity.getId(), entity);
        holder.greenHeaderRL.setTag(tag);

        holder.greenHeaderRL.setOnClickListener(this);
        holder.favorite.setOnClickListener(this);

        // Hides the star when the entity is flagged as favourite.
        if (entity.isFavourite())
            holder.favorite.setVisibility(View.GONE);

// Handling delete layout clicks
        holder.clDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the row layout rather than the star button, so manageStarClick looks the
                // star up inside it by id.
                delete(entity, entity.getProgram(), holder.greenHeaderRL);
            }
        });


        holder.favorite.setTag(tag);

        holder.time.setText(entity.getTime());
        holder.title.setText(entity.getTitle());
        holder.location.setText(entity.getLocation());

        // This check also rewrites program.type; see savedToFavorites.
        if (savedToFavorites(holder.favorite, entity.getProgram())) {
            holder.favorite.setBackgroundResource(R.drawable.ic_saved_grey_simple_program);
        } else {
            holder.favorite.setBackgroundResource(R.drawable.ic_unsaved_grey_simple_program);
        }
    }

    /**
     * Sets program.type to the row-derived type before the lookup, so binding a row changes the
     * BaseItem it shows. The favourite check is keyed by the id as a string together with that
     * type.
     */
    private boolean savedToFavorites(View favoriteBtn, BaseItem program) {
        program.type = getNewType(favoriteBtn);
        return FavoritesDbHandler.isFavorite(favoriteBtn.getContext(), program.id + "", program.type);
    }

    /**
     * Builds the favourite type key: "simpleProgramItem" alone, or with ";;" and the title text
     * appended when the view's grandparent is a RelativeLayout. A row titled "Keynote" gives
     * "simpleProgramItem;;Keynote", so the same program id under another title is a separate
     * favourite.
     */
    private String getNewType(View v) {
        String newType = "simpleProgramItem";
        if (v.getParent().getParent() instanceof RelativeLayout) {
            RelativeLayout relativeLayoutItem = (RelativeLayout) v.getParent().getParent();
            BaseTextView tvTitle = (BaseTextView) relativeLayoutItem.findViewById(R.id.title);
            String header = tvTitle.getText().toString();
            newType += (";;" + header);
        }
        return newType;
    }


    /**
     * Offers deletion only for rows shown inside FavoriteProgramsFragment. Returns true in every
     * case, so the long press is consumed and no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        final Tag tag = (Tag) v.getTag();
        final SimpleProgramHeaderType entity = tag.entity;
        if (entity.getFragment() instanceof FavoriteProgramsFragment) {
            showDeleteDialog(entity.getProgram(), v);
        }
        return true;
    }

    /**
     * Reads the entity from the view's Tag, so the view must be one that bindView has bound, and
     * the entity's fragment supplies the activity and strings. The negative button carries the
     * delete action, and cancel does nothing beyond the dialog dismissing itself.
     */
    public void showDeleteDialog(final BaseItem program, final View view) {
        final Tag tag = (Tag) view.getTag();
        final SimpleProgramHeaderType entity = tag.entity;
        AlertDialog alertDialog = new AlertDialog.Builder(entity.getFragment().getActivity()).create();
        alertDialog.setTitle(entity.getFragment().getString(R.string.Would_you_like_to_delete));
        alertDialog.setCancelable(true);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, entity.getFragment().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                delete(entity, program, view);
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, entity.getFragment().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();

    }

    /**
     * Toggles the favourite off through manageStarClick and then reloads the screen. The cast
     * requires the entity's fragment to be a FavoriteProgramsFragment.
     */
    private void delete(SimpleProgramHeaderType entity, BaseItem program, View view) {
        manageStarClick(program, view);
        ((FavoriteProgramsFragment) entity.getFragment()).restartFragment();
    }

    @Override
    public void onClick(View v) {


        // A row tap opens the program plan screen for the tag's id. FLAG_ACTIVITY_NEW_TASK is
        // needed because the activity is started from the application context, not from an
        // activity.
        if (v.getId() == R.id.greenHeaderRL) {
            Tag tag = (Tag) v.getTag();
            SimpleProgramHeaderType entity = tag.entity;
            int id = tag.id;
            NavigationUtils
                    .create()
                    .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setContext(AppApplication.app)
                    .addData("contentType", "programs")
                    .addData("contentId", "" + id)
                    .addData("simple_program", true)
                    .setAction(AppGlobals.PROGRAM_PLAN_SUB_ACTION)
                    .navigate();

        } else if (v.getId() == R.id.favorite) {
            Tag tag = (Tag) v.getTag();
            BaseItem program = tag.entity.getProgram();
            // Reset to -1 before the toggle. The add path replaces it with the row entity's id,
            // while the remove path passes -1 on to deleteSessionFavorite.
            program.parentID = -1;

            manageStarClick(program, v);

        }
    }

    /**
     * Toggles one program's favourite state. When it is given something other than an ImageButton,
     * such as the row layout, it searches that view for the star and uses it, if found, for the
     * saved check and the telemetry id. The icon change and the type string on the add path use
     * the view as passed in.
     */
    private void manageStarClick(BaseItem program, View btnFavorite) {
        View favoriteBtn = btnFavorite;
        if (!(btnFavorite instanceof ImageButton)) {
            View favorite = btnFavorite.findViewById(R.id.favorite);
            if (null != favorite) {
                favoriteBtn = favorite;
            }
        }
        if (savedToFavorites(favoriteBtn, program)) {
            deleteItems(program, favoriteBtn);

            btnFavorite.setBackgroundResource(R.drawable.ic_unsaved_grey_simple_program);
        } else {

            // Builds the same kind of key as getNewType, here from the view as passed in.
            String newType = "simpleProgramItem";
            if (btnFavorite.getParent().getParent() instanceof RelativeLayout) {
                RelativeLayout relativeLayoutItem = (RelativeLayout) btnFavorite.getParent().getParent();
                BaseTextView tvTitle = (BaseTextView) relativeLayoutItem.findViewById(R.id.title);
                String header = tvTitle.getText().toString();
                newType += (";;" + header);
            }

            program.type = newType;

            Tag favTag = (Tag) btnFavorite.getTag();

            // parentID becomes the id of the row's entity, read from the Tag;
            // deleteSessionFavorite later matches on it.
            program.parentID = favTag.entity.getId();
            addItems(program);

            btnFavorite.setBackgroundResource(R.drawable.ic_saved_grey_simple_program);

            //telemetry: saving the item id and type
            Map<String, String> mapBody = new LinkedHashMap<>();
            // Telemetry records the Tag id of the resolved star button. PostEvent may return null,
            // and then nothing is sent.
            mapBody.put("id", String.valueOf(((Tag) favoriteBtn.getTag()).id));
            mapBody.put("type", "programs");

            Request request = RequestManager.PostEvent("favourite", AppApplication.app, mapBody);
            if (null != request)
                request.run(AppApplication.app, null);
        }
    }

    /**
     * Removes a favourite from three places: the calendar event, the session favourite keyed by id
     * and parentID, and the favourite keyed by id and the type recomputed from the view.
     */
    private void deleteItems(BaseItem baseItem, View btnFavorite) {


        List<BaseItem> items = new ArrayList<>();
        items.add(baseItem);
        AppApplication.app.deleteEventFromCalendar(items);

        FavoritesDbHandler.deleteSessionFavorite(AppApplication.app, baseItem.id + "", baseItem.parentID);
        FavoritesDbHandler.deleteFavorite(AppApplication.app, baseItem.id + "", getNewType(btnFavorite));

    }

    /**
     * Counterpart of deleteItems for adding: the calendar event first, then the favourites store,
     * then a log entry.
     */
    private void addItems(BaseItem baseItem) {

        List<BaseItem> items = new ArrayList<>();
        items.add(baseItem);

        AppApplication.app.addEventsToCalendar(items);

        FavoritesDbHandler.addFavorite(AppApplication.app, baseItem);
        Logger.logProgramFavourite(baseItem);


    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter stickyHeaderViewAdapter) {
        return R.layout.simple_program_item;
    }


    static class ViewHolder extends ViewBinder.ViewHolder {
        RelativeLayout greenHeaderRL;
        BaseTextView time;
        BaseTextView title;
        BaseTextView location;
        ImageButton favorite;
        SwipeLayout swipeLayout;
        ConstraintLayout clDelete;

        /**
         * Each lookup casts its result, so simple_program_item must contain these ids with these
         * view types; an id that is absent leaves its field null.
         */
        public ViewHolder(View rootView) {

            super(rootView);
            this.greenHeaderRL = (RelativeLayout) rootView.findViewById(R.id.greenHeaderRL);
            this.time = (BaseTextView) rootView.findViewById(R.id.time);
            this.title = (BaseTextView) rootView.findViewById(R.id.title);
            this.location = (BaseTextView) rootView.findViewById(R.id.location);
            this.favorite = (ImageButton) rootView.findViewById(R.id.favorite);
            this.swipeLayout = (SwipeLayout) rootView.findViewById(R.id.swipeLayout);
            this.clDelete = (ConstraintLayout) rootView.findViewById(R.id.clDelete);

        }
    }

    /**
     * Pairs a row's id with its entity. bindView creates it with entity.getId(), so both give the
     * same id.
     */
    static class Tag {
        public int id;
        public SimpleProgramHeaderType entity;

        public Tag(int id, SimpleProgramHeaderType entity) {
            this.id = id;
            this.entity = entity;
        }
    }

}
