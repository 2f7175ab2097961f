/*
 * Shows a list of events in one of three orderings: by month, by first letter of the title, or by
 * tour title. The events come from the groups in a given BaseItem or, when none is given, from the
 * favourites database. Each fill method builds a flat list that mixes String header rows with
 * BaseItem rows and wraps it in a new MyEventsByTitleAdapter with its own click and delete
 * listeners. It then replaces the sticky-header decoration and the adapter on the RecyclerView.
 * The sort buttons set their highlight colours and call the matching fill method, while
 * onViewCreated picks the first ordering from orderedByDate. Deleting a row removes the favourite
 * from the database, publishes RemovedFromFavoritesEvent on RxBus and sends an unsubscribe
 * request.
 */
package com.synelin.proximity.myevents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.Prefs;
import com.torroro.framework.util.ResourceUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.db.EventFavoritesDbHandler;
import com.synelin.proximity.events.EventsActivity;
import com.synelin.proximity.events.PasswordDialog;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.myevents.data.MyEventsByTitleAdapter;
import com.synelin.proximity.notification.MessagingService;
import com.synelin.proximity.rx.RemovedFromFavoritesEvent;
import com.synelin.proximity.rx.RxBus;
import com.synelin.proximity.search.SearchEventResultActivity;
import com.synelin.proximity.stickyheader.HeaderItemDecoration;
import com.synelin.proximity.utils.NoInternetAlert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class OrderedEventsFragment extends AppFragment {

    /**
     * Request code passed to startActivityForResult for the login screen and matched in
     * onActivityResult to tell that result apart from any other.
     */
    private final static int LOGIN_REQUEST_CODE = 1854;

    private RecyclerView recyclerView;
    private MyEventsByTitleAdapter adapter;
    private ConstraintLayout root;
    private BaseTextView tvEmpty, tvDate, tvTitle, tvTech;
    /**
     * Source of events: when non-null its items map supplies the list, when null the favourites
     * database does; its nullness is also passed as a boolean to every adapter built here.
     */
    private BaseItem baseItem;
    /**
     * Adapter position of the first month header at or after the current month; set by
     * fillListOrderedByMonth and used to scroll there once the list is laid out.
     */
    private int currentMonthHeaderIndex = -1;
    /**
     * When true, the title button shows the a_z text and a click in the title list opens
     * EventsActivity instead of calling into the hosting activity.
     */
    private boolean selectEventOnClick = false;
    /**
     * Which ordering was last filled: true after the month fill, false after the title fill; the
     * technology fill leaves it unchanged.
     */
    private boolean orderedByDate = true;

    public OrderedEventsFragment() {
        layoutId = R.layout.fragment_my_events;
    }

    /**
     * Creates a fragment for the given source; passing null makes it list favourites.
     */
    public static OrderedEventsFragment newInstance(BaseItem baseItem) {
        OrderedEventsFragment fragment = new OrderedEventsFragment();
        fragment.baseItem = baseItem;
        return fragment;
    }

    /**
     * Same as the one-argument factory, but also sets selectEventOnClick.
     */
    public static OrderedEventsFragment newInstance(BaseItem baseItem, boolean selectEventOnClick) {
        OrderedEventsFragment fragment = new OrderedEventsFragment();
        fragment.baseItem = baseItem;
        fragment.selectEventOnClick = selectEventOnClick;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tablets use the event list background colour, phones the default background.
        if (getResources().getBoolean(R.bool.isTablet)) {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.event_list_bg));
        } else {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.defaultBackground));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Each sort button highlights itself, unhighlights the other two and refills the list; the
        // date and title fills also record the choice in orderedByDate.
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvDate.setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.my_events_sort_selected)
                );
                tvTitle.setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.my_events_sort_unselected)
                );
                tvTech.setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.my_events_sort_unselected)
                );
                fillListOrderedByMonth();
            }
        });

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvDate.setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.my_events_sort_unselected)
                );
                tvTitle.setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.my_events_sort_selected)
                );
                tvTech.setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.my_events_sort_unselected)
                );
                fillListOrderedByTitle();
            }
        });

        tvTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvDate.setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.my_events_sort_unselected)
                );
                tvTitle.setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.my_events_sort_unselected)
                );
                tvTech.setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.my_events_sort_selected)
                );
                fillListOrderedByTechnology();
            }
        });
        // The technology button is hidden, so its listener cannot fire while it stays gone, and
        // that listener is the only caller of fillListOrderedByTechnology.
        tvTech.setVisibility(View.GONE);

        if (selectEventOnClick) {
            tvTitle.setText(R.string.a_z);
        }

        // Restores the last ordering only when the bundle carries the key; otherwise the field
        // keeps its value, true on first creation.
        if (savedInstanceState != null && savedInstanceState.containsKey("ordered_by_date")) {
            orderedByDate = savedInstanceState.getBoolean("ordered_by_date", true);
        }

        // Highlights the button matching the current ordering and fills the list with it, so the
        // first render agrees with the selected button.
        if (orderedByDate) {
            tvDate.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.my_events_sort_selected)
            );
            tvTitle.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.my_events_sort_unselected)
            );
            tvTech.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.my_events_sort_unselected)
            );
            fillListOrderedByMonth();
        } else {
            tvDate.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.my_events_sort_unselected)
            );
            tvTitle.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.my_events_sort_selected)
            );
            tvTech.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.my_events_sort_unselected)
            );
            fillListOrderedByTitle();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ordered_by_date", orderedByDate);
        outState.clear();
    }

    /**
     * Compares the first character of two titles ignoring case; returns false if either item or
     * title is null or empty, so such a title always starts a new letter header. Example: "apple"
     * and "Avocado" match, "apple" and "" do not.
     */
    private boolean isFirstTitleMatching(BaseItem item1, BaseItem item2) {
        if (item1 != null && item2 != null &&
                item1.title != null && item2.title != null &&
                !item1.title.isEmpty() && !item2.title.isEmpty()) {
            return item1.title.substring(0, 1).toLowerCase().equals(
                    item2.title.substring(0, 1).toLowerCase()
            );
        }
        return false;
    }

    /**
     * Groups events by each month they touch, via getAffectedMonths, so an event spanning several
     * months is listed under each of them.
     */
    private void fillListOrderedByMonth() {
        orderedByDate = true;

        TreeMap<String, ArrayList<BaseItem>> treeMap = new TreeMap<>();

        ArrayList<BaseItem> events = getEvents();
        String key;
        for (int i = 0; i < events.size(); i++) {
            BaseItem item = events.get(i);
            ArrayList<BaseItem.Month> months = item.getAffectedMonths();
            for (int j = 0; j < months.size(); j++) {
                BaseItem.Month month = months.get(j);
                // Builds a "year-MM" key; the zero padding makes the TreeMap's string order
                // chronological. Without it month 10 would give "-10", which sorts before "-3"
                // because '1' precedes '3'.
                key = month.year + "-";
                if (month.month < 10) {
                    key += "0" + month.month;
                } else {
                    key += month.month;
                }

                if (!treeMap.containsKey(key)) {
                    treeMap.put(key, new ArrayList<BaseItem>());
                }
                treeMap.get(key).add(item);
            }
        }

        ArrayList<Object> items = new ArrayList<>();
        Set<String> keys = treeMap.keySet();
        Iterator<String> it = keys.iterator();
        // Reset so the header search below starts over on every refill.
        currentMonthHeaderIndex = -1;
        while (it.hasNext()) {
            String date = it.next();

            // libFormat reads and writes keys in the same "yyyy-MM" shape built above. In
            // loadFormat, '%' and '@' are not pattern letters, so they pass through as literal
            // text and are then replaced with the localized month name.
            SimpleDateFormat libFormat = new SimpleDateFormat("yyyy-MM");
            SimpleDateFormat loadFormat = new SimpleDateFormat("%@ yyyy");
            String dateMonth = "";
            try {
                Date d = libFormat.parse(date);
                // getMonth is zero-based, so adding 1 selects the resources month_long_1 to
                // month_long_12; any parse or lookup failure leaves the header as an empty string.
                dateMonth = loadFormat.format(d).replace("%@", getString(
                        ResourceUtils.getStringId(
                                "month_long_" + String.valueOf(d.getMonth() + 1),
                                getContext()
                        )
                ));
            } catch (Exception ignored) {}

            // Only the first key comparing at or after the current month's key is taken; since
            // both use the padded format, string order equals date order. Its index is
            // items.size() before the header is added, i.e. the header's own position.
            if (currentMonthHeaderIndex == -1) {
                if (date.compareTo(
                        libFormat.format(
                                GregorianCalendar.getInstance().getTime()
                        )) >= 0) { // current month or future month
                    currentMonthHeaderIndex = items.size();
                }
            }
            items.add(dateMonth);

            ArrayList<BaseItem> monthEvents = treeMap.get(date);
            // Sorts one month's events by a start date string: the first of getLimitDates if
            // present, else date_start. The strings are compared lexically, so their format must
            // sort chronologically. When either item has no start date, or an exception is thrown,
            // the comparator returns -1.
            Collections.sort(monthEvents, new Comparator<BaseItem>() {
                @Override
                public int compare(BaseItem item1, BaseItem item2) {
                    try {
                        String itemStartDate1 = null;
                        String[] startDates1 = item1.getLimitDates();
                        if (startDates1 != null && startDates1.length > 0) {
                            itemStartDate1 = startDates1[0];
                        } else if (item1.date_start != null && !item1.date_start.isEmpty()) {
                            itemStartDate1 = item1.date_start;
                        }

                        String itemStartDate2 = null;
                        String[] startDates2 = item2.getLimitDates();
                        if (startDates2 != null && startDates2.length > 0) {
                            itemStartDate2 = startDates2[0];
                        } else if (item2.date_start != null && !item2.date_start.isEmpty()) {
                            itemStartDate2 = item2.date_start;
                        }

                        if (itemStartDate1 != null && itemStartDate2 != null) {
                            return itemStartDate1.compareTo(itemStartDate2);
                        }
                    } catch (Exception ignored) {}
                    return -1;
                }
            });
            // Each month header is followed directly by its sorted events.
            items.addAll(monthEvents);
        }

        // If every month lies in the past, scrolling starts at the top.
        if (currentMonthHeaderIndex == -1) {
            currentMonthHeaderIndex = 0;
        }

        if (items.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }

        // Month list click: non-lectures whose password is not yet saved for this id go to login;
        // the rest are selected in EventsActivity or forwarded to Home from
        // SearchEventResultActivity. Lectures open the event calendar instead.
        adapter = new MyEventsByTitleAdapter(
                items,
                new MyEventsByTitleAdapter.OnEventClickListener() {
                    @Override
                    public void onEventClick(BaseItem item) {
                        if (!BaseItem.EventType.isLecture(item)) {
                            if (item.password != null && !item.password.isEmpty() &&
                                    !Prefs.getInstance(getContext())
                                            .isPasswordSaved(
                                                    String.valueOf(item.id),
                                                    item.password,
                                                    "event"
                                            )) {
                                // The item is kept on the application object so onActivityResult
                                // can select it once the login activity returns.
                                AppApplication.app.eventForLogin = item;
                                Intent intent = new Intent(AppGlobals.LOGIN_ACTION);
                                // Restricting the implicit intent to this app's package means only
                                // this app's activity can handle the login action.
                                intent.setPackage(getContext().getPackageName());
                                intent.putExtra("id", String.valueOf(item.id));
                                intent.putExtra("password", item.password);
                                startActivityForResult(intent, LOGIN_REQUEST_CODE);
                            } else {
                                Context context = getContext();
                                // The host decides the route: EventsActivity selects in place,
                                // SearchEventResultActivity forwards to Home, and any other host
                                // does nothing.
                                if (context instanceof EventsActivity) {
                                    ((EventsActivity)context).selectEvent(item);
                                } else if (context instanceof SearchEventResultActivity) {
                                    // bring Home to front and select this event
                                    Intent intent = new Intent(AppGlobals.HOME_ACTION);
                                    // With REORDER_TO_FRONT an existing Home activity is brought
                                    // forward with the event id rather than a new one being
                                    // stacked.
                                    intent.putExtra("navigate_to_event_id", item.id);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            try {
                                if (getActivity() instanceof EventsActivity) {
                                    ((EventsActivity)getActivity()).navigateToEventCalendar(
                                            item.id);
                                } else if (getActivity() instanceof SearchEventResultActivity) {
                                    // bring Home to front and select this event
                                    Intent intent = new Intent(AppGlobals.HOME_ACTION);
                                    intent.putExtra("navigate_to_event_id", item.id);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                    // Unlike the non-lecture branch, the search activity is closed
                                    // after forwarding.
                                    getActivity().finish();
                                }
                            } catch (Exception ignored) {}
                        }
                    }

                    @Override
                    public void onDeleteClick(BaseItem item, int index) {
                        // Works only online because it also sends an unsubscribe request; offline
                        // it shows the no-internet alert and changes nothing.
                        if (GeneralUtils.isOnline(getContext())) {
                            // Walks backwards and removes every row carrying this id, because the
                            // same event can sit under several month headers; going from the end
                            // keeps lower indices valid after each removal.
                            for (int i = adapter.getItems().size() - 1; i >= 0; i--) {
                                Object obj = adapter.getItem(i);
                                if (obj instanceof BaseItem) {
                                    BaseItem baseItem = (BaseItem) obj;
                                    if (item.id == baseItem.id) {
                                        // A header must go too when it sits directly above the row
                                        // and the row is either last or followed by another
                                        // header, i.e. the header would be left with no events.
                                        // Example: items [H, E, H2], deleting E at 1 gives true,
                                        // removes index 1 then 0, and notifies the range (0, 2).
                                        boolean delSeparator =
                                                i != 0 &&
                                                        adapter.isHeader(i - 1) &&
                                                        (
                                                                (adapter.getItems().size() - 1 == i) ||
                                                                        adapter.isHeader(i + 1)
                                                        );
                                        // The row is removed before its header so that index i-1
                                        // still points at the header.
                                        adapter.getItems().remove(i);
                                        if (delSeparator) {
                                            adapter.getItems().remove(i - 1);
                                        }
                                        if (delSeparator) {
                                            adapter.notifyItemRangeRemoved(i - 1, 2);
                                        } else {
                                            adapter.notifyItemRemoved(i);
                                        }
                                        EventFavoritesDbHandler.deleteFavorite(
                                                getContext(),
                                                String.valueOf(item.id)
                                        );
                                        RxBus.publish(new RemovedFromFavoritesEvent(item));
                                        // baseItem here is the local row variable, whose id equals
                                        // item.id, not the field.
                                        subscribeEventForNotification(baseItem.id, false);
                                        // Together with the loop's own decrement, scanning resumes
                                        // at i-2, so position i-1 is not examined again.
                                        i--;
                                    }
                                }
                            }
                            // Checked after all removals, so the empty message appears once the
                            // last row is gone.
                            if (adapter.getItems().isEmpty()) {
                                tvEmpty.setVisibility(View.VISIBLE);
                            } else {
                                tvEmpty.setVisibility(View.GONE);
                            }
                        } else {
                            NoInternetAlert.noInternetConnectionAlert(getContext());
                        }
                    }

                },
                false,
                baseItem != null,
                false
        );
        // Called before each new decoration is added, so a decoration from an earlier ordering is
        // not kept alongside the new one.
        removeAllItemDecorations();
        recyclerView.addItemDecoration(
                new HeaderItemDecoration(recyclerView, adapter, false)
        );
        recyclerView.setAdapter(adapter);

        // Posting defers the scroll until the new adapter's rows are laid out; offset 0 puts the
        // header at the top edge.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                ((LinearLayoutManager)recyclerView.getLayoutManager())
                        .scrollToPositionWithOffset(currentMonthHeaderIndex, 0);
            }
        });
    }

    /**
     * Handles only the login request: on RESULT_OK with both extras it saves the returned id and
     * password, then selects the stored event the same way a direct click would.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // eventForLogin holds the event stored just before the login activity was started.
                if (AppApplication.app.eventForLogin != null &&
                        data.hasExtra("id") && data.hasExtra("password")) {
                    Prefs.getInstance(getContext()).saveEventPassword(
                            new Prefs.EventPassword(
                                    String.valueOf(data.getStringExtra("id")),
                                    data.getStringExtra("password"),
                                    "event"
                            )
                    );
                    Context context = getContext();
                    if (context instanceof EventsActivity) {
                        ((EventsActivity) context).selectEvent(AppApplication.app.eventForLogin);
                    } else if (context instanceof SearchEventResultActivity) {
                        // bring Home to front and select this event
                        Intent intent = new Intent(AppGlobals.HOME_ACTION);
                        intent.putExtra("navigate_to_event_id", AppApplication.app.eventForLogin.id);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Orders events by lowercased title and inserts an uppercase first-letter header wherever the
     * first letter changes, e.g. "apple", "Avocado", "banana" gives A, apple, Avocado, B, banana.
     */
    private void fillListOrderedByTitle() {
        orderedByDate = false;

        ArrayList<Object> items = new ArrayList<>();

        // getEvents returns a fresh list, so sorting it does not reorder the lists inside
        // baseItem.
        ArrayList<BaseItem> events = getEvents();
        Collections.sort(events, new Comparator<BaseItem>() {
            @Override
            public int compare(BaseItem item1, BaseItem item2) {
                // Lowercasing both titles makes the order case-insensitive; titles are assumed
                // non-null here.
                return item1.title.toLowerCase().compareTo(item2.title.toLowerCase());
            }
        });

        for (int i = 0; i < events.size(); i++) {
            if (i == 0 ||
                    (i > 0 && !isFirstTitleMatching(events.get(i), events.get(i - 1)))) {
                items.add(events.get(i).title.substring(0,1).toUpperCase());
            }

            items.add(events.get(i));
        }

        if (items.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }

        adapter = new MyEventsByTitleAdapter(
                items,
                new MyEventsByTitleAdapter.OnEventClickListener() {
                    @Override
                    public void onEventClick(BaseItem item) {
                        if (!BaseItem.EventType.isLecture(item)) {
                            // Every non-lecture click in this ordering goes through PasswordDialog
                            // with the item's password.
                            PasswordDialog
                                    .newInstance(
                                            true,
                                            item,
                                            item.password,
                                            new PasswordDialog.PasswordCallback() {
                                                @Override
                                                public void onPasswordCorrect(BaseItem item, boolean isSaved) {
                                                    // Saves the password only when the dialog reports it
                                                    // was not already saved.
                                                    if (!isSaved) {
                                                        Prefs.getInstance(getContext())
                                                                .saveEventPassword(
                                                                        new Prefs.EventPassword(
                                                                                String.valueOf(item.id),
                                                                                item.password,
                                                                                "event"
                                                                        )
                                                                );
                                                    }
                                                    if (selectEventOnClick) {
                                                        Intent intent = new Intent(
                                                                getContext(), EventsActivity.class);
                                                        // With REORDER_TO_FRONT an existing EventsActivity
                                                        // is brought forward and receives the chosen item as
                                                        // "selected_event".
                                                        intent.addFlags(
                                                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                        intent.putExtra("selected_event", item);
                                                        startActivity(intent);
                                                    } else {
                                                        // If the context is not an EventsActivity the cast
                                                        // throws and the click is ignored.
                                                        try {
                                                            ((EventsActivity) getContext())
                                                                    .selectEvent(item);
                                                        } catch (Exception ignored) {}

                                                    }
                                                }
                                                @Override
                                                public void onPasswordWrong(BaseItem item) {
                                                    new AlertDialog.Builder(getContext())
                                                            .setMessage(R.string.wrong_password)
                                                            .setPositiveButton(R.string.ok, null)
                                                            .create()
                                                            .show();
                                                }
                                            }
                                    ).show(
                                    getActivity().getSupportFragmentManager(),
                                    "PASS");
                        } else {
                            try {
                                ((EventsActivity) getActivity()).navigateToEventCalendar(item.id);
                            } catch (Exception ignored) {}
                        }
                    }
                    @Override
                    public void onDeleteClick(BaseItem item, int index) {
                        // Uses the adapter index passed in rather than scanning, since each event
                        // appears once in this ordering.
                        if (GeneralUtils.isOnline(getContext())) {
                            int start;
                            // Same header rule as the month list: start is index-1 when the header
                            // above would be left empty. Example: index 3 with a header at 2 and
                            // the list ending at 3 gives start 2; rows 3 then 2 are removed,
                            // highest first so the lower index stays valid, and the range (2, 2)
                            // is notified.
                            if (index != 0 &&
                                    adapter.isHeader(index - 1) && (
                                    (adapter.getItems().size() - 1 == index) || adapter.isHeader(index + 1))) {
                                start = index - 1;
                            } else {
                                start = index;
                            }
                            for (int i = index; i >= start; i--) {
                                adapter.getItems().remove(i);
                            }
                            adapter.notifyItemRangeRemoved(start, index - start + 1);
                            EventFavoritesDbHandler.deleteFavorite(
                                    getContext(),
                                    String.valueOf(item.id)
                            );
                            RxBus.publish(new RemovedFromFavoritesEvent(item));
                            if (adapter.getItems().isEmpty()) {
                                tvEmpty.setVisibility(View.VISIBLE);
                            } else {
                                tvEmpty.setVisibility(View.GONE);
                            }

                            // Unsubscribes this event from notifications after the local removal.
                            subscribeEventForNotification(item.id, false);

                        } else {
                            NoInternetAlert.noInternetConnectionAlert(getContext());
                        }
                    }

                },
                true,
                baseItem != null,
                true
        );
        removeAllItemDecorations();
        recyclerView.addItemDecoration(
                new HeaderItemDecoration(recyclerView, adapter, true)
        );
        recyclerView.setAdapter(adapter);
    }

    /**
     * Groups events under each of their tourTitles, sorted by title through the TreeMap; an event
     * with several titles appears under each, and one with null tourTitles is left out. Each group
     * keeps the order returned by getEvents.
     */
    private void fillListOrderedByTechnology() {
        TreeMap<String, ArrayList<BaseItem>> groups = new TreeMap<>();

        ArrayList<BaseItem> events = getEvents();
        for (BaseItem item : events) {
            if (item.tourTitles != null) {
                for (String title : item.tourTitles) {
                    if (groups.containsKey(title)) {
                        groups.get(title).add(item);
                    } else {
                        ArrayList<BaseItem> techEvents = new ArrayList<>();
                        techEvents.add(item);
                        groups.put(title, techEvents);
                    }
                }
            }
        }

        ArrayList<Object> items = new ArrayList<>();
        Set<String> keys = groups.keySet();
        for (String key : keys) {
            items.add(key);
            items.addAll(groups.get(key));
        }

        if (items.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }

        adapter = new MyEventsByTitleAdapter(
                items,
                new MyEventsByTitleAdapter.OnEventClickListener() {
                    @Override
                    public void onEventClick(BaseItem item) {
                        // Selection only happens when the context is an EventsActivity; any other
                        // context makes the cast fail silently.
                        try {
                            ((EventsActivity) getContext()).selectEvent(item);
                        } catch (Exception ignored) {}
                    }
                    @Override
                    public void onDeleteClick(BaseItem item, int index) {
                        if (GeneralUtils.isOnline(getContext())) {
                            // Same backward scan as the month list, since an event can appear
                            // under several tour titles.
                            for (int i = adapter.getItems().size() - 1; i >= 0; i--) {
                                Object obj = adapter.getItem(i);
                                if (obj instanceof BaseItem) {
                                    BaseItem baseItem = (BaseItem) obj;
                                    if (item.id == baseItem.id) {
                                        boolean delSeparator =
                                                i != 0 &&
                                                        adapter.isHeader(i - 1) &&
                                                        (
                                                                (adapter.getItems().size() - 1 == i) ||
                                                                        adapter.isHeader(i + 1)
                                                        );
                                        adapter.getItems().remove(i);
                                        if (delSeparator) {
                                            adapter.getItems().remove(i - 1);
                                        }
                                        if (delSeparator) {
                                            adapter.notifyItemRangeRemoved(i - 1, 2);
                                        } else {
                                            adapter.notifyItemRemoved(i);
                                        }
                                        EventFavoritesDbHandler.deleteFavorite(
                                                getContext(),
                                                String.valueOf(item.id)
                                        );
                                        RxBus.publish(new RemovedFromFavoritesEvent(item));
                                        subscribeEventForNotification(baseItem.id, false);
                                        i--;
                                    }
                                }
                            }
                            if (adapter.getItems().isEmpty()) {
                                tvEmpty.setVisibility(View.VISIBLE);
                            } else {
                                tvEmpty.setVisibility(View.GONE);
                            }
                        } else {
                            NoInternetAlert.noInternetConnectionAlert(getContext());
                        }
                    }

                },
                false,
                baseItem != null,
                true
        );
        removeAllItemDecorations();
        recyclerView.addItemDecoration(
                new HeaderItemDecoration(recyclerView, adapter, false)
        );
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a new list from every list in baseItem.items in the map's key order, or from all
     * stored favourites when no baseItem was given; a baseItem with null items yields an empty
     * list.
     */
    private ArrayList<BaseItem> getEvents() {
        ArrayList<BaseItem> items = new ArrayList<>();

        if (baseItem != null) {
            if (baseItem.items != null) {
                Set<String> keys = baseItem.items.keySet();
                for (String key : keys) {
                    items.addAll(baseItem.items.get(key));
                }
            }
        } else {
            items.addAll(EventFavoritesDbHandler
                    .getAllFavorites(
                            getContext(),
                            null
                    ));
        }

        return items;
    }

    private void removeAllItemDecorations() {
        int count = recyclerView.getItemDecorationCount();
        for (int i = 0; i < count; i++) {
            recyclerView.removeItemDecorationAt(i);
        }
    }

    /**
     * Builds a subscribe or unsubscribe request for the event with the language resource and the
     * messaging token, then runs it; this class only passes false, so only unsubscribing is used
     * here.
     */
    private void subscribeEventForNotification(int eventId, boolean subscribe) {
        (subscribe
                ? RequestManager.subscribeEventForNotification(
                        eventId,
                        getString(R.string.lang),
                        MessagingService.getToken_2(getContext()),
                        getContext()
                )
                : RequestManager.unsubscribeEventForNotification(
                        eventId,
                        getString(R.string.lang),
                        MessagingService.getToken_2(getContext()),
                        getContext()
                )
        ).run(getContext(), new RequestCallback() {
            @Override
            public void onSuccess(RequestSuccessResult result) {
                // No outcome is reported to the user and onFail is empty, so the local deletion
                // stands whether or not the request succeeds.
                JSONObject json = result.getJsonObjectData();
                if (json.has("status")) {
                    // the status is read but not acted upon
                    json.optBoolean("status", false);
                }
            }

            @Override
            public void onFail(RequestFailResult result) {
            }
        });
    }
}
