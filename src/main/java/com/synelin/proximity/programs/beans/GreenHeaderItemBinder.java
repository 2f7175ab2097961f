/*
 * Binds GreenHeaderType rows (a session header with its programs) into the pp_star_header layout
 * and handles their star, tap and swipe-delete actions, plus a long-press delete dialog. bindView
 * attaches a Tag holding the header id and entity to both the row container and the star button,
 * so each click handler can recover the row from the view alone. A star tap goes through
 * manageStarClick, which checks the first program against FavoritesDbHandler. It then either
 * removes every program from favourites and the calendar, or adds them all and posts a favourite
 * event. The delete paths reuse manageStarClick and then restart the owning
 * FavoriteProgramsFragment.
 */
package com.synelin.proximity.programs.beans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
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

public class GreenHeaderItemBinder extends ViewBinder<GreenHeaderType, GreenHeaderItemBinder.ViewHolder> implements View.OnLongClickListener, View.OnClickListener {
    /**
     * Both fields are overwritten on every bindView call, so they refer only to the most recently
     * bound row and adapter.
     */
    private ViewHolder holder;
    private StickyHeaderViewAdapter adapter;

    @Override
    public GreenHeaderItemBinder.ViewHolder provideViewHolder(View itemView) {
        return new GreenHeaderItemBinder.ViewHolder(itemView);
    }

    @Override
    public void bindView(StickyHeaderViewAdapter adapter, GreenHeaderItemBinder.ViewHolder holder, int position, final GreenHeaderType entity) {
        this.holder = holder;
        this.adapter = adapter;
        // The time view carries the adapter position, while the container and the star share the
        // Tag built below.
        holder.time.setTag(position);
        Tag tag = new Tag(entity.getId(), entity);
        holder.greenHeaderRL.setTag(tag);
        holder.greenHeaderRL.setOnClickListener(this);
        holder.favorite.setOnClickListener(this);

        holder.swipeLayout.setSwipeEnabled(entity.isSwipeToDeleteEnabled());

        // Favourite headers hide the star entirely; all other headers show it so it can be
        // toggled.
        if (entity.isFavourite()) {
            holder.favorite.setVisibility(View.GONE);
        } else {
            holder.favorite.setVisibility(View.VISIBLE);
        }

        holder.favorite.setTag(tag);
        holder.time.setText(entity.getTime());
        holder.title.setText(entity.getTitle());

        // Swipe delete skips the confirmation dialog and calls delete directly. delete casts the
        // entity's fragment to FavoriteProgramsFragment, so this only works for rows shown in that
        // fragment.
        holder.clDelete.setOnClickListener((v) -> {
            delete(entity, entity.getPrograms(), holder.greenHeaderRL);
        });

        // Replacing a null list with an empty one makes the check below always pass, and it gives
        // manageStarClick a non-null list later.
        if (entity.getPrograms() == null) {
            entity.setPrograms(new ArrayList<>());
        }

        if (entity.getPrograms() != null) {
            for (BaseItem s : entity.getPrograms()) {
                FavoritesDbHandler.isSessionFavorite(AppApplication.app, s.id + "", s.parentID);
            }
            boolean isGreen = entity.getPrograms() != null && !entity.getPrograms().isEmpty();

            // green only if at least one program is not an empty-session placeholder
            if (isGreen) {
                isGreen = false;
                // Example: types [empty_session_program;;A, greenItem;;B] leave isGreen true,
                // while [empty_session_program;;A] alone turns it false.
                for (BaseItem s : entity.getPrograms()) {
                    if ((s.type == null || !s.type.startsWith("empty_session_program"))) {
                        isGreen = true;
                    }
                }
            }

            // Because the list is already non-null, this runs exactly when there are no programs.
            // It stores a one-item placeholder list built from the session, with the session title
            // after ;; in the type and the int duration turned into a string. getSession() must
            // therefore be non-null, and later binds and clicks see this placeholder list.
            if (!isGreen && (entity.getPrograms() == null || entity.getPrograms().isEmpty())) {
                ArrayList<BaseItem> l = new ArrayList<>();
                BaseItem item = new BaseItem();
                item.program_type = "empty_session_program;;" + entity.getSession().title;
                item.type = "empty_session_program;;" + entity.getSession().title;
                item.id = entity.getSession().id;
                item.date_start = entity.getSession().date_start;
                item.date_end = entity.getSession().date_end;
                item.duration = String.valueOf(entity.getDuration());
                l.add(item);
                entity.setPrograms(l);
            }

            if (entity.getPrograms() != null && !entity.getPrograms().isEmpty()) {
                // Only the first program decides the star's drawable; when isGreen is true,
                // savedToFavorites also rewrites that program's type before the lookup.
                if (savedToFavorites(holder.favorite, entity.getPrograms().get(0), isGreen))
                    holder.favorite.setBackgroundResource(R.drawable.ic_saved_bottom);
                else
                    holder.favorite.setBackgroundResource(R.drawable.ic_unsaved_bottom);
            }
        }
    }

