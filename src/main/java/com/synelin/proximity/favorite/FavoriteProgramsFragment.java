/*
 * Loads the favorited program entries from the favorites database and turns them into rows for a
 * sticky-header list, or shows an empty message when there are none. onViewCreated runs the query
 * and passes the results to populate. populate sorts each entry into session, green header, green
 * child, simple program or free rows by its type prefix, and collects the distinct days it sees.
 * Each day becomes a date row, and all rows are sorted together by their start-time strings, so a
 * day's date row comes before that day's entries. The rows are then framed by top and bottom tab
 * rows and bound to a StickyHeaderViewAdapter. restartFragment rebuilds the view by detaching and
 * reattaching the fragment.
 */
package com.synelin.proximity.favorite;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.db.DbHelper;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.programs.beans.BreakType;
import com.synelin.proximity.programs.beans.DateBinder;
import com.synelin.proximity.programs.beans.DateType;
import com.synelin.proximity.programs.beans.FreeItemBinder;
import com.synelin.proximity.programs.beans.FreeItemType;
import com.synelin.proximity.programs.beans.GreenBinder;
import com.synelin.proximity.programs.beans.GreenHeaderItemBinder;
import com.synelin.proximity.programs.beans.GreenHeaderType;
import com.synelin.proximity.programs.beans.GreenType;
import com.synelin.proximity.programs.beans.SessionBinder;
import com.synelin.proximity.programs.beans.SessionHeaderType;
import com.synelin.proximity.programs.beans.SessionType;
import com.synelin.proximity.programs.beans.SimpleProgramHeaderItemBinder;
import com.synelin.proximity.programs.beans.SimpleProgramHeaderType;
import com.synelin.proximity.programs.beans.TabFavoriteBottomBinder;
import com.synelin.proximity.programs.beans.TabFavoriteProgramBottomType;
import com.synelin.proximity.programs.beans.TabFavoriteProgramTopType;
import com.synelin.proximity.programs.beans.TabFavoriteTopBinder;
import com.synelin.proximity.utils.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class FavoriteProgramsFragment extends AppFragment implements  Comparator<BaseItem> {

    /**
     * Matches types starting with greenItem, simpleProgramItem, free or empty_session_program, or
     * equal to sessionItem exactly; these are the same prefixes that populate checks to choose a
     * branch.
     */
    public static String GET_ALL_QUERY =  DbHelper.favorites_type + " LIKE 'greenItem%'"+
            " OR " + DbHelper.favorites_type + " = 'sessionItem'" +
            " OR " + DbHelper.favorites_type + " LIKE 'simpleProgramItem%'"+
            " OR " + DbHelper.favorites_type + " LIKE 'free%'"+
            " OR " + DbHelper.favorites_type + " LIKE 'empty_session_program%'";
    private LinearLayout emptyLL;

    private RelativeLayout root;
    private LinearLayout stickyListLL;


    private RecyclerView recyclerView = null;
    private TextView emptyText = null;

    /**
     * Parses and formats the "yyyy-MM-dd HH:mm:ss" strings; because that layout sorts
     * lexicographically in time order, populate and both comparators compare start times as plain
     * strings.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


    public FavoriteProgramsFragment() {
        layoutId = R.layout.fragment_favorite_program_plan_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tablets get the event list background and phones get the default background.
        if (getResources().getBoolean(R.bool.isTablet)) {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.event_list_bg));
        } else {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.defaultBackground));
        }
        ArrayList<BaseItem> items = FavoritesDbHandler.getAllFavorites(AppApplication.app, GET_ALL_QUERY);
        // A null or empty result shows only the empty message, so populate always receives at
        // least one item.
        if (items == null || items.size() == 0) {
            emptyLL.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.You_no_any_favourites_yet));
        } else {
            emptyText.setVisibility(View.GONE);
            populate(items);
        }
    }

    /**
     * Builds "start - end" in CalendarUtils.KIND_SHORT form, with d minutes added to the end and a
     * null d counted as zero; for example, start 09:00, end 10:30 and d "15" give an end of 10:45.
     * If parsing fails, the exception is logged and each calendar that was not set keeps the
     * current time, so a label is still returned.
     */
    private String getGreenHeaderTypeTime(String s, String e, String d){
        Calendar sCal = Calendar.getInstance();
        Calendar eCal = Calendar.getInstance();
        try {
            sCal.setTime(sdf.parse(s));
            eCal.setTime(sdf.parse(e));
            eCal.add(Calendar.MINUTE, Integer.parseInt( d == null ? "0" : d));
        } catch (Exception ew){
            Log.d("lol", "parseEx 2: " + ew.getMessage());
            ew.printStackTrace();

        }
        return CalendarUtils.getFormattedDate(sCal, CalendarUtils.KIND_SHORT) +
                " - " +
                CalendarUtils.getFormattedDate(eCal, CalendarUtils.KIND_SHORT);
    }

    /**
     * Parses both calendars from the same start and moves the end forward by the duration in
     * minutes, so start 14:00 with duration "45" gives "14:00 - 14:45". A null or non-numeric
     * duration throws inside the try, which leaves the end equal to the start.
     */
    private void setSimpleProgramHeaderTypeTime(SimpleProgramHeaderType type){
        Calendar sCal = Calendar.getInstance();
        Calendar eCal = Calendar.getInstance();
        try {
            sCal.setTime(sdf.parse(type.getDate_start()));
            eCal.setTime(sdf.parse(type.getDate_start()));
            eCal.add(Calendar.MINUTE, Integer.valueOf(type.getDuration()));
        } catch (Exception ew){
            Log.d("lol", "parseEx 3: " + ew.getMessage());
        }
        type.setTime(CalendarUtils.getFormattedDate(sCal, CalendarUtils.KIND_SHORT) +
                " - " +
                CalendarUtils.getFormattedDate(eCal, CalendarUtils.KIND_SHORT));
    }

    /**
     * Works the same way for free rows; any parse or number failure is logged, and the time label
     * is still written from whatever the calendars hold.
     */
    private void setFreeItemTypeTime(FreeItemType type){
        Calendar sCal = Calendar.getInstance();
        Calendar eCal = Calendar.getInstance();
        try {
            sCal.setTime(sdf.parse(type.getDate_start()));
            eCal.setTime(sdf.parse(type.getDate_start()));
            eCal.add(Calendar.MINUTE, Integer.valueOf(type.getDuration()));
        } catch (Exception ew){
            Log.d("lol", "parseEx 3: " + ew.getMessage());
        }
        type.setTime(CalendarUtils.getFormattedDate(sCal, CalendarUtils.KIND_SHORT) +
                " - " +
                CalendarUtils.getFormattedDate(eCal, CalendarUtils.KIND_SHORT));
    }

    /**
     * Each bucket list collects one kind of row. The buckets are merged and sorted only at the
     * end, so rows can be added in any order. recyclerView must already be bound, because its
     * layout manager and adapter are replaced here.
     */
    public void populate(ArrayList<BaseItem> items){

        List<GreenHeaderType> gHeaders = new ArrayList<GreenHeaderType>();
        List<DateType> dates = new ArrayList<>();
        // Holds the "yyyy-MM-dd" part of each start; the set removes duplicates so each day gets a
        // single date row.
        Set<String> tempDates = new HashSet<>();

        List<GreenType> gLoneList = new ArrayList<>();
        List<SessionType> sessionList = new ArrayList<>();
        List<SimpleProgramHeaderType> spList = new ArrayList<>();
        List<FreeItemType> fiList = new ArrayList<>();


        for(BaseItem i : items){

            // These types carry a header name after ";;", e.g. "greenItem;;Workshops" belongs to
            // the header "Workshops"; an entry that doesn't split into exactly two parts adds no
            // row.
            if (i.type.startsWith("greenItem") || i.type.startsWith("empty_session_program")) {
                String[] type = i.type.split(";;");
                if(type.length == 2){
                    GreenType gt = null;
                    // empty_session_program entries only add to or create a header; only greenItem
                    // entries also get their own GreenType row.
                    if(!i.type.startsWith("empty_session_program")) {
                        gt = new GreenType(i, i.id, i.title, i.location, i.date_start, i.duration);
                        gt.setHeaderName(type[1]);
                        gLoneList.add(gt);
                    }
                    boolean found = false;
                    // Linear search by title: a later item with a known title joins that header's
                    // programs, and the first item with a new title creates the header below.
                    for(GreenHeaderType gh : gHeaders){
                        if(gh.getTitle().equals(type[1])){
                            gh.getPrograms().add(i);
                            found = true;
                            break;
                        }
                    }

                    // Scans every entry with the same header title to find the earliest date_start
                    // and the latest date_end, both starting from this item's start. nd records
                    // whether any date_end was taken.
                    if(!found){
                        String headerTitle = type[1];
                        String timeStart = i.date_start;
                        String timeEnd =  i.date_start;
                        boolean nd = false;
                        for(BaseItem it : items){
                            String[] itp = it.type.split(";;");
                            if(itp.length != 2)continue;
                            if(itp[1].equals(headerTitle)){
                                if(timeStart == null
                                        || (it.date_start != null
                                        && it.date_start.compareTo(timeStart) < 0)){
                                    timeStart = it.date_start;
                                }

                                if(timeEnd == null
                                        || (it.date_end != null
                                        && it.date_end.compareTo(timeEnd) > 0)){
                                    timeEnd = it.date_end;
                                    nd = true;
                                }
                            }
                        }
                        // If no entry supplied an end, the end becomes the start plus this item's
                        // duration, e.g. 09:00 with "30" gives 09:30; a parse failure leaves the
                        // end unchanged.
                        if(!nd && i.duration != null){
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Calendar cal = GregorianCalendar.getInstance();
                                cal.setTime(format.parse(timeEnd));
                                cal.add(Calendar.MINUTE, Integer.valueOf(i.duration));
                                timeEnd = format.format(cal.getTime());
                            } catch (Exception ee){}
                        }

                        // The header takes its parentID and session from the first item that named
                        // it.
                        GreenHeaderType gh = new GreenHeaderType(i.parentID, headerTitle, new ArrayList<BaseItem>());
                        BaseItem session = i;

                        gh.setSession(session);
                        gh.getPrograms().add(i);
                        gh.setFragment(this);
                        gh.setFavourite(true);

                        gh.setDate_start(timeStart);
                        gh.setSwipeToDeleteEnabled(true);

                        tempDates.add(timeStart.split(" ")[0]);

                        // Passes "0" because timeEnd already includes any duration.
                        gh.setTime(getGreenHeaderTypeTime(timeStart, timeEnd, "0"));

                        gHeaders.add(gh);
                    }
                }
            }else if (i.type.startsWith("sessionItem")) {
                List<BaseItem> programs = new ArrayList<>();
                List<Integer> ids = new ArrayList<>();
                Map<Integer, List<BaseItem>> progPerServerSessionID = new HashMap<>();
                BaseItem session = i;
                // Only top-level sessions (parentID -1) become rows; entries with a parent are
                // gathered as that session's programs below.
                if (session.parentID != -1) { //we only want sessions
                    continue;
                }
                programs.add(session);
                tempDates.add(session.date_start.split(" ")[0]);
                ids.add(session.id);
                List<BaseItem> serverSessionPrograms = new ArrayList<>();
                // Collects each favorite whose parentID equals this session's id. The put stores
                // the same list on every pass, so the map ends with a single key: the session id.
                for (BaseItem iii : items) {
                    if (iii.parentID == session.id) {
                        serverSessionPrograms.add(iii);
                    }
                    progPerServerSessionID.put(session.id, serverSessionPrograms);
                }
                SessionType sessionType = new SessionType(session.id, session.date_start, programs, ids, progPerServerSessionID);
                sessionType.setFragment(this);
                sessionType.setFavourite(true);
                sessionType.setSwipeToDeleteEnabled(true);
                
                sessionList.add(sessionType);
            }else if (i.type.startsWith("simpleProgramItem")) {

                // The day key is the text before the first space, which is the date part of the
                // start.
                tempDates.add(i.date_start.split(" ")[0]);
                SimpleProgramHeaderType pt = new SimpleProgramHeaderType(i.id, i.title);

                pt.setDate_start(i.date_start);
                pt.setProgram(i);
                pt.setDuration(i.duration);
                pt.setLocation(i.location);
                pt.setFragment(this);
                pt.setFavourite(true);
                setSimpleProgramHeaderTypeTime(pt);
                spList.add(pt);

            }else if (i.type.startsWith("free")) {

                // A free item with no own start is filed under the day of its
                // inherited_date_start; the comparator uses the same fallback.
                if(i.date_start != null)tempDates.add(i.date_start.split(" ")[0]);
                else tempDates.add(i.inherited_date_start.split(" ")[0]);

                FreeItemType fit =  new FreeItemType(i.id,
                        i.date_start,
                        i.duration,
                        i.title);
                fit.setDate_start(i.date_start);
                fit.setProgram(i);
                fit.setSwipeToDeleteEnabled(true);
                fit.setTextColor(i.text_color);
                fit.setHorizontalColor(i.horizontal_color);
                fit.setDuration(i.duration);
                fit.setLocation(i.location);
                fit.setFragment(this);
                fit.setFavourite(true);
                setFreeItemTypeTime(fit);
                fiList.add(fit);
            }
        }

        // Sorting the day strings gives the date rows increasing ids. Each date row starts at
        // "00:00:00", so it sorts before every entry on that day.
        List<String> tempDatesList = new ArrayList<>();
        tempDatesList.addAll(tempDates);
        Collections.sort(tempDatesList);
        int did = 0;
        for(String s : tempDatesList){
            dates.add(new DateType(did, s + " 00:00:00", s));
            did++;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        final List<DataBean> data = new ArrayList<>();

        data.addAll(dates);
        data.addAll(sessionList);
        data.addAll(gHeaders);
        data.addAll(gLoneList);
        data.addAll(spList);
        data.addAll(fiList);

        // Takes each row's start string by its class; a class not listed here compares as "". A
        // free row with a null or empty start uses its program's inherited_date_start instead.
        Collections.sort(data, new Comparator<DataBean>() {
            @Override
            public int compare(DataBean o1, DataBean o2) {
                String ot1 = "";
                String ot2 = "";
                if(o1 instanceof GreenHeaderType)ot1 = ((GreenHeaderType) o1).getDate_start();
                if(o1 instanceof BreakType)ot1 = ((BreakType) o1).getDate_start();
                if(o1 instanceof SessionHeaderType)ot1 = ((SessionHeaderType) o1).getDate_start();
                if(o1 instanceof SessionType)ot1 = ((SessionType) o1).getDate_start();
                if(o1 instanceof DateType)ot1 = ((DateType) o1).getDate_start();
                if(o1 instanceof GreenType)ot1 = ((GreenType) o1).getDate_start();
                if(o1 instanceof SimpleProgramHeaderType)ot1 = ((SimpleProgramHeaderType) o1).getDate_start();
                if(o1 instanceof FreeItemType){
                    FreeItemType fi = ((FreeItemType) o1);
                    if(fi.getDate_start() != null && !fi.getDate_start().isEmpty()) {
                        ot1 = ((FreeItemType) o1).getDate_start();
                    } else {
                        ot1 = ((FreeItemType) o1).getProgram().inherited_date_start;
                    }
                }

                if(o2 instanceof GreenHeaderType)ot2 = ((GreenHeaderType) o2).getDate_start();
                if(o2 instanceof BreakType)ot2 = ((BreakType) o2).getDate_start();
                if(o2 instanceof SessionHeaderType)ot2= ((SessionHeaderType) o2).getDate_start();
                if(o2 instanceof SessionType)ot2 = ((SessionType) o2).getDate_start();
                if(o2 instanceof DateType)ot2 = ((DateType) o2).getDate_start();
                if(o2 instanceof GreenType)ot2 = ((GreenType) o2).getDate_start();
                if(o2 instanceof SimpleProgramHeaderType)ot2 = ((SimpleProgramHeaderType) o2).getDate_start();
                if(o2 instanceof FreeItemType){
                    FreeItemType fi = ((FreeItemType) o2);
                    if(fi.getDate_start() != null && !fi.getDate_start().isEmpty()) {
                        ot2 = ((FreeItemType) o2).getDate_start();
                    } else {
                        ot2 = ((FreeItemType) o2).getProgram().inherited_date_start;
                    }
                }

                /**
                 * Suffix keeps green items after other items with the same start time
                 */
                if(o1 instanceof GreenType)ot1 += "_";
                if(o2 instanceof GreenType)ot2 += "_";

                // Collections.sort is stable, so rows with equal keys keep their addAll order:
                // dates, sessions, green headers, green rows, simple programs, free rows.
                return ot1.compareTo(ot2);
            }
        });

        // The tab rows are added after sorting, so they stay first and last.
        data.add(0, new TabFavoriteProgramTopType());
        data.add(new TabFavoriteProgramBottomType());

        // Each row class is paired with its binder, and DateBinder is registered again with the
        // pp_date_fav_header_sticky layout.
        StickyHeaderViewAdapter adapter = new StickyHeaderViewAdapter(data)
                .RegisterItemType(new DateBinder())
                .RegisterItemType(new SessionBinder())
                .RegisterItemType(new GreenHeaderItemBinder())
                .RegisterItemType(new GreenBinder())
                .RegisterItemType(new SimpleProgramHeaderItemBinder())
                .RegisterItemType(new FreeItemBinder())
                .RegisterItemType(new TabFavoriteTopBinder())
                .RegisterItemType(new TabFavoriteBottomBinder())

                .RegisterItemType(R.layout.pp_date_fav_header_sticky, new DateBinder());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int compare(BaseItem e1, BaseItem e2) {
        // Orders items by their raw start strings, which match time order for this date format.
        return e1.date_start.compareTo(e2.date_start);
    }

    /**
     * Detaching and reattaching recreates the view, which runs onViewCreated again and reloads
     * from the database. When no favorite programs remain, the parent, which must be a
     * FavoriteFragment, is also asked to restart.
     */
    public void restartFragment(){
        int favs = FavoritesDbHandler.hasFavoriteProgram(getContext());
        if (favs == 0) {
            if(getFragmentManager() != null)getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            ((FavoriteFragment)getParentFragment()).restartFragment();
        } else {
            if(getFragmentManager() != null)getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }
}
