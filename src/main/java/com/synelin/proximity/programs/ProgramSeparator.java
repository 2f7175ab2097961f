/*
 * Turns flat lists of programs, sessions and free items into one sorted list of view beans for a
 * single day, for a sticky-header list adapter. The caller passes the three lists through init and
 * then calls separate with a date prefix. separate rebuilds every output list, fills an id-keyed
 * map of programs, and runs fixed stages in order: breaks; groups built from sessions that hold
 * session-type programs, with headers spanning them; green headers and items; stand-alone
 * programs; dated free items; and undated free items placed under an anchor bean. Later stages
 * read earlier results, and several stages write back into the input BaseItem objects.
 */
package com.synelin.proximity.programs;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;

import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.programs.beans.BreakType;
import com.synelin.proximity.programs.beans.FreeItemType;
import com.synelin.proximity.programs.beans.GreenHeaderType;
import com.synelin.proximity.programs.beans.GreenType;
import com.synelin.proximity.programs.beans.SessionHeaderType;
import com.synelin.proximity.programs.beans.SessionType;
import com.synelin.proximity.programs.beans.SimpleProgramHeaderType;
import com.synelin.proximity.utils.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tellh.com.stickyheaderview_rv.adapter.DataBean;

/**
 * Orders BaseItems by ascending id; separate sorts session groups and each session's programs with
 * this instance, so "first" and "last" in those stages mean lowest and highest id, not earliest
 * and latest time.
 */
public class ProgramSeparator implements Comparator<BaseItem> {

    /**
     * Sessions whose items map may hold a "programs" list of stubs; only each stub's id is used,
     * and the full program is looked up in itemsMap.
     */
    public ArrayList<BaseItem> sessions;
    /**
     * Every program of the event; the source for itemsMap and the scan order that noInBetween
     * walks.
     */
    public ArrayList<BaseItem> programs;
    /**
     * Free items; those with a date_start are placed by their time, those with an under_id are
     * inserted below another bean.
     */
    public ArrayList<BaseItem> freeItems;

    /**
     * Programs keyed by their id as a decimal string, rebuilt at the start of each separate call;
     * session stub ids are resolved through it.
     */
    public HashMap<String, BaseItem> itemsMap;

    /**
     * Shared parser for the time helpers, using the device locale; the local formatters inside
     * separate are built without one.
     */
    private SimpleDateFormat sdf;

    public List<BreakType> breaks;
    public List<SessionHeaderType> sessionHeaders;
    /**
     * Filled both from sessions whose programs all fall on the day and from stand-alone
     * session-type programs, the latter with an empty program list.
     */
    public List<GreenHeaderType> greenHeaders;
    public List<GreenType> greenItems;
    /**
     * Holds only plenary programs that no session lists.
     */
    public List<SimpleProgramHeaderType> simplePrograms;
    public List<FreeItemType> freeItemsWithDates;
    /**
     * One entry per session header, in header order.
     */
    public List<SessionType> sessionItems;
    /**
     * Sessions that hold at least one session-type program starting on the separated day; they
     * drive the session headers and are kept out of the green items.
     */
    public List<BaseItem> blackSessionItems;

    /**
     * Final flat list of beans for the adapter: sorted, then extended with undated free items.
     */
    public ArrayList<DataBean> list;

    /**
     * Creates the empty output lists so that reading them before the first separate gives empty
     * results; the input lists stay null until init.
     */
    public ProgramSeparator() {
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        breaks = new ArrayList<>();
        sessionHeaders = new ArrayList<>();
        greenHeaders = new ArrayList<>();
        greenItems = new ArrayList<>();
        simplePrograms = new ArrayList<>();
        freeItemsWithDates = new ArrayList<>();
        sessionItems = new ArrayList<>();
        blackSessionItems = new ArrayList<>();
        list = new ArrayList<>();
    }

    /**
     * Call this method to pass data to separate. IMPORTANT!
     */
    public void init(ArrayList<BaseItem> programs, ArrayList<BaseItem> sessions,
                     ArrayList<BaseItem> freeItems) {
        // The lists are stored as the same references, so changes the caller makes to them show up
        // in the next separate call.
        this.programs = programs;
        this.sessions = sessions;
        this.freeItems = freeItems;
    }

