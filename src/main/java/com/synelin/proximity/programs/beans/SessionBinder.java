/*
 * Renders one session row as a horizontally scrollable grid: for each header item it adds a column
 * whose header card sits to the right of the previous one, with that header's program cards
 * stacked underneath. Every card and its favourite button carry a Tag linking the item to its
 * SessionType, and the button also carries the ViewHolder, so click handlers can rescan all cards
 * in the row. Star clicks toggle saved state in FavoritesDbHandler and the calendar, keep a header
 * and its children in step, and post a favourite event request; card clicks open session or
 * program screens. prevHeader and prevItem are layout cursors reset during binding, so cards must
 * be added header first, then its items.
 */
package com.synelin.proximity.programs.beans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.swipe.SwipeLayout;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.Request;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.NavigationUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.view.LockableHorizontalScrollView;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.favorite.FavoriteProgramsFragment;
import com.synelin.proximity.log.Logger;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.utils.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class SessionBinder extends ViewBinder<SessionType, SessionBinder.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Holder of the row bound most recently; the click handlers use the holder stored on the
     * button tag instead.
     */
    private ViewHolder holder;
    /**
     * Parses item start strings in getItemTime; the pattern must match BaseItem.date_start or the
     * shown time falls back to the current time.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Last header card added in the current bind; the next header is placed END_OF it, forming a
     * horizontal row of columns.
     */
    private SwipeLayout prevHeader;
    /**
     * Last child card added under the current header; reset to null per header so the first child
     * anchors below the header.
     */
    private RelativeLayout prevItem;
    private StickyHeaderViewAdapter adapter;

    /**
     * Returns the display width in pixels, or 0 when a is null.
     */
    private int getScreenWidth(Activity a) {
        int width = 0;
        if (null != a) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            a.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            width = displaymetrics.widthPixels;
        }
        return width;
    }

    /**
     * Holds the scroll view that can be locked and the container that receives every header and
     * child card.
     */
    static class ViewHolder extends ViewBinder.ViewHolder {
        RelativeLayout container;
        LockableHorizontalScrollView horizontalScrollView;

        public ViewHolder(View rootView) {
            super(rootView);
            this.horizontalScrollView = ((LockableHorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView));
            this.container = ((RelativeLayout) rootView.findViewById(R.id.container));
        }
    }

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    /**
     * Pairs a card's item with the SessionType it was bound from; set on each card and on each
     * favourite button so handlers can reach both.
     */
    static class Tag {

        public Tag(BaseItem baseItem, SessionType e) {
            this.baseItem = baseItem;
            this.entity = e;
        }

        BaseItem baseItem;
        SessionType entity;
    }

    /**
     * Rebuilds the container from scratch on every bind, since a recycled holder still holds the
     * previous row's cards. Columns are built only when the header list and the items map have the
     * same size; otherwise the container stays empty. Header i uses blackIds entry i both for its
     * view id and as the key of its child list.
     */
    @Override
    public void bindView(StickyHeaderViewAdapter adapter, ViewHolder holder, int position, SessionType e) {
        prevHeader = null;
        this.adapter = adapter;
        this.holder = holder;

        holder.itemView.setTag(e);
        holder.itemView.setOnClickListener(this);
        holder.container.removeAllViews();

        // Rows shown as favourites cannot be scrolled sideways.
        if (e.isFavourite()) {
            holder.horizontalScrollView.setScrollingEnabled(false);
        }

        if (e.getHeaders().size() == e.getItems().size()) {
            for (int i = 0; i < e.getHeaders().size(); i++) {
                // Reset so the first child of this header is placed below the header rather than
                // below the previous column's last child.
                prevItem = null;
                BaseItem h = e.getHeaders().get(i);
                // header view ids are offset so they don't collide with item ids
                int id = (int) e.getBlackIds().get(i) + 1000;
                addHeader(holder, h, id, e);

                List<BaseItem> items = e.getItems().get(e.getBlackIds().get(i));
                Iterator<BaseItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    BaseItem item = iterator.next();
                    addItem(holder, item, id, e);
                }
            }
        }
    }

    /**
     * Adds one swipeable header card. Its delete area runs the same unsave path as the long-press
     * delete; the star reflects the saved state in the favourites database, except in favourite
     * rows where the star is hidden. The card is aligned to the top, placed END_OF the previous
     * header, and then becomes prevHeader.
     */
    private void addHeader(final ViewHolder holder, final BaseItem h, int id, final SessionType e) {
        SwipeLayout lyt = (SwipeLayout) View.inflate(holder.container.getContext(), R.layout.pp_black_session, null);
        lyt.setSwipeEnabled(e.isSwipeToDeleteEnabled());
        RelativeLayout rl = (RelativeLayout) lyt.findViewById(R.id.ppSessionRL);
        rl.setTag(new Tag(h, e));
        rl.setOnClickListener(this);

        final ImageButton favourite = (ImageButton) rl.findViewById(R.id.favourite);
        favourite.setTag(new Tag(h, e));
        // The holder is stored under the container id so manageStarClick can rescan every card in
        // this row.
        favourite.setTag(R.id.container, holder);

        ConstraintLayout cl = (ConstraintLayout) lyt.findViewById(R.id.clDelete);
        cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete(h, favourite);
            }
        });
        if (!e.isFavourite()) {
            if (FavoritesDbHandler.isSessionFavorite(AppApplication.app, "" + h.id, h.parentID)) {
                Log.d("lol", "f: " + h.id + "   type: " + h.parentID);
                favourite.setImageResource(R.drawable.ic_saved_bottom);
            } else {
                favourite.setImageResource(R.drawable.ic_unsaved_bottom);
            }
            favourite.setOnClickListener(this);
        } else {
            favourite.setVisibility(View.GONE);
        }

        BaseTextView title = (BaseTextView) rl.findViewById(R.id.title);
        BaseTextView description = (BaseTextView) rl.findViewById(R.id.subtitle);
        BaseTextView location = (BaseTextView) rl.findViewById(R.id.location);
        location.setVisibility(View.GONE);
        title.setText(h.title);
        description.setText(h.subtitle);

        // Default width is the screen width minus padding on both sides, 35dp and 15dp. It is kept
        // only for favourite rows on tablets; favourite rows on phones take the full screen width,
        // and other rows take 85% of it, e.g. 918 px on a 1080 px screen.
        int itemWidth = getScreenWidth((Activity) holder.container.getContext()) -
                holder.container.getContext().getResources().getDimensionPixelSize(R.dimen.program_item_padding_start) * 2 -
                (int)GeneralUtils.convertDpToPixel( 35 , holder.container.getContext()) - (int)GeneralUtils.convertDpToPixel( 15 , holder.container.getContext());

        boolean isTablet = holder.container.getContext().getResources().getBoolean(R.bool.isTablet);
        if (e.isFavourite()) {
            if (!isTablet)
                itemWidth = getScreenWidth((Activity) holder.container.getContext());
        } else {
            itemWidth = (int) (getScreenWidth((Activity) holder.container.getContext()) * 0.85f);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Right and bottom spacing between cards comes from sessionMargin.
        int margin =  (int)GeneralUtils.convertDpToPixel(holder.container.getResources().getDimension(R.dimen.sessionMargin) , AppApplication.app);
        layoutParams.setMargins(0, 0,
                margin,
                margin);
        // The id must be set before adding, as child cards reference it through BELOW and
        // ALIGN_START.
        lyt.setId(id);
        if (prevHeader != null) {
            layoutParams.addRule(RelativeLayout.END_OF, prevHeader.getId());
        }
        holder.container.addView(lyt, layoutParams);
        prevHeader = lyt;
    }

    /**
     * Adds one child program card showing title, short start time and location. The first child is
     * anchored below its header by the header's view id, later ones below the previous child, all
     * aligned to the header's start edge, giving a vertical column. The card's view id is the item
     * id, which the next sibling references.
     */
    private void addItem(ViewHolder holder, BaseItem item, int id, final SessionType e) {
        RelativeLayout lyt = (RelativeLayout) View.inflate(holder.container.getContext(), R.layout.pp_grey_session, null);
        lyt.setTag(new Tag(item, e));
        lyt.setOnClickListener(this);

        final ImageButton favourite = (ImageButton) lyt.findViewById(R.id.favourite);
        favourite.setTag(new Tag(item, e));
        favourite.setTag(R.id.container, holder);
        if (!e.isFavourite()) {
            if (FavoritesDbHandler.isSessionFavorite(AppApplication.app, "" + item.id, item.parentID)) {
                Log.d("lol", "sz: " + item.id + "   type: " + item.parentID);
                favourite.setImageResource(R.drawable.ic_saved_grey);
            } else {
                favourite.setImageResource(R.drawable.ic_unsaved_grey);
            }
            favourite.setOnClickListener(this);
        } else {
            favourite.setVisibility(View.GONE);
        }

        BaseTextView title = (BaseTextView) lyt.findViewById(R.id.title);
        BaseTextView description = (BaseTextView) lyt.findViewById(R.id.subtitle);
        BaseTextView location = (BaseTextView) lyt.findViewById(R.id.location);
        title.setText(item.title);
        description.setText(getItemTime(item));
        location.setText(item.location);

        int itemWidth = getScreenWidth((Activity) holder.container.getContext()) -
                holder.container.getContext().getResources().getDimensionPixelSize(R.dimen.program_item_padding_start) * 2
                - (int)GeneralUtils.convertDpToPixel( 35 , holder.container.getContext()) - (int)GeneralUtils.convertDpToPixel( 15 , holder.container.getContext());

        boolean isTablet = holder.container.getContext().getResources().getBoolean(R.bool.isTablet);
        if (e.isFavourite()) {
            if (!isTablet)
                itemWidth = getScreenWidth((Activity) holder.container.getContext());
        } else {
            itemWidth = (int) (getScreenWidth((Activity) holder.container.getContext()) * 0.85f);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (prevItem == null) {
            layoutParams.addRule(RelativeLayout.BELOW, id);
            layoutParams.addRule(RelativeLayout.ALIGN_START, id);
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, prevItem.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_START, prevItem.getId());
        }
        int margin =  (int)GeneralUtils.convertDpToPixel(holder.container.getResources().getDimension(R.dimen.sessionMargin) , AppApplication.app);
        layoutParams.setMargins(0, 0,
                margin, margin);

        lyt.setId(item.id);
        holder.container.addView(lyt, layoutParams);
        prevItem = lyt;
    }

    /**
     * Formats the item's start in CalendarUtils short form. If date_start fails to parse, the
     * error is logged and the calendar keeps the current time, so that time is shown.
     */
    private String getItemTime(BaseItem b) {

        final Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(b.date_start));
        } catch (Exception ex) {
            Log.d("lol", "parseEx 1: " + ex.getMessage());
        }

        return CalendarUtils.getFormattedDate(cal, CalendarUtils.KIND_SHORT);
    }

    /**
     * Unsaves one item by removing its calendar event and its favourites record, keyed by id text
     * and parentID.
     */
    private void deleteItems(BaseItem b) {
        List<BaseItem> list = new ArrayList<>();
        list.add(b);

        AppApplication.app.deleteEventFromCalendar(list);
        FavoritesDbHandler.deleteSessionFavorite(AppApplication.app, "" + b.id, b.parentID);
    }

    /**
     * Saves one item: marks its type as sessionItem, adds a calendar event, stores it as a
     * favourite and logs the action.
     */
    private void addItems(BaseItem b) {
        List<BaseItem> list = new ArrayList<>();
        b.type = "sessionItem";
        list.add(b);

        AppApplication.app.addEventsToCalendar(list);
        FavoritesDbHandler.addFavorite(AppApplication.app, b);
        Logger.logProgramFavourite(b);
    }


    /**
     * Star buttons toggle saved state. Any other view is treated as a card: its Tag is read from
     * the favourite button inside its arrowLL, so every card layout must contain one. A parentID
     * of -1 marks a header, which opens the session plan screen with its item and favourite flag;
     * any other item opens the programs sub screen by id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.favourite) {
            ImageButton ib = (ImageButton) v;
            if (ib.getTag() instanceof Tag) {
                manageStarClick(((Tag) ib.getTag()).baseItem, ib);
            }
        } else {
            Tag t = (Tag) ((ImageButton) ((LinearLayout) v.findViewById(R.id.arrowLL)).findViewById(R.id.favourite)).getTag();
            BaseItem b = t.baseItem;

            if(b.parentID == -1) {

                NavigationUtils.create( )
                        .setContext( v.getContext( ) )
                        .setIntentFlags( Intent.FLAG_ACTIVITY_NEW_TASK )
                        .setAction( AppGlobals.PROGRAM_PLAN_MAIN_ACTION )
                        .addData( "contentType" , "sessions" )
                        .addData( "contentId" , "" + b.id )
                        .addData( "isFavourite" , t.entity.isFavourite( ) )
                        .addData( "baseItem" , b )
                        .navigate( );

            } else {
                NavigationUtils.create( )
                        .setIntentFlags( Intent.FLAG_ACTIVITY_NEW_TASK )
                        .setContext( AppApplication.app )
                        .addData( "contentType" , "programs" )
                        .addData( "contentId" , "" + b.id )
                        .setAction( AppGlobals.PROGRAM_PLAN_SUB_ACTION )
                        .navigate( );
            }

        }

    }

    /**
     * Toggles the saved state of b, taking the database as the source of truth rather than the
     * icon, and keeps header and children in step. A header is recognised by being in the entity's
     * header list; a child's header is the one whose id equals the child's parentID. Every card in
     * holder.container must have an arrowLL with a Tag-carrying favourite button, as the loops
     * below cast each child that way.
     */
    private void manageStarClick(BaseItem b, ImageButton ib) {
        boolean bol = FavoritesDbHandler.isSessionFavorite(AppApplication.app, "" + b.id, b.parentID);
        Tag t = (Tag) ib.getTag();
        ViewHolder holder = (ViewHolder) ib.getTag(R.id.container);
        if (bol) {
            deleteItems(b);

            // Unsaving a child: while scanning the cards, count this header's children that are
            // now unsaved; once the count equals the header's child total, the header is unsaved
            // too and its star cleared. Example: for a header with 3 programs where only this one
            // was saved, the count reaches 3 at its third child.
            if (!t.entity.getHeaders().contains(b)) {
                for (BaseItem item : t.entity.getHeaders()) {
                    if (b.parentID == item.id) {
                        int cnt = 0;
                        for (int i = 0; i < holder.container.getChildCount(); i++) {
                            ImageButton iv = (ImageButton) ((LinearLayout) holder.container.getChildAt(i).findViewById(R.id.arrowLL)).findViewById(R.id.favourite);
                            Tag tag = (Tag) iv.getTag();
                            BaseItem bi = tag.baseItem;
                            if (bi.parentID == item.id) {
                                if (!FavoritesDbHandler.isSessionFavorite(AppApplication.app, "" + bi.id, bi.parentID)) {
                                    cnt++;
                                }

                                // The child total comes from the entity's items map keyed by
                                // header id for favourite rows, and from the header's programs
                                // list otherwise.
                                int itemSize = 0;
                                if (t.entity.isFavourite()) {
                                    itemSize = t.entity.getItems().get(item.id).size();
                                } else {
                                    itemSize = item.items.get("programs").size();
                                }
                                // no child of this header is saved any more, so unsave the header too
                                if (cnt == itemSize) {
                                    deleteItems(item);
                                    for (int j = 0; j < holder.container.getChildCount(); j++) {
                                        ImageButton headerIv = (ImageButton) ((LinearLayout) holder.container.getChildAt(j).findViewById(R.id.arrowLL)).findViewById(R.id.favourite);
                                        Tag headerTag = (Tag) headerIv.getTag();
                                        BaseItem headerBi = headerTag.baseItem;
                                        if (headerBi.id == item.id && headerBi.parentID == -1) {
                                            headerIv.setImageResource(R.drawable.ic_unsaved_bottom);
                                            break;
                                        }
                                    }

                                }
                            }
                        }
                        // Stops after the first header whose id matches.
                        break;
                    }
                }

                ib.setImageResource(R.drawable.ic_unsaved_grey);
            } else {

                // Unsaving a header: its children come from its programs list, or else from the
                // entity's items keyed by the entity id; if neither exists, only the header itself
                // was unsaved above and no icon changes.
                List<BaseItem> items = null;

                if (t.baseItem.items != null && t.baseItem.items.containsKey("programs")) {
                    items = t.baseItem.items.get("programs");
                } else {
                    if (t.entity.getItems() != null && t.entity.getItems().containsKey(t.entity.getId())) {
                        items = t.entity.getItems().get(t.entity.getId());
                    }
                }

                if (items != null) {
                    Iterator<BaseItem> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        BaseItem item = iterator.next();
                        // parentID is set to the header's id first, as the favourites record is
                        // keyed by id and parentID.
                        item.parentID = t.baseItem.id;
                        deleteItems(item);
                    }
                    for (int i = 0; i < holder.container.getChildCount(); i++) {
                        ImageButton iv = (ImageButton) ((LinearLayout) holder.container.getChildAt(i).findViewById(R.id.arrowLL)).findViewById(R.id.favourite);
                        iv.setImageResource(R.drawable.ic_unsaved_grey);
                    }
                    ib.setImageResource(R.drawable.ic_unsaved_bottom);
                }


            }

        } else {
            // Saving a child also saves its header: the header's record is removed and re-added so
            // it is stored afresh, and its star is set. A favourite event of type programs is then
            // posted for b.
            addItems(b);
            if (!t.entity.getHeaders().contains(b)) {
                for (BaseItem item : t.entity.getHeaders()) {
                    if (b.parentID == item.id) {
                        for (int i = 0; i < holder.container.getChildCount(); i++) {
                            ImageButton iv = (ImageButton) ((LinearLayout) holder.container.getChildAt(i).findViewById(R.id.arrowLL)).findViewById(R.id.favourite);
                            Tag tag = (Tag) iv.getTag();
                            BaseItem bi = tag.baseItem;
                            if (bi.id == item.id && bi.parentID == -1) {
                                deleteItems(bi);
                                addItems(bi);
                                iv.setImageResource(R.drawable.ic_saved_bottom);
                                break;
                            }
                        }
                        break;
                    }
                }

                ib.setImageResource(R.drawable.ic_saved_grey);

                Map<String, String> map = new LinkedHashMap<>();
                map.put("id", String.valueOf(t.baseItem.id));
                map.put("type", "programs");

                Request request = RequestManager.PostEvent("favourite", AppApplication.app, map);

                if (request != null) {
                    request.run(AppApplication.app, null);
                }

            } else {
                // Saving a header: each child card whose id is in the header's programs list is
                // re-saved and starred. b.items must hold a programs list here.
                for (int i = 0; i < holder.container.getChildCount(); i++) {
                    ImageButton iv = (ImageButton) ((LinearLayout) holder.container.getChildAt(i).findViewById(R.id.arrowLL)).findViewById(R.id.favourite);
                    Tag tag = (Tag) iv.getTag();
                    BaseItem bi = tag.baseItem;
                    if (bi.parentID != -1) {
                        Iterator<BaseItem> iterator = b.items.get("programs").iterator();
                        while (iterator.hasNext()) {
                            BaseItem item = iterator.next();
                            if (item.id == bi.id) {
                                deleteItems(bi);
                                addItems(bi);
                                iv.setImageResource(R.drawable.ic_saved_grey);
                            }
                        }
                    }
                }

                ib.setImageResource(R.drawable.ic_saved_bottom);
                Map<String, String> map = new LinkedHashMap<>();
                map.put("id", String.valueOf(t.baseItem.id));
                map.put("type", "sessions");

                Request request = RequestManager.PostEvent("favourite", AppApplication.app, map);

                if (request != null) {
                    request.run(AppApplication.app, null);
                }
            }
        }

    }

    /**
     * Only rows whose fragment is the favourites list offer a delete dialog on long press; the
     * event is consumed either way.
     */
    @Override
    public boolean onLongClick(View v) {
        Tag t = (Tag) v.getTag();
        if (t.entity.getFragment() instanceof FavoriteProgramsFragment) {

            ImageButton ib = (ImageButton) ((LinearLayout) v.findViewById(R.id.arrowLL)).findViewById(R.id.favourite);
            showDeleteDialog(t.baseItem, ib);
        }
        return true;
    }

    /**
     * Asks for confirmation; the negative button, labelled delete, runs delete, and the neutral
     * button only closes the dialog.
     */
    public void showDeleteDialog(final BaseItem b, final ImageButton view) {
        final Tag t = (Tag) view.getTag();

        AlertDialog alertDialog = new AlertDialog.Builder(t.entity.getFragment().getActivity()).create();
        alertDialog.setTitle(t.entity.getFragment().getString(R.string.Would_you_like_to_delete));
        alertDialog.setCancelable(true);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, t.entity.getFragment().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                delete(b, view);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, t.entity.getFragment().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Reuses the star toggle, which unsaves the item when the database has it saved, then restarts
     * the fragment so the list is rebuilt. The cast requires the entity's fragment to be a
     * FavoriteProgramsFragment.
     */
    private void delete(BaseItem b, ImageButton ib) {
        Tag t = (Tag) ib.getTag();
        manageStarClick(b, ib);
        ((FavoriteProgramsFragment) t.entity.getFragment()).restartFragment();
    }

    /**
     * Each session row is inflated from the horizontal layout that holds the scroll view and the
     * card container.
     */
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.pp_horizontal_rv;
    }

}