    private boolean savedToFavorites(View view, BaseItem item) {
        return savedToFavorites(view, item, true);
    }

    /**
     * Looks up the favourite by id and type. When isGreen is true, the item's type is first
     * overwritten with getNewType (e.g. greenItem;;Keynote), so the passed object changes as a
     * side effect.
     */
    private boolean savedToFavorites(View view, BaseItem item, boolean isGreen) {
        if (isGreen) {
            item.type = getNewType(view);
        }
        return FavoritesDbHandler.isFavorite(view.getContext(), item.id + "", item.type);
    }

    /**
     * Builds the favourite type greenItem, adding ;; and the text of the row's title view when the
     * view's grandparent is a RelativeLayout. For a star whose row title reads Keynote this gives
     * greenItem;;Keynote, otherwise plain greenItem. The view must have a parent, or
     * getParent().getParent() throws.
     */
    @NonNull
    private String getNewType(View view) {
        return "greenItem" + ((view.getParent().getParent() instanceof RelativeLayout) ? ";;" + ((BaseTextView) ((RelativeLayout) view.getParent().getParent())
                .findViewById(R.id.title)).getText().toString() : "");
    }

    /**
     * Offers deletion only inside FavoriteProgramsFragment and returns true in every case, so the
     * long press is always consumed; the view's tag must be a Tag.
     */
    @Override
    public boolean onLongClick(View v) {
        Tag tag = (Tag) v.getTag();
        GreenHeaderType session = tag.entity;
        if (session.getFragment() instanceof FavoriteProgramsFragment) {
            showDeleteDialog(session.getPrograms(), v);
        }
        return true;
    }

