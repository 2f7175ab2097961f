/*
 * Shows a list of events and lets the user open one, first asking for a login when the event has a
 * password that is not saved yet. fillList turns the events list into an EventsAdapter. It uses a
 * two-column staggered grid in landscape and a single list otherwise. Both layout managers pass
 * every vertical scroll through handleScroll, which shows or hides the month selector of the
 * parent EventsPagerFragment. Favorite add and remove events from RxBus redraw the rows while the
 * view exists. A login result comes back through onActivityResult, which saves the password and
 * selects the event held in AppApplication.app.eventForLogin.
 */
package com.synelin.proximity.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.Prefs;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.events.data.EventsAdapter;
import com.synelin.proximity.events.data.EventsItemViewHolder;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.rx.AddedToFavoritesEvent;
import com.synelin.proximity.rx.RemovedFromFavoritesEvent;
import com.synelin.proximity.rx.RxBus;
import com.synelin.proximity.utils.NoInternetAlert;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class EventsFragment extends AppFragment {
    /**
     * Ties the login result in onActivityResult back to the launch in onItemClick.
     */
    private static final int LOGIN_REQUEST_CODE = 1854;
    private ConstraintLayout root;

    private RecyclerView recyclerView;

    /**
     * Items to display, set by newInstance and read by fillList; a null value gives an empty list.
     */
    private ArrayList<BaseItem> events = new ArrayList<>();

    private EventsAdapter adapter;

    private LinearLayoutManager linearLayoutManager;

    public EventsFragment() {
        layoutId = R.layout.fragment_event_selector;
    }

    public static EventsFragment newInstance(ArrayList<BaseItem> events, boolean needToShowSwipeGif) {
        EventsFragment f = new EventsFragment();
        f.events = events;
        f.needToShowSwipeGif = needToShowSwipeGif;
        return f;
    }

    /**
     * scrollToIndex is the adapter position the list scrolls to once, after it is first filled.
     */
    public static EventsFragment newInstance(ArrayList<BaseItem> events, int scrollToIndex, boolean needToShowSwipeGif) {
        EventsFragment f = new EventsFragment();
        f.events = events;
        f.scrollToIndex = scrollToIndex;
        f.needToShowSwipeGif = needToShowSwipeGif;
        return f;
    }

    /**
     * Last state reported by the scroll listener. handleScroll opens the month selector only while
     * this is DRAGGING, so settling or fling overscroll does not open it.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private int scrollToIndex = 0;

    private boolean needToShowSwipeGif = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subscribed here and unregistered in onDestroyView, so adapter refreshes happen only
        // while the view and the adapter exist.
        RxBus.subscribe(this, eventListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tablets get a different list background color from phones.
        if (getResources().getBoolean(R.bool.isTablet))
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.event_list_bg));
        else
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.defaultBackground));

        setActionBarHeightMarginTop(getActionBarHeight());
        fillList();
    }

    private Consumer<Object> eventListener = new Consumer<Object>() {
        @Override
        public void accept(Object o) throws Exception {

            // Redraws every row so that favorite markers reflect the change; all other bus events
            // are ignored.
            if (o instanceof RemovedFromFavoritesEvent || o instanceof AddedToFavoritesEvent) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("events", events);
        outState.clear();
    }

    /**
     * Builds three parallel lists with one entry per event, all using item_event and
     * EventsItemViewHolder, so index i in each list describes the same row.
     */
    private void fillList() {
        ArrayList<Integer> layoutIds = new ArrayList<>();
        ArrayList<Class> holderClasses = new ArrayList<>();
        ArrayList items = new ArrayList<>();
        if (events != null) {
            for (BaseItem item : events) {
                layoutIds.add(R.layout.item_event);
                holderClasses.add(EventsItemViewHolder.class);
                items.add(item);
            }
        }

        adapter = new EventsAdapter(getContext(), layoutIds, holderClasses);
        adapter.setEventsItemCallbacks(new EventsItemViewHolder.EventsItemCallbacks() {
            @Override
            public void onItemClick(BaseItem eventForLogin) {
                if (GeneralUtils.isOnline(getContext())) {
                    // instanceof is false for null, so this also returns on a null item. The host
                    // must be an EventsActivity, because selectEvent is called on it.
                    if (!(eventForLogin instanceof BaseItem) || !(getContext() instanceof EventsActivity)) {
                        return;
                    }
                    // A login is needed only when the event has a non-empty password and Prefs
                    // holds no saved match for this id and password under type "event"; otherwise
                    // the event is selected directly.
                    if (eventForLogin.password != null && !eventForLogin.password.isEmpty() && !Prefs.getInstance(getContext()).isPasswordSaved(String.valueOf(eventForLogin.id), eventForLogin.password, "event")) {
                        // The item is kept on the application because the login activity returns
                        // only id and password extras; onActivityResult reads it back from there.
                        AppApplication.app.eventForLogin = eventForLogin;
                        Intent intent = new Intent(AppGlobals.LOGIN_ACTION);
                        // Limiting the implicit intent to this package keeps the login action from
                        // resolving to another app.
                        intent.setPackage(getContext().getPackageName());
                        intent.putExtra("id", String.valueOf(eventForLogin.id));
                        intent.putExtra("password", eventForLogin.password);
                        startActivityForResult(intent, LOGIN_REQUEST_CODE);
                    } else {
                        ((EventsActivity) getContext()).selectEvent(eventForLogin);
                    }
                } else {
                    NoInternetAlert.noInternetConnectionAlert(getContext());
                }
            }
        });
        adapter.setRecyclerView(recyclerView);

        long time = 0;
        // A zero change duration makes the notifyDataSetChanged refreshes from favorite events
        // update rows without a change animation.
        recyclerView.getItemAnimator().setChangeDuration(time);
        // Both layout managers override scrollVerticallyBy so that handleScroll sees the requested
        // and the consumed distance of every scroll, including pulls past the ends of the list.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                int scrolled = super.scrollVerticallyBy(dy, recycler, state);
                return handleScroll(scrolled, dy);
            }
        };
        linearLayoutManager = new LinearLayoutManager(AppApplication.app) {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                int scrolled = super.scrollVerticallyBy(dy, recycler, state);
                return handleScroll(scrolled, dy);
            }
        };

        // The landscape resource chooses between two staggered columns and one vertical column.
        if (getResources().getBoolean(R.bool.landscape))
            recyclerView.setLayoutManager(gridLayoutManager);
        else
            recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setItems(items);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.d("IZEEE", "Scroll state idle");
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Log.d("IZEEE", "Scroll state dragging");
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Log.d("IZEEE", "Scroll state settling");
                }

                // Stored for handleScroll, which reads it on the next scrollVerticallyBy call.
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        // Posted so the scroll runs after the RecyclerView is laid out with the items. The index
        // is reset to 0 so it is applied only once, and any exception from the scroll is ignored.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    recyclerView.scrollToPosition(scrollToIndex);
                    scrollToIndex = 0;
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // All three must hold: this request code, a successful result, and an event still kept by
        // onItemClick.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK && AppApplication.app.eventForLogin != null) {
            if (intent.hasExtra("id") && intent.hasExtra("password")) {
                // Saving under type "event" matches the isPasswordSaved check in onItemClick, so
                // the next tap on this event skips the login. If either extra is missing, both the
                // save and the selection are skipped.
                Prefs.getInstance(getContext()).saveEventPassword(new Prefs.EventPassword(String.valueOf(intent.getStringExtra("id")), intent.getStringExtra("password"), "event"));
                ((EventsActivity) getContext()).selectEvent(AppApplication.app.eventForLogin);
            }
        }
    }

    public void setNeedToShowSwipeGif(boolean flag) {
        needToShowSwipeGif = flag;
    }

    /**
     * Returns consumed unchanged, so scrolling itself is not altered; the method only toggles the
     * month selector. The parent fragment must be an EventsPagerFragment. Any downward request
     * above 5 pixels hides the selector unless its animation is running.
     */
    private int handleScroll(int consumed, int requested) {
        // Example: pulling past the top requests dy = -30 while the manager consumes 0, so
        // unconsumed = -30 and the top branch runs.
        int unconsumed = requested - consumed;

        if (unconsumed <= 0) {
            // Only a negative remainder, a scroll toward the top that the list could not absorb,
            // can open the selector, and only while dragging with no month animation running.
            if (unconsumed < -0) {
                // We're at the top
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING && !((EventsPagerFragment) getParentFragment()).isMonthViewAnimating()) {
                    // User is dragging beyond the top bound
                    ((EventsPagerFragment) getParentFragment()).showMonthSelector();
                }
            }
        }

        // Scrolling down
        if (requested > 5 && !((EventsPagerFragment) getParentFragment()).isMonthViewAnimating())
            ((EventsPagerFragment) getParentFragment()).hideMonthSelector();

        return consumed;
    }
}