    /**
     * Call this method after init for separate list
     */
    public void separate(String date) {
        // Everything is cleared first so that separating another day does not mix in results from
        // the previous call.
        breaks.clear();
        sessionHeaders.clear();
        greenHeaders.clear();
        greenItems.clear();
        simplePrograms.clear();
        freeItemsWithDates.clear();
        sessionItems.clear();
        blackSessionItems.clear();
        list.clear();

        itemsMap = new HashMap<>();
        // A later program with the same id replaces the earlier one in the map.
        for (BaseItem pr : programs) {
            itemsMap.put("" + pr.id, pr);
        }

        // Breaks match by date prefix alone, so date is expected as the start of date_start in
        // yyyy-MM-dd form; a missing duration counts as zero minutes.
        for (BaseItem p : programs) {
            if (p.program_type.equals("break")) {
                if (p.date_start.startsWith(date)) {
                    BreakType breakType = new BreakType(p.id, p.date_start, p.duration != null ? p.duration : "0", p.title);
                    breaks.add(breakType);
                    setBreakTypeTime(breakType);
                }
            }
        }

        // A session becomes a group when at least one of its programs is a session-type program
        // starting on the day. The location and start copied onto the session come from the first
        // such program in the session's list order, not the earliest in time.
        for (BaseItem s : sessions) {
            if (s.items.containsKey("programs")) {
                int programsCount = 0;

                String date_start = null;
                String location = null;


                for (BaseItem i : s.items.get("programs")) {
                    BaseItem sp = itemsMap.get("" + i.id);
                    if (sp.date_start != null && sp.date_start.startsWith(date)) {
                        if (sp.program_type != null && sp.program_type.equals("session")) {
                            if (programsCount == 0) {
                                location = sp.location;
                                date_start = sp.date_start;
                            }
                            programsCount++;
                        }
                    }
                }
                if (programsCount > 0 && date_start != null) {
                    s.location = location;
                    s.date_start = date_start;
                    blackSessionItems.add(s);
                }
            }
        }
        // Sorting by id fixes the order in which groups are handled; headers made for earlier
        // groups block later groups whose start falls inside them (see notInSessionHeaders).
        Collections.sort(blackSessionItems, this);
        if (blackSessionItems.size() > 0) {
            for (BaseItem sp : blackSessionItems) {

                //Add session headers
                SessionHeaderType sht = null;
                // The header start is the lowest-id program of this group, of any type, that
                // starts on the day and lies outside every existing header's span; the header
                // takes that program's id, and the group gets no header when none qualifies.
                if (sp.items != null && sp.items.containsKey("programs")) {
                    ArrayList<BaseItem> blackSessionPrograms = new ArrayList<>();
                    for (BaseItem i : sp.items.get("programs")) {
                        BaseItem spr = itemsMap.get("" + i.id);
                        blackSessionPrograms.add(spr);
                    }
                    Collections.sort(blackSessionPrograms, this);
                    for (BaseItem pr : blackSessionPrograms) {
                        BaseItem p = itemsMap.get("" + pr.id);
                        if (p.date_start.startsWith(date) && notInSessionHeaders(sessionHeaders, p.date_start)) {
                            sht = new SessionHeaderType(p.id, p.date_start, "Sessions");
                            break;
                        }
                    }
                }
                if (sht != null) {
                    // The group's own duration is the fallback length used below when no end
                    // program is found.
                    sht.setDuration(sp.duration);

                    //Select end date and end duration
                    for (int j = blackSessionItems.size() - 1; j >= 0; j--) {
                        BaseItem s = blackSessionItems.get(j);
                        if (sht.getDate_end() != null) {
                            break;
                        }

                        if (s.items != null && s.items.containsKey("programs")) {
                            ArrayList<BaseItem> blackSessionPrograms = new ArrayList<>();
                            for (BaseItem item : s.items.get("programs")) {
                                BaseItem spr = itemsMap.get("" + item.id);
                                blackSessionPrograms.add(spr);
                            }
                            Collections.sort(blackSessionPrograms, this);

                            // Within a group, programs are tried from the highest id down. A
                            // program is the end when it is a session-type program on the day, the
                            // group's lowest-id program starts exactly at the header start,
                            // noInBetween returns true, and it starts strictly after the header
                            // start.
                            for (int i = blackSessionPrograms.size() - 1; i >= 0; i--) {
                                BaseItem previewsProgram = blackSessionPrograms.get(i);
                                BaseItem p = itemsMap.get("" + previewsProgram.id);
                                if (p.date_start.startsWith(date) && p.program_type.equals("session") &&
                                        itemsMap.get("" + blackSessionPrograms.get(0).id).date_start.equals(sht.getDate_start()) &&
                                        noInBetween(blackSessionItems, sht.getDate_start(), p.date_start)
                                        && sht.getDate_start().compareTo(p.date_start) < 0) {
                                    sht.setDate_end(p.date_start);
                                    sht.setEndDuration(p.duration == null ? "0" : p.duration);
                                    break;
                                }
                            }
                            // Second pass with the same tests, except that a start equal to the
                            // header start is also accepted, so a one-program group can end on the
                            // program it began with.
                            if (sht.getDate_end() == null) {
                                for (int i = blackSessionPrograms.size() - 1; i >= 0; i--) {
                                    BaseItem previewsProgram = blackSessionPrograms.get(i);
                                    BaseItem p = itemsMap.get("" + previewsProgram.id);
                                    if (p.date_start.startsWith(date) && p.program_type.equals("session")
                                            && itemsMap.get("" + blackSessionPrograms.get(0).id).date_start.equals(sht.getDate_start())
                                            && noInBetween(blackSessionItems, sht.getDate_start(), p.date_start)
                                            && sht.getDate_start().compareTo(p.date_start) < 1) {
                                        sht.setDate_end(p.date_start);
                                        sht.setEndDuration(p.duration == null ? "0" : p.duration);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                if (sht != null) {
                    // Without an end program, the end is the start plus the group duration in
                    // minutes: a start of 10:00:00 with duration "90" gives a date_end of
                    // 11:30:00. A non-numeric duration or an unparsable start leaves date_end
                    // unset, and the check below then drops the header.
                    if (sht.getEndDuration() == null && sht.getDuration() != null) {
                        try {
                            sht.setEndDuration(sht.getDuration());
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Calendar calendar = GregorianCalendar.getInstance();
                            calendar.setTime(sdf.parse(sht.getDate_start()));
                            calendar.add(Calendar.MINUTE, Integer.valueOf(sht.getDuration()));
                            sht.setDate_end(sdf.format(calendar.getTime()));
                        } catch (Exception ex) {
                        }
                    }
                    // Only complete headers are kept; this also guarantees the non-null date_end
                    // that notInSessionHeaders compares for every stored header.
                    if (sht != null && sht.getDate_start() != null &&
                            sht.getDate_end() != null && sht.getEndDuration() != null) {
                        setSessionHeaderTypeTime(sht);
                        sessionHeaders.add(sht);
                    }
                }
            }
        }

        // A session is green only when every one of its programs starts on the day and none
        // belongs to a group; a program with a null start fails the count. A session with an empty
        // programs list counts 0 of 0, so it also becomes green with no programs.
        for (BaseItem s : sessions) {
            if (s.items == null || !s.items.containsKey("programs")) {
                continue;
            }
            boolean isGreen = true;
            int programsCount = 0;
            Iterator<BaseItem> iterator = s.items.get("programs").iterator();
            while (iterator.hasNext()) {
                BaseItem i = iterator.next();
                BaseItem sp = itemsMap.get("" + i.id);
                if (sp.date_start != null && sp.date_start.startsWith(date)) {
                    if (!isInBlackSessions(blackSessionItems, sp)) {
                        programsCount++;
                    }
                }
            }
            if (programsCount != s.items.get("programs").size()) {
                isGreen = false;
            }
            if (isGreen) {
                List<BaseItem> greenProgramItems = new ArrayList<>();
                for (BaseItem i : s.items.get("programs")) {
                    BaseItem sp = itemsMap.get("" + i.id);
                    greenProgramItems.add(sp);
                }

                GreenHeaderType ght = new GreenHeaderType(s.id, s.title, greenProgramItems);
                // A missing, empty or non-numeric duration leaves the header's duration unset
                // here.
                if (s.duration != null && !s.duration.isEmpty()) {
                    try {
                        ght.setDuration(Integer.valueOf(s.duration));
                    } catch (Exception ignore) {
                    }
                }
                ght.setSession(s);
                // setGreenHeaderTypeTime may replace this start with the start of the session's
                // lowest-id program.
                ght.setDate_start(s.date_start);

                setGreenHeaderTypeTime(ght);
                greenHeaders.add(ght);
            }
        }

        // Plenary and session programs on the day that no session lists. Session-type ones get an
        // empty green header timed from their own start and duration; plenary ones become simple
        // program headers.
        for (BaseItem d : getProgramsWithoutSession(date)) {
            if (d.program_type != null && d.program_type.equals("session")) {
                GreenHeaderType h = new GreenHeaderType(d.id, d.title, new ArrayList<BaseItem>());
                h.setDate_start(d.date_start);
                h.setSession(d);
                try {
                    h.setDuration(Integer.valueOf(d.duration));
                } catch (Exception ignored) {
                }
                setEmptyGreenHeaderTypeTime(h);
                greenHeaders.add(h);
            } else {
                SimpleProgramHeaderType type = new SimpleProgramHeaderType(d.id, d.title);
                type.setDate_start(d.date_start);
                type.setProgram(d);
                type.setDuration(d.duration);
                type.setLocation(d.location);
                setSimpleProgramHeaderTypeTime(type);
                simplePrograms.add(type);
            }
        }

        // Only free items with a non-empty start reach this loop, and only those on the day are
        // kept.
        for (BaseItem i : getFreeProgramsWithDate()) {
            if (i.date_start.startsWith(date)) {
                FreeItemType f = new FreeItemType(i.id, i.date_start, i.duration, i.title);
                f.setDate_start(i.date_start);
                f.setTextColor(i.text_color);
                f.setHorizontalColor(i.horizontal_color);
                f.setDuration(i.duration);
                f.setLocation(i.location);
                f.setProgram(i);

                setFreeItemTypeTime(f);
                freeItemsWithDates.add(f);
            }
        }

        // Green items are programs of sessions listed by some green header that start on the day
        // and lie outside every group.
        for (BaseItem s : sessions) {
            if (s.items == null || !s.items.containsKey("programs")) {
                continue;
            }
            for (BaseItem i : s.items.get("programs")) {
                BaseItem sp = itemsMap.get("" + i.id);
                if (isInGreenHeaders(sp.id, greenHeaders)) {
                    if (sp.date_start.startsWith(date)) {
                        if (!isInBlackSessions(blackSessionItems, sp)) {
                            GreenType g = new GreenType(sp, sp.id, sp.title, sp.location, sp.date_start, sp.duration);
                            greenItems.add(g);
                        }
                    }
                }
            }
        }

        // Builds one SessionType per header, using the header's position as its id. Its items are
        // the groups that have a program starting within the header span; getGreyItems fills the
        // id list and the map from session id to programs.
        for (int sessionHeaderIterator = 0; sessionHeaderIterator < sessionHeaders.size(); sessionHeaderIterator++) {
            SessionHeaderType sessionHeaderType = sessionHeaders.get(sessionHeaderIterator);
            ArrayList<Integer> sessionHeaderItemsIds = new ArrayList<>();
            List<BaseItem> sessionHeaderItems = getHeaders(sessionHeaderType.getDate_start(), sessionHeaderType.getDate_end(), blackSessionItems);
            SessionType sessionType = new SessionType(sessionHeaderIterator, sessionHeaders.get(sessionHeaderIterator).getDate_start(), sessionHeaderItems,
                    sessionHeaderItemsIds, getGreyItems(sessionHeaderItems, sessionHeaderItemsIds));
            sessionItems.add(sessionType);
        }


        // Collections.sort is stable, so beans that compare equal keep the order of these addAll
        // calls.
        list.addAll(breaks);
        list.addAll(sessionHeaders);
        list.addAll(sessionItems);
        list.addAll(greenHeaders);
        list.addAll(greenItems);
        list.addAll(simplePrograms);
        list.addAll(freeItemsWithDates);
        Collections.sort(list);

        // Insert free items without date right after the item they are placed under
        List<BaseItem> freeItemsWithoutDate = getFreeProgramsWitouthDate();
        // An undated free item goes under the first bean in the sorted list whose id, as a string,
        // equals its under_id. When underTypeIsSession is true, only session headers and green
        // headers match; otherwise only breaks, session groups, green items, simple program
        // headers and free items match. An item with no match is left out of the list.
        for (BaseItem i : freeItemsWithoutDate) {
            // Unlike dated free items, no duration or time text is set here.
            FreeItemType type = new FreeItemType(i.id, i.date_start, i.duration, i.title);
            type.setDate_start(i.date_start);
            type.setTextColor(i.text_color);
            type.setHorizontalColor(i.horizontal_color);
            type.setLocation(i.location);
            type.setProgram(i);

            int found = -1;
            String d = null;
            for (int r = 0; r < list.size(); r++) {
                Object o = list.get(r);
                if (o instanceof BreakType
                        && String.valueOf(((BreakType) o).getId()).equals(i.under_id)
                        && !i.underTypeIsSession()) {
                    found = r;
                    d = ((BreakType) o).getDate_start();
                    break;
                }
                if (o instanceof SessionHeaderType
                        && String.valueOf(((SessionHeaderType) o).getId()).equals(i.under_id)
                        && i.underTypeIsSession()) {
                    found = r;
                    d = ((SessionHeaderType) o).getDate_start();
                    break;
                }
                // SessionType ids are header positions from the loop above, so under_id is
                // compared with that index here.
                if (o instanceof SessionType
                        && String.valueOf(((SessionType) o).getId()).equals(i.under_id)
                        && !i.underTypeIsSession()) {
                    found = r;
                    d = ((SessionType) o).getDate_start();
                    break;
                }
                if (o instanceof GreenHeaderType
                        && String.valueOf(((GreenHeaderType) o).getId()).equals(i.under_id)
                        && i.underTypeIsSession()) {
                    found = r;
                    d = ((GreenHeaderType) o).getDate_start();
                    break;
                }
                if (o instanceof GreenType
                        && String.valueOf(((GreenType) o).getId()).equals(i.under_id)
                        && !i.underTypeIsSession()) {
                    found = r;
                    d = ((GreenType) o).getDate_start();
                    break;
                }
                if (o instanceof SimpleProgramHeaderType
                        && String.valueOf(((SimpleProgramHeaderType) o).getId()).equals(i.under_id)
                        && !i.underTypeIsSession()) {
                    found = r;
                    d = ((SimpleProgramHeaderType) o).getDate_start();
                    break;
                }
                // Free items inserted by earlier passes of this loop can also serve as anchors.
                if (o instanceof FreeItemType
                        && String.valueOf(((FreeItemType) o).getId()).equals(i.under_id)
                        && !i.underTypeIsSession()) {
                    found = r;
                    d = ((FreeItemType) o).getDate_start();
                    break;
                }
            }
            // The inherited start is one minute after the anchor's start, so 14:00:00 becomes
            // 14:01:00; if parsing fails, the anchor's start is kept unchanged.
            if (found != -1) {
                if (d != null && !d.isEmpty()) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Calendar calendar = GregorianCalendar.getInstance();
                        calendar.setTime(sdf.parse(d));
                        calendar.add(Calendar.MINUTE, 1);
                        d = sdf.format(calendar.getTime());
                    } catch (Exception e) {

                    }
                }
                if (type.getProgram() != null) {
                    type.getProgram().inherited_date_start = d;
                }
                // Inserting at found + 1 puts the item directly below its anchor. Two items under
                // the same anchor end up in reverse processing order: with [A], X goes to index 1,
                // then Y also goes to index 1, giving [A, Y, X].
                list.add(found + 1, type);
            }
        }

    }

    /**
     * Call this method when separating by given free item without start date.
     */
    public void separateByFreeItemWithoutStartDate(String id, String under_id_type) {
        // The day is the text before the first space of the matching free item's start. Only the
        // type "free" is searched. A non-numeric id, a missing start or any other exception leaves
        // date null, and separate is still called with it.
        String date = null;
        try {
            if (under_id_type.equals("free") && freeItems != null) {
                Iterator<BaseItem> iterator = freeItems.iterator();
                while (iterator.hasNext()) {
                    BaseItem bi = iterator.next();
                    if (bi.id == Integer.valueOf(id)) {
                        date = bi.date_start.split(" ")[0];
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        separate(date);
    }

    /**
     * Call this method for getting inherited date of given free item.
     */
    public String getFreeItemInheritedDate(int id) {
        // Reads the list from the last separate call. It returns the inherited start of the first
        // free item with this id that has a program, which separate sets only for undated free
        // items placed under an anchor, and null when none matches.
        for (DataBean b : list) {
            if (b instanceof FreeItemType) {
                FreeItemType f = (FreeItemType) b;
                if (f.getId() == id && f.getProgram() != null) {
                    return f.getProgram().inherited_date_start;
                }

            }
        }
        return null;
    }

    /**
     * Linear search of the free items by id; returns null when init has not supplied them or no id
     * matches.
     */
    public BaseItem getFreeItem(long id) {
        if (freeItems != null) {
            for (BaseItem i : freeItems) {
                if (i.id == id) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Get free items with under_id parameter.
     */
    private ArrayList<BaseItem> getFreeProgramsWitouthDate() {
        // An item with both a date_start and an under_id is returned here and by
        // getFreeProgramsWithDate, so it can be placed both by time and under its anchor.
        ArrayList<BaseItem> arr = new ArrayList<>();
        for (BaseItem f : freeItems) {
            if (f.under_id != null && !f.under_id.isEmpty()) {
                arr.add(f);
            }
        }
        return arr;
    }

    /**
     * Get plenary and session programs of the given date that belong to no session.
     */
    private ArrayList<BaseItem> getProgramsWithoutSession(String date) {
        // Collects the ids of programs listed by any session. For a session whose items or
        // programs list is null, the exception is swallowed and that session adds no ids.
        HashSet<Integer> ids = new HashSet<>();
        ArrayList<BaseItem> arr = new ArrayList<>();
        for (BaseItem s : sessions) {
            try {
                for (BaseItem i : s.items.get("programs")) {
                    ids.add(i.id);
                }
            } catch (Exception ex) {

            }
        }
        for (BaseItem p : programs) {
            // Programs with id -1 are never returned.
            if (p.id == -1) {
                continue;
            }
            if (!ids.contains(p.id) && p.date_start != null && p.date_start.startsWith(date)
                    && p.program_type != null && (p.program_type.equals("plenary") || p.program_type.equals("session"))) {
                arr.add(p);
            }
        }
        return arr;
    }

    /**
     * Get free items with date parameter.
     */
    private ArrayList<BaseItem> getFreeProgramsWithDate() {
        ArrayList<BaseItem> arr = new ArrayList<>();
        for (BaseItem f : freeItems) {
            if (f.date_start != null && !f.date_start.isEmpty()) {
                arr.add(f);
            }
        }
        return arr;
    }

    /**
     * Returns false when the time lies within any header's span, both ends included, using string
     * comparison: for a header from 10:00:00 to 11:00:00, 11:00:00 is inside and 11:00:01 is not.
     * String order matches time order because the yyyy-MM-dd HH:mm:ss fields are fixed-width.
     */
    private boolean notInSessionHeaders(List<SessionHeaderType> sessionHeaders, String date) {
        for (SessionHeaderType sh : sessionHeaders) {
            if (sh.getDate_start().compareTo(date) < 1 && sh.getDate_end().compareTo(date) > -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the groups that have at least one program starting within [date_start, date_end],
     * both ends included. For each returned session, this also overwrites date_start with the
     * first in-range program's start in list order and sets parentID and eventID to -1, changing
     * the shared session objects.
     */
    private List<BaseItem> getHeaders(String date_start, String date_end, List<BaseItem> blackSessionItems) {
        List<BaseItem> headers = new ArrayList<>();
        for (BaseItem s : blackSessionItems) {
            int programsCount = 0;
            for (BaseItem i : s.items.get("programs")) {
                BaseItem sp = itemsMap.get("" + i.id);
                if (sp.date_start.compareTo(date_start) > -1) {
                    if (sp.date_start.compareTo(date_end) < 1) {
                        if (programsCount == 0) {
                            s.date_start = sp.date_start;
                        }
                        programsCount++;
                    }
                }
            }
            if (programsCount > 0 && s.date_start != null) {
                s.parentID = -1;
                s.eventID = -1;
                headers.add(s);
            }
        }
        return headers;
    }

    /**
     * For each session with a non-empty programs list, resolves its programs through itemsMap,
     * marks each with the session id as parentID and with eventID -1, and sorts them by start
     * string. The session id is appended to the caller's id list in input order and maps to those
     * programs; sessions with an empty or missing list appear in neither.
     */
    private Map<Integer, List<BaseItem>> getGreyItems(List<BaseItem> sessionHeaderItems, List<Integer> sessionHeaderItemsIds) {
        Map<Integer, List<BaseItem>> greyItems = new HashMap<>();
        for (BaseItem i : sessionHeaderItems) {
            List<BaseItem> arr = null;
            if (i.items.get("programs") != null && i.items.get("programs").size() > 0) {
                arr = new ArrayList<>();
                Iterator<BaseItem> iterator = i.items.get("programs").iterator();
                while (iterator.hasNext()) {
                    BaseItem bi = iterator.next();
                    BaseItem gi = itemsMap.get("" + bi.id);
                    gi.parentID = i.id;
                    gi.eventID = -1;
                    arr.add(gi);
                }
                Collections.sort(arr, new Comparator<BaseItem>() {
                    @Override
                    public int compare(BaseItem one, BaseItem two) {
                        return one.date_start.compareTo(two.date_start);
                    }
                });
            }
            if (arr != null) {
                sessionHeaderItemsIds.add(i.id);
                greyItems.put(i.id, arr);
            }
        }
        return greyItems;
    }

    /**
     * Walks programs from the end of the list toward the start. Checking begins after the first
     * program whose start equals date_end, which is itself skipped. From there, an undated free
     * program, or any program starting at or after date_start that is outside every group, makes
     * the result false. If no program starts at date_end, nothing is checked and the result is
     * true.
     */
    private boolean noInBetween(List<BaseItem> blackSessionItems, String date_start, String date_end) {
        boolean noInBetween = true;
        boolean started = false;
        for (int i = programs.size() - 1; i >= 0; i--) {
            BaseItem bi = programs.get(i);
            if (started) {
                if (bi.program_type.equals("free") && bi.date_start == null) {
                    noInBetween = false;
                    break;
                }
                if (date_start != null && bi.date_start != null && date_start.compareTo(bi.date_start) < 1 && !isInBlackSessions(blackSessionItems, bi)) {
                    noInBetween = false;
                    break;
                }
            }
            if (!started && bi.date_start != null && bi.date_start.equals(date_end)) {
                started = true;
            }
        }
        return noInBetween;
    }

    /**
     * True when any green header lists a program with this id.
     */
    private boolean isInGreenHeaders(int id, List<GreenHeaderType> greenHeaders) {
        for (GreenHeaderType h : greenHeaders) {
            for (BaseItem i : h.getPrograms()) {
                if (i.id == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the "start - end" text, where the end is the start plus the duration in minutes. If
     * the start can't be parsed, both calendars keep the current time; if only the duration fails,
     * the end equals the start.
     */
    private void setBreakTypeTime(BreakType breakType) {
        String time = "";
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        try {
            start.setTime(sdf.parse(breakType.getDate_start()));
            end.setTime(start.getTime());
            end.add(Calendar.MINUTE, Integer.parseInt(breakType.getDuration() == null ? "0" : breakType.getDuration()));
        } catch (Exception ex) {
            Log.d("lol", "parseEx 1: " + ex.getMessage());
        }
        time += CalendarUtils.getFormattedDate(start, CalendarUtils.KIND_SHORT) + " - "
                + CalendarUtils.getFormattedDate(end, CalendarUtils.KIND_SHORT);
        breakType.setTime(time);
    }

    /**
     * Uses the group duration stored on the header, not its date_end or endDuration, so the shown
     * end is the start plus that duration; a null or non-numeric duration leaves the end at the
     * start.
     */
    private void setSessionHeaderTypeTime(SessionHeaderType sessionHeaderType) {
        String time = "";
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        try {
            start.setTime(sdf.parse(sessionHeaderType.getDate_start()));
            end.setTime(sdf.parse(sessionHeaderType.getDate_start()));
            end.add(Calendar.MINUTE, Integer.valueOf(sessionHeaderType.getDuration()));
        } catch (Exception ex) {
            Log.d("lol", "parseEx 3: " + ex.getMessage());

        }
        time += CalendarUtils.getFormattedDate(start, CalendarUtils.KIND_SHORT) + " - "
                + CalendarUtils.getFormattedDate(end, CalendarUtils.KIND_SHORT);
        sessionHeaderType.setTime(time);
    }

    /**
     * The duration is already a number on the header, so only an unparsable start makes both ends
     * fall back to the current time.
     */
    private void setEmptyGreenHeaderTypeTime(GreenHeaderType greenHeaderType) {
        String time = "";
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        try {
            start.setTime(sdf.parse(greenHeaderType.getDate_start()));
            end.setTime(sdf.parse(greenHeaderType.getDate_start()));
            end.add(Calendar.MINUTE, greenHeaderType.getDuration());
        } catch (Exception ex) {
            Log.d("lol", "parseEx 3: " + ex.getMessage());
        }
        time += CalendarUtils.getFormattedDate(start, CalendarUtils.KIND_SHORT) + " - "
                + CalendarUtils.getFormattedDate(end, CalendarUtils.KIND_SHORT);
        greenHeaderType.setTime(time);
    }

    /**
     * The span runs from the start of the lowest-id program to the start plus duration of the
     * highest-id program, with ids sorted numerically so that "10" follows "9". The header's
     * date_start is reset to that first program's start. For ids 3 (09:00:00) and 7 (10:30:00,
     * duration "30"), the span is 09:00:00 to 11:00:00.
     */
    private void setGreenHeaderTypeTime(GreenHeaderType greenHeaderType) {
        List<String> ids = new ArrayList<>();
        for (BaseItem i : greenHeaderType.getPrograms()) {
            ids.add("" + i.id);
        }
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String one, String two) {
                return Integer.valueOf(one).compareTo(Integer.valueOf(two));
            }
        });
        String time = "";
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // Set by any pass that throws nothing; a failure in one pass is logged and the loop goes
        // on.
        boolean atLeastOne = false;
        for (int i = 0; i < ids.size(); i++) {
            try {
                if (i == 0) {
                    BaseItem p = itemsMap.get(ids.get(i));
                    start.setTime(sdf.parse(p.date_start));
                    greenHeaderType.setDate_start(p.date_start);
                }
                if (i == ids.size() - 1) {
                    BaseItem p = itemsMap.get(ids.get(i));
                    end.setTime(sdf.parse(p.date_start));
                    end.add(Calendar.MINUTE, Integer.parseInt(itemsMap.get(ids.get(i)).duration == null ? "0" : itemsMap.get(ids.get(i)).duration));
                }
                atLeastOne = true;
            } catch (Exception ex) {
                Log.d("lol", "parseEx 2: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
        // With no programs, or when every pass failed, the span falls back to the header's own
        // start and duration; a duration of zero gives a zero-length span.
        if (!atLeastOne && greenHeaderType.getDate_start() != null) {
            try {
                start.setTime(sdf.parse(greenHeaderType.getDate_start()));
                end.setTime(sdf.parse(greenHeaderType.getDate_start()));
                if (greenHeaderType.getDuration() != 0) {
                    end.add(Calendar.MINUTE, greenHeaderType.getDuration());
                }
            } catch (Exception ignore) {
            }
        }
        time += CalendarUtils.getFormattedDate(start, CalendarUtils.KIND_SHORT) + " - "
                + CalendarUtils.getFormattedDate(end, CalendarUtils.KIND_SHORT);
        greenHeaderType.setTime(time);
    }

    /**
     * The end is the start plus the program's duration in minutes. A null or non-numeric duration
     * leaves the end equal to the start; an unparsable start leaves both at the current time.
     */
    private void setSimpleProgramHeaderTypeTime(SimpleProgramHeaderType simpleProgram) {
        String time = "";
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        try {
            start.setTime(sdf.parse(simpleProgram.getDate_start()));
            end.setTime(sdf.parse(simpleProgram.getDate_start()));
            end.add(Calendar.MINUTE, Integer.valueOf(simpleProgram.getDuration()));
        } catch (Exception ex) {
            Log.d("lol", "parseEx 3: " + ex.getMessage());
        }
        time += CalendarUtils.getFormattedDate(start, CalendarUtils.KIND_SHORT) + " - "
                + CalendarUtils.getFormattedDate(end, CalendarUtils.KIND_SHORT);
        simpleProgram.setTime(time);
    }

    /**
     * Same rule for dated free items: the end is the start plus the duration in minutes, and an
     * invalid duration leaves the end at the start.
     */
    private void setFreeItemTypeTime(FreeItemType freeItemType) {
        String time = "";
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        try {
            start.setTime(sdf.parse(freeItemType.getDate_start()));
            end.setTime(sdf.parse(freeItemType.getDate_start()));
            end.add(Calendar.MINUTE, Integer.valueOf(freeItemType.getDuration()));
        } catch (Exception ex) {
            Log.d("lol", "parseEx 3: " + ex.getMessage());
        }
        time += CalendarUtils.getFormattedDate(start, CalendarUtils.KIND_SHORT) + " - "
                + CalendarUtils.getFormattedDate(end, CalendarUtils.KIND_SHORT);
        freeItemType.setTime(time);
    }

    /**
     * Matches by id against the program stubs of every group, without going through itemsMap.
     */
    private boolean isInBlackSessions(List<BaseItem> blackSessionItems, BaseItem bi) {
        for (BaseItem s : blackSessionItems) {
            Iterator<BaseItem> iterator = s.items.get("programs").iterator();
            while (iterator.hasNext()) {
                BaseItem k = iterator.next();
                if (k.id == bi.id) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Resolves a theme attribute, following references, to the resource id it points to; an
     * attribute of 0 returns 0 without touching the theme.
     */
    public static int getResIdFromAttribute(Activity activity, int attr) {
        if (attr == 0) {
            return 0;
        }
        TypedValue typedvalueattr = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedvalueattr, true);
        return typedvalueattr.resourceId;
    }

    /**
     * Uses relational comparison instead of subtracting ids, so opposite-signed ids cannot
     * overflow the result.
     */
    @Override
    public int compare(BaseItem s1, BaseItem s2) {
        if (s1.id > s2.id) {
            return 1;
        } else if (s1.id < s2.id) {
            return -1;
        }
        return 0;
    }

}
