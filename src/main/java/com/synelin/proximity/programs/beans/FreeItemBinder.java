/*
 * Binds free program items in the sticky-header list and lets the user open, favourite,
 * unfavourite or delete them. bindView fills one row, attaches a Tag holding the id and bean to
 * the header and star views, and registers this binder as their click listener, so later handlers
 * read the Tag back to find the item. Favouriting toggles through manageStarClick, which checks
 * FavoritesDbHandler and then updates the calendar, the local favourites store and the star icon,
 * and on add it also posts a "favourite" event. The last bound adapter and holder are kept in
 * fields shared by every row.
 */
package com.synelin.proximity.programs.beans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.Request;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.TintUtil;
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

public class FreeItemBinder extends ViewBinder<FreeItemType, FreeItemBinder.ViewHolder> implements View.OnLongClickListener, View.OnClickListener {
    /**
     * Overwritten on every bindView, so these hold whichever row was bound most recently, not
     * necessarily the row a later click belongs to.
     */
    private StickyHeaderViewAdapter adapter;
    private ViewHolder holder;

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(StickyHeaderViewAdapter adapter, final ViewHolder holder, int position, final FreeItemType entity) {
        this.holder = holder;
        this.adapter = adapter;

        holder.time.setTag(position);

        // One Tag per bind, shared by the header and the star, so a click on either resolves to
        // the same id and bean.
        Tag tag = new Tag(entity.getId(), entity);

        holder.greenHeaderRL.setTag(tag);
        holder.greenHeaderRL.setOnClickListener(this);

        holder.swipeLayout.setSwipeEnabled(entity.isSwipeToDeleteEnabled());
        // The delete button passes the row's own star, an ImageButton, so manageStarClick uses it
        // directly as the star view.
        holder.clDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete(entity, entity.getProgram(), holder.favorite);
            }
        });

        // Visibility is reset to VISIBLE first because a recycled holder may still be GONE from an
        // earlier row; items already flagged as favourites then hide the star.
        holder.arrowLL.setVisibility(View.VISIBLE);
        holder.favorite.setVisibility(View.VISIBLE);
        holder.favorite.setOnClickListener(this);

        if (entity.isFavourite()) {
            holder.favorite.setVisibility(View.GONE);
        }

        // savedToFavorites also overwrites the program's type as a side effect, and with no
        // program the unsaved icon is shown. The tint is "#" plus the text colour: "FF0000" gives
        // red, while a null colour gives "#null", which setTintImageRes replaces with
        // listItemTextColor.
        if (entity.getProgram() != null && savedToFavorites(holder.favorite, entity.getProgram())) {
            setTintImageRes(holder.favorite, "#" + entity.getTextColor(), R.drawable.ic_saved_bottom);
        } else {
            setTintImageRes(holder.favorite, "#" + entity.getTextColor(), R.drawable.ic_unsaved_bottom);
        }

        tint(holder, entity);

        String timeText = entity.getTime();
        // Time and separator are hidden together when there is no program, when the program has an
        // inherited start date, or when there is no time text, and shown again otherwise because
        // holders are recycled.
        if (entity.getProgram() == null || entity.getProgram().inherited_date_start != null || timeText == null || timeText.isEmpty()) {
            holder.time.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.time.setText(timeText);
            holder.time.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.VISIBLE);
        }

        holder.favorite.setTag(tag);
        holder.title.setText(entity.getTitle());

        if (entity.getLocation() == null || entity.getLocation().isEmpty())
            holder.location.setVisibility(View.GONE);
        else {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(entity.getLocation());
        }

    }

    /**
     * Sets item.type from the view's place in the hierarchy before the lookup, but the favourites
     * lookup itself uses the plain "free" type with the item id as a string.
     */
    private boolean savedToFavorites(View view, BaseItem item) {
        item.type = getNewType(view);
        return FavoritesDbHandler.isFavorite(view.getContext(), item.id + "", "free");
    }

    /**
     * Background uses the hex horizontal colour and falls back to white when it is null or does
     * not parse. Text and decorations use the hex text colour and fall back to listItemTextColor.
     * Color.parseColor needs six or eight hex digits after "#", so "00AA00" works but "0A0" throws
     * into the catch.
     */
    private void tint(ViewHolder holder, FreeItemType freeItemType) {
        if (freeItemType.getHorizontalColor() != null) {
            try {
                holder.greenHeaderRL.setBackgroundColor(Color.parseColor("#" + freeItemType.getHorizontalColor()));
            } catch (Exception e) {
                holder.greenHeaderRL.setBackgroundColor(ContextCompat.getColor(holder.greenHeaderRL.getContext(), R.color.white));
            }
        } else
            holder.greenHeaderRL.setBackgroundColor(ContextCompat.getColor(holder.greenHeaderRL.getContext(), R.color.white));

        if (freeItemType.getTextColor() != null) {
            try {
                int color = Color.parseColor("#" + freeItemType.getTextColor());
                holder.time.setTextColor(color);
                holder.title.setTextColor(color);
                holder.location.setTextColor(color);

                holder.separator.setBackgroundColor(color);
                holder.separator2.setBackgroundColor(color);
                TintUtil.tint(holder.arrow, color, R.drawable.list_arrow);

                TintUtil.setTextViewDrawableColor(holder.location, color);
            } catch (Exception e) {
                int color = ContextCompat.getColor(holder.title.getContext(), R.color.listItemTextColor);
                holder.time.setTextColor(color);
                holder.title.setTextColor(color);
                holder.location.setTextColor(color);

                holder.separator.setBackgroundColor(color);
                TintUtil.tint(holder.arrow, color, R.drawable.list_arrow);
                TintUtil.setTextViewDrawableColor(holder.location, color);
            }
        } else {
            int color = ContextCompat.getColor(holder.title.getContext(), R.color.listItemTextColor);
            holder.time.setTextColor(color);
            holder.title.setTextColor(color);
            holder.separator.setBackgroundColor(color);
            holder.separator2.setBackgroundColor(color);
            TintUtil.tint(holder.arrow, color, R.drawable.list_arrow);
            TintUtil.setTextViewDrawableColor(holder.location, color);
        }
    }

    /**
     * Tints the vector icon with the parsed colour, or with listItemTextColor when the string is
     * not a valid colour.
     */
    private void setTintImageRes(ImageView star, String color, int icReordering_do) {
        try {
            TintUtil.tintVector(star, Color.parseColor(color), icReordering_do);
        } catch (Exception e) {
            TintUtil.tintVector(star, ContextCompat.getColor(star.getContext(), R.color.listItemTextColor), icReordering_do);
        }
    }

    // Type key is "free", suffixed with the enclosing header title when the view sits inside one
    private String getNewType(View v) {
        // With a header title of Workshops the result is "free;;Workshops", otherwise just "free";
        // the title view found there must be a BaseTextView.
        return "free" + (v.getParent().getParent() instanceof RelativeLayout ? ";;" + ((BaseTextView) ((RelativeLayout) v.getParent().getParent()).findViewById(R.id.title)).getText().toString() : "");
    }

    /**
     * Consumes every long press by returning true, but shows the delete dialog only when the item
     * belongs to a FavoriteProgramsFragment.
     */
    @Override
    public boolean onLongClick(View v) {
        Tag tag = ((Tag) v.getTag());
        FreeItemType entity = tag.entity;
        if (entity.getFragment() instanceof FavoriteProgramsFragment)
            showDeleteDialog(entity.getProgram(), v);
        return true;
    }

    /**
     * The item comes from the pressed view's Tag, while deletion toggles the star of the most
     * recently bound holder; the neutral button only dismisses the dialog.
     */
    public void showDeleteDialog(final BaseItem program, View view) {

        final FreeItemType entity = ((FreeItemBinder.Tag) view.getTag()).entity;
        AlertDialog alertDialog = new AlertDialog.Builder(
                entity.getFragment().getActivity()).create();
        alertDialog.setTitle(entity.getFragment().getString(R.string.Would_you_like_to_delete));
        alertDialog.setCancelable(true);

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, entity.getFragment().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                delete(entity, program, holder.favorite);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, entity.getFragment().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();

    }

    /**
     * Toggles the favourite first, then restarts the fragment, which must be a
     * FavoriteProgramsFragment or the cast throws ClassCastException.
     */
    private void delete(FreeItemType entity, BaseItem program, View view) {
        manageStarClick(program, view);
        ((FavoriteProgramsFragment) entity.getFragment()).restartFragment();
    }

    @Override
    public void onClick(View view) {
        // Header taps navigate from the application context to the program plan action, passing
        // the Tag id as a string and marking the item as a free program.
        if (view.getId() == R.id.greenHeaderRL) {
            Tag tag = ((Tag) view.getTag());
            FreeItemType entity = tag.entity;
            int id = tag.id;
            NavigationUtils utils = NavigationUtils.create()
                    .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setContext(AppApplication.app)
                    .addData("contentType", "programs")
                    .addData("contentId", "" + id)
                    .addData("free_program", true)
                    .setAction(AppGlobals.PROGRAM_PLAN_SUB_ACTION);
            if (entity.getProgram() != null && entity.getProgram().inherited_date_start != null) {
                utils.addData("inherited_start_date", entity.getProgram().inherited_date_start);

            }
            utils.navigate();

        } else if (view.getId() == R.id.favorite) {
            Tag tag = ((Tag) view.getTag());
            FreeItemType entity = tag.entity;
            BaseItem program = entity.getProgram();
            // Resets parentID before the toggle; if the item is not saved yet, manageStarClick
            // replaces it with the row's entity id.
            program.parentID = -1;
            manageStarClick(program, view);
        }
    }

    /**
     * Accepts the star itself or a view containing it: a view that is not an ImageButton is
     * searched for R.id.favorite, and it is used as is when none is found.
     */
    private void manageStarClick(BaseItem program, View view) {
        View starView = view;

        if (!(view instanceof ImageButton)) {
            View tmpView = view.findViewById(R.id.favorite);
            if (tmpView != null)
                starView = tmpView;
        }

        // The store is checked on every call, so repeated taps alternate: a saved item is removed
        // and shows the unsaved icon, and an unsaved one is added with the entity id as its
        // parent.
        if (savedToFavorites(starView, program)) {
            deleteItems(program, starView);
            setTintImageRes((ImageView) starView, "#" + program.text_color, R.drawable.ic_unsaved_bottom);
        } else {
            program.type = "free";
            program.parentID = ((Tag) view.getTag()).entity.getId();
            addItems(program);

            setTintImageRes(((ImageView) view), "#" + program.text_color, R.drawable.ic_saved_bottom);


            // The event reports the Tag id, which is the entity id, with type "free"; when
            // PostEvent returns null, nothing is sent.
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", String.valueOf(((Tag) starView.getTag()).id));
            map.put("type", "free");
            Request request = RequestManager.PostEvent("favourite", AppApplication.app, map);
            if (request != null)
                request.run(AppApplication.app, null);

        }
    }

    /**
     * Calendar removal takes a list, so the single program is wrapped. The session favourite is
     * matched by parentID, which the star-tap path has already set to -1.
     */
    private void deleteItems(BaseItem program, View view) {
        List<BaseItem> temp = new ArrayList<>();
        temp.add(program);
        AppApplication.app.deleteEventFromCalendar(temp);
        FavoritesDbHandler.deleteSessionFavorite(AppApplication.app, program.id + "", program.parentID);
        FavoritesDbHandler.deleteFavorite(AppApplication.app, program.id + "", "free");

    }

    /**
     * Forces type to "free" before storing, then adds a calendar entry, a favourites row and a log
     * entry for the program.
     */
    private void addItems(BaseItem program) {
        List<BaseItem> temp = new ArrayList<>();
        program.type = "free";
        temp.add(program);
        AppApplication.app.addEventsToCalendar(temp);
        FavoritesDbHandler.addFavorite(AppApplication.app, program);
        Logger.logProgramFavourite(program);
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.free_item;
    }

    /**
     * Links a click target to its item: id is the entity id used for navigation and the favourite
     * event, and entity gives access to the program and fragment.
     */
    static class Tag {
        public Tag(int id, FreeItemType entity) {
            this.id = id;
            this.entity = entity;
        }

        public int id;
        public FreeItemType entity;
    }

    /**
     * Looks up each row view once at inflation; each view in free_item must be of the class cast
     * here, or the constructor throws ClassCastException.
     */
    static class ViewHolder extends ViewBinder.ViewHolder {
        BaseTextView time;
        BaseTextView title;
        ImageButton favorite;
        TextView separator;
        TextView separator2;
        ImageView arrow;
        RelativeLayout greenHeaderRL;
        LinearLayout arrowLL;
        SwipeLayout swipeLayout;
        ConstraintLayout clDelete;
        BaseTextView location;

        public ViewHolder(View rootView) {
            super(rootView);
            greenHeaderRL = (RelativeLayout) rootView.findViewById(R.id.greenHeaderRL);
            time = (BaseTextView) rootView.findViewById(R.id.time);
            title = (BaseTextView) rootView.findViewById(R.id.title);
            separator = (TextView) rootView.findViewById(R.id.separator);
            separator2 = (TextView) rootView.findViewById(R.id.separator2);
            favorite = (ImageButton) rootView.findViewById(R.id.favorite);
            arrow = (ImageView) rootView.findViewById(R.id.arrow);
            arrowLL = (LinearLayout) rootView.findViewById(R.id.arrowLL);
            swipeLayout = (SwipeLayout) rootView.findViewById(R.id.swipeLayout);
            clDelete = (ConstraintLayout) rootView.findViewById(R.id.clDelete);
            location = (BaseTextView) rootView.findViewById(R.id.location);
        }
    }
}