    /**
     * The view must carry a Tag, and the entity's fragment must be attached, since the dialog's
     * activity and strings come from it. The negative button performs the delete; the neutral
     * cancel handler is empty, so that button only dismisses the dialog.
     */
    public void showDeleteDialog(final List<BaseItem> programs, final View v) {
        Tag tag = (Tag) v.getTag();
        final GreenHeaderType session = tag.entity;
        final AlertDialog alertDialog = new AlertDialog.Builder(session.getFragment().getActivity()).create();
        alertDialog.setTitle(session.getFragment().getString(R.string.Would_you_like_to_delete));
        alertDialog.setCancelable(true);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, session.getFragment().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                delete(session, programs, v);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, session.getFragment().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Toggles favourites through manageStarClick, which removes items only when the first one is
     * currently saved, then restarts the favourites fragment so its list is rebuilt.
     */
    private void delete(GreenHeaderType session, List<BaseItem> programs, View v) {
        manageStarClick(programs, v, session.getSession());
        ((FavoriteProgramsFragment) session.getFragment()).restartFragment();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.greenHeaderRL) {
            Tag tag = (Tag) v.getTag();
            GreenHeaderType entity = tag.entity;

            // Here the flag takes the opposite test from bindView: it becomes true when any
            // program_type starts with empty_session_program, and that routes to the sub screen
            // with empty_program set.
            boolean isGreen = false;
            if (entity.getPrograms() != null) {
                for (BaseItem baseItem : entity.getPrograms()) {
                    if (baseItem.program_type != null && baseItem.program_type.startsWith("empty_session_program")) {
                        isGreen = true;
                        break;
                    }
                }
            }
            int id = tag.id;
            if (isGreen) {
                // The contentType condition parses as session == null || (program_type != null &&
                // not a placeholder). A missing session or a real program type sends programs; a
                // session whose program_type is null or a placeholder sends sessions.
                NavigationUtils.create()
                        .setContext(v.getContext())
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(AppGlobals.PROGRAM_PLAN_SUB_ACTION)
                        .addData("contentType", entity.getSession() == null || entity.getSession().program_type != null && !entity.getSession().program_type.startsWith("empty_session_program") ? "programs" : "sessions")
                        .addData("contentId", id + "")
                        .addData("isFavourite", entity.isFavourite())
                        .addData("empty_program", true)
                        .navigate();
            } else {
                // Headers without placeholder programs open the main plan screen for the session
                // id.
                NavigationUtils.create()
                        .setContext(v.getContext())
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(AppGlobals.PROGRAM_PLAN_MAIN_ACTION)
                        .addData("contentType", "sessions")
                        .addData("contentId", id + "")
                        .addData("isFavourite", entity.isFavourite())
                        .navigate();
            }
        } else if (v.getId() == R.id.favorite) {
            // Resets parentID on every program before toggling, and manageStarClick sets it back
            // to the header id when adding. The list is non-null here because bindView replaced a
            // null list.
            Tag tag = (Tag) v.getTag();
            final GreenHeaderType entity = tag.entity;
            List<BaseItem> s = entity.getPrograms();
            for (BaseItem baseItem : s) {
                baseItem.parentID = -1;
            }
            manageStarClick(s, v, entity.getSession());
        }
    }

    /**
     * star is v itself when v is an ImageButton, otherwise v's favorite child if it has one.
     * Favourite lookups and the event id come from star, while the drawable changes below are
     * applied to v.
     */
    private void manageStarClick(List<BaseItem> items, View v, BaseItem s) {
        for (BaseItem item : items) {
            FavoritesDbHandler.isSessionFavorite(AppApplication.app, item.id + "", item.parentID);
        }
        View star = v;
        if (!(v instanceof ImageButton))
            if (v.findViewById(R.id.favorite) != null) {
                star = v.findViewById(R.id.favorite);
            }

        // green only if at least one item is not an empty-session placeholder
        boolean isGreen = false;
        if (items != null && !items.isEmpty()) {
            for (BaseItem item : items) {
                if (item.type == null || !item.type.startsWith("empty_session_program")) {
                    isGreen = true;
                }
            }
        }

        try {
            // When items is null or empty, a placeholder built from session s is appended so that
            // items.get(0) below has an element; s must then be non-null.
            if (!isGreen && (items == null || items.isEmpty())) {
                BaseItem item1 = new BaseItem();
                item1.program_type = "empty_session_program" + ";;" + s.title;
                item1.type = "empty_session_program" + ";;" + s.title;
                item1.id = s.id;
                item1.date_start = s.date_start;
                item1.date_end = s.date_end;
                item1.duration = s.duration;
                if (items == null) {
                    items = new ArrayList<>();
                }
                items.add(item1);
            }

            // Every item follows the first item's saved state: if it is saved, all items are
            // removed, otherwise all items are added.
            if (savedToFavorites(star, items.get(0), isGreen)) {
                for (BaseItem item : items) {
                    deleteItems(item, star, isGreen);
                }

                v.setBackgroundResource(R.drawable.ic_unsaved_bottom);
            } else {
                for (BaseItem item : items) {
                    String tit = "";
                    // The row title after ;; makes the stored type specific to the header (e.g.
                    // greenItem;;Keynote), matching what getNewType computes for later lookups and
                    // deletes.
                    if (v.getParent().getParent() instanceof RelativeLayout) {
                        tit = ";;" + ((BaseTextView) ((RelativeLayout) v.getParent().getParent())
                                .findViewById(R.id.title)).getText().toString();
                    }
                    if (isGreen)
                        item.type = "greenItem" + tit;
                    else
                        item.type = "empty_session_program" + tit;
                    // parentID links each saved item to its header through v's Tag, so v must
                    // carry a Tag; the star and the row container both do.
                    item.parentID = ((Tag) v.getTag()).entity.getId();
                    addItems(item);
                }

                v.setBackgroundResource(R.drawable.ic_saved_bottom);

                //region SEND POST EVENT
                Map<String, String> dataMap = new LinkedHashMap<>();
                // The event reports the header id from the star's Tag as a sessions favourite;
                // when PostEvent returns null, nothing is sent.
                dataMap.put("id", "" + ((Tag) star.getTag()).id);
                dataMap.put("type", "sessions");

                Request request = RequestManager.PostEvent("favourite", AppApplication.app, dataMap);
                if (request != null) {
                    request.run(AppApplication.app, null);
                }
                //endregion
            }
        } catch (Exception e) {
            // Any exception is logged at debug level and swallowed, so items handled before it
            // stay changed and the drawable may not be updated.
            Log.d("IZEEE", "Save to favorites exception", e);
        }
    }

    /**
     * Removes one item from the calendar, from the session favourites under its parentID, and from
     * favourites under a type. For green items that type is recomputed from the view, matching how
     * savedToFavorites rewrote it.
     */
    private void deleteItems(BaseItem item, View v, boolean isGreen) {
        List<BaseItem> items = new ArrayList<>();
        items.add(item);
        AppApplication.app.deleteEventFromCalendar(items);
        FavoritesDbHandler.deleteSessionFavorite(AppApplication.app, "" + item.id, item.parentID);
        String type = item.type;
        String st = isGreen ? getNewType(v) : type;
        FavoritesDbHandler.deleteFavorite(AppApplication.app, "" + item.id, st);
    }

    /**
     * Adds one item to the calendar and to favourites and logs it; manageStarClick must already
     * have set its type and parentID.
     */
    private void addItems(BaseItem item) {
        List<BaseItem> items = new ArrayList<>();
        items.add(item);
        AppApplication.app.addEventsToCalendar(items);
        FavoritesDbHandler.addFavorite(AppApplication.app, item);
        Logger.logProgramFavourite(item);
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.pp_star_header;
    }

    static class ViewHolder extends tellh.com.stickyheaderview_rv.adapter.ViewBinder.ViewHolder {
        RelativeLayout greenHeaderRL;
        ConstraintLayout clDelete;
        SwipeLayout swipeLayout;
        BaseTextView time, title;
        ImageButton favorite;

        public ViewHolder(View view) {
            super(view);
            greenHeaderRL = (RelativeLayout) view.findViewById(R.id.greenHeaderRL);
            time = (BaseTextView) view.findViewById(R.id.time);
            title = (BaseTextView) view.findViewById(R.id.title);
            favorite = (ImageButton) view.findViewById(R.id.favorite);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
            clDelete = (ConstraintLayout) view.findViewById(R.id.clDelete);
        }
    }


    /**
     * Pairs the header id with its entity so click handlers can read both from a view tag; id
     * holds entity.getId() as it was at bind time.
     */
    static class Tag {
        public int id;
        public GreenHeaderType entity;

        public Tag(int id, GreenHeaderType entity) {
            this.id = id;
            this.entity = entity;
        }
    }
}
