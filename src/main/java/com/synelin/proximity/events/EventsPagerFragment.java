/*
 * Shows events grouped into calendar-month pages. Events are fetched or restored, and each one is
 * copied into every "yyyy-MM" bucket it touches. One pager page and tab is then built per bucket.
 * A second pager of empty pages exists only to drive a strip of year tabs. A twelve-button month
 * grid shows which months of the current year hold events. Swipes, year-tab taps and month-button
 * taps all end in a page change on the month pager, and onPageSelected keeps the year tab and grid
 * in step. The flags pageChangedWithClick and initialScroll tie these listeners together, and the
 * static rootHeight caches the pager height across instances until orientation changes.
 */
package com.synelin.proximity.events;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Group;
import android.support.design.widget.TabLayout;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.Prefs;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.events.data.EventsAdapter;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.config.ConfigClass;
import com.synelin.proximity.share.Share;
import com.synelin.proximity.utils.DateUtils;
import com.synelin.proximity.utils.SerializableCopyer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class EventsPagerFragment extends AppFragment
{
    // Data
    private ArrayList<BaseItem> events = new ArrayList<>();
    private Set<String> selectedEventTypes = new TreeSet<>();
    /**
     * Guards showMonthSelector and hideMonthSelector so each acts only on a real state change. It
     * is also written to the saved-state bundle.
     */
    private boolean monthSelectorOpened = false;
    /**
     * Month number (1-12) last passed to setMonthButtons. A year-tab tap keeps this month when the
     * tapped year has events in it.
     */
    private int selectedMonth = 1;
    /**
     * Milliseconds timestamp of the last open or close of the month grid. isMonthViewAnimating
     * measures from it.
     */
    private long startAnimationTime = 0;
    /**
     * Event id whose page and list position fillPager should open. -1 means no such request.
     */
    private long eventIdToShow = -1;
    /**
     * Set by the tab click listeners and cleared in onPageSelected, so a tap-driven page change is
     * not taken as a user swipe.
     */
    private boolean pageChangedWithClick = false;
    /**
     * Set just before fillPager's programmatic jump to the start page, so that jump also leaves
     * the swipe-hint flag alone.
     */
    private boolean initialScroll = false;
    private Share share;
    /**
     * Pager height in pixels, shared by all instances. 0 means not measured yet. It is zeroed
     * again when the orientation differs from isLandscapeWhenMeasureHeight.
     */
    private static int rootHeight;
    private static boolean isLandscapeWhenMeasureHeight;

    // Layout
    private ConstraintLayout root;
    private LinearLayout eventTypeScrollViewContent;
    private LinearLayout sortScrollViewContent;
    private EventsAdapter adapter;
    private ViewPager pager;
    private TabLayout tabLayout;
    private ConstraintLayout clTabs;
    private LinearLayout tlMonthContainer;
    private TableLayout tlMonth;
    private BaseTextView tvMonth1;
    private BaseTextView tvMonth2;
    private BaseTextView tvMonth3;
    private BaseTextView tvMonth4;
    private BaseTextView tvMonth5;
    private BaseTextView tvMonth6;
    private BaseTextView tvMonth7;
    private BaseTextView tvMonth8;
    private BaseTextView tvMonth9;
    private BaseTextView tvMonth10;
    private BaseTextView tvMonth11;
    private BaseTextView tvMonth12;
    private TabLayout yearTabLayout;
    private ViewPager yearPager;
    private Group yearTabsGroup;
    /**
     * Swipe hint panel, shown and hidden by moving its constraints inside root.
     */
    private ConstraintLayout clSwipe;
    /**
     * Anchor view the month grid is attached to when it slides open or closed.
     */
    private View tabLayoutLine;

    // Misc
    private Context context;
    /**
     * Runs hideSwipeDialogRunnable after a delay; onDestroyView removes that callback.
     */
    private Handler handler = new Handler();
    private Action lastAction = Action.RESET;

    /**
     * Only sets layoutId, a field of AppFragment, to this screen's layout.
     */
    public EventsPagerFragment()
    {
        layoutId = R.layout.fragment_event_selector_pager;
    }

    /**
     * Order matters here. The pager and tab listeners are registered before fillPager or loadData
     * run, because fillPager's setCurrentItem must reach onPageSelected.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setActionBarHeightMarginTop(getActionBarHeight());

        // Initialize resources

        yearTabLayout = view.findViewById(R.id.yearTabLayout);
        tabLayout = view.findViewById(R.id.tabLayout);

        boolean landscape = getResources().getBoolean(R.bool.landscape);

        // When orientation flips, the cached height no longer fits, so it is zeroed and measured
        // again.
        if (landscape != isLandscapeWhenMeasureHeight)
        {
            rootHeight = 0;
            isLandscapeWhenMeasureHeight = landscape;
        }

        if (rootHeight == 0)
        {
            // With no cached height, measuring waits for the first pre-draw pass, when the
            // activity root has its laid-out height. The listener removes itself so it runs once.
            // Returning false skips that frame, so it is redrawn with the new pager height.
            root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw()
                {
                    root.getViewTreeObserver().removeOnPreDrawListener(this);
                    setRootHeight();

                    return false;
                }
            });
        }
        else
        {
            // A height cached by an earlier instance in the same orientation is applied at once,
            // without waiting for layout.
            setRootHeight();
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            // Position selected last time, starting at 0. It is compared against the new page to
            // detect a year change.
            int previousPage = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Only a real swipe turns off the app-wide swipe-gif flag; a tab tap or
                // fillPager's first jump does not.
                if (!pageChangedWithClick && !initialScroll)
                {
                    AppApplication.app.needToShowSwipeGifInEventsList = false;
                }

                PagerAdapter adapter = (PagerAdapter) pager.getAdapter();
                EventsFragment fragment = adapter.mPageReferenceMap.get(position);

                // Both flags are one-shot: every selection clears them, so each excuses only the
                // single page change that set it.
                pageChangedWithClick = false;
                initialScroll = false;

                PagerAdapter pagerAdapter = (PagerAdapter) pager.getAdapter();
                PagerItemData currentPageData = pagerAdapter.pagerItemDataList.get(position);
                PagerItemData prevPageData = pagerAdapter.pagerItemDataList.get(previousPage);

                YearPagerAdapter yearPagerAdapter = (YearPagerAdapter) yearPager.getAdapter();

                // The year pager moves only when the year changes. For example, going from the
                // 2023-12 page to 2024-01 finds 2024 in years and selects its index.
                boolean yearChanged = currentPageData.year != prevPageData.year;

                if (yearChanged && yearPagerAdapter != null)
                {
                    for (int i = 0; i < yearPagerAdapter.years.size(); i++)
                    {
                        if (yearPagerAdapter.years.get(i) == currentPageData.year)
                        {
                            yearPager.setCurrentItem(i);
                            break;
                        }
                    }
                }

                // Finds the grid button whose tag is the page's month as text and passes that
                // parsed tag, equal to currentPageData.month, to redraw the grid for the page's
                // year.
                setMonthButtons(currentPageData.year, Integer.parseInt((String)
                        tlMonth.findViewWithTag(String.valueOf(currentPageData.month)).getTag()));

                previousPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // This listener only logs; page changes from tab taps reach onPageSelected through
        // setupWithViewPager.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                Log.i("IZEEE_T", "Tab selected: " + tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        // Year navigation does not happen here. fillPager installs click listeners on the year tab
        // views that call swipe.
        yearTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            int previousTabPos = 0;

            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                YearPagerAdapter yearPagerAdapter = (YearPagerAdapter) yearPager.getAdapter();
                Log.d("IZEEET", "Tab selected: " + tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                previousTabPos = tab.getPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        if (savedInstanceState != null && savedInstanceState.containsKey("events"))
        {
            // Restores the event list saved under "events"; a null or empty list falls through to
            // a fresh network load.
            events = (ArrayList<BaseItem>) savedInstanceState.getSerializable("events");

            if (events != null && !events.isEmpty())
            {
                boolean wasEventSelectorOpened = savedInstanceState.getBoolean("month_selector_opened", false);
                // monthSelectorOpened takes the saved value while fillPager runs. It is then reset
                // to false so showMonthSelector's guard lets it animate the grid open again.
                monthSelectorOpened = wasEventSelectorOpened;
                fillPager();

                if (wasEventSelectorOpened)
                {
                    monthSelectorOpened = false;
                    showMonthSelector();
                }
            }
            else
            {
                loadData();
            }
        }
        else
        {
            loadData();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        try
        {
            // Drops a pending hide of the swipe hint so it does not run once the views are gone.
            handler.removeCallbacks(hideSwipeDialogRunnable);
        }
        catch (Exception e){}
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Tab widths are recomputed only once a month adapter with at least one page exists, since
        // there are no tab views to size before that.
        if (pager != null &&
                pager.getAdapter() != null &&
                ((PagerAdapter) pager.getAdapter()).pagerItemDataList != null &&
                ((PagerAdapter) pager.getAdapter()).pagerItemDataList.size() > 0)
        {
            setTabWidth(tabLayout);
            setTabWidth(yearTabLayout);
        }

        // The swipe hint is offered on resume only when events are already loaded; showSwipeDialog
        // applies its own checks.
        if (events != null && !events.isEmpty())
        {
            showSwipeDialog();
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // These keys match the ones onViewCreated checks when restoring.
        outState.putSerializable("events", events);
        outState.putBoolean("month_selector_opened", monthSelectorOpened);
        outState.clear();
    }

    /**
     * Stores a shared-event request. If events are already loaded, each event whose id equals the
     * shared id is sent to the host activity's selectEvent, and the share is then dropped.
     * Otherwise the share stays in the field.
     */
    public void setShare(Share share)
    {
        this.share = share;

        if (events != null && !events.isEmpty() && share != null && share.getEventId() != null)
        {
            for (BaseItem item : events)
            {
                if (item.id == share.getEventId())
                {
                    ((EventsActivity) getContext()).selectEvent(item);
                }
            }

            this.share = null;
        }
    }

    /**
     * With events already loaded, the pages are rebuilt at once so the pager opens the requested
     * event. Otherwise the id waits for the fillPager call after loading.
     */
    public void setEventIdToShow(long eventId)
    {
        eventIdToShow = eventId;

        if (events != null && !events.isEmpty())
        {
            fillPager();
        }
    }

    public boolean isMonthViewAnimating()
    {
        // The grid counts as animating for 1000 ms after the last open or close.
        return System.currentTimeMillis() - startAnimationTime < 1000;
    }

    private void showSwipeDialog()
    {
        // Shows the hint only while the fragment is visible, the stored "swipe_dialog_showed" flag
        // is unset and "privacy_confirmed" is set. The flag is stored before the animation, so a
        // later call will not show it again.
        if (isVisible())
        {
            if (!Prefs.getInstance(getContext()).getBoolean("swipe_dialog_showed", false))
            {
                if (Prefs.getInstance(getContext()).getBoolean("privacy_confirmed", false))
                {
                    Prefs.getInstance(getContext()).setBoolean("swipe_dialog_showed", true);

                    ConstraintSet set = new ConstraintSet();
                    set.clone(root);
                    // Swapping the top constraint for a bottom-to-bottom link pulls the panel up
                    // into view from below root.
                    set.clear(clSwipe.getId(), ConstraintSet.TOP);
                    set.connect(clSwipe.getId(), ConstraintSet.BOTTOM, root.getId(), ConstraintSet.BOTTOM);
                    set.applyTo(root);

                    TransitionManager.beginDelayedTransition(root);

                    // The panel slides back out 5300 ms later.
                    handler.postDelayed(hideSwipeDialogRunnable, 5300);
                }
            }
        }
    }

    /**
     * Any exception from hideSwipeDialog is swallowed, so a late callback cannot crash the app.
     */
    private Runnable hideSwipeDialogRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                hideSwipeDialog();
            }
            catch (Exception e)
            {

            }
        }
    };

    /**
     * Reverses showSwipeDialog. The panel's top is pinned to root's bottom, so it sits just below
     * the visible area.
     */
    private void hideSwipeDialog()
    {
        ConstraintSet set = new ConstraintSet();
        set.clone(root);
        set.clear(clSwipe.getId(), ConstraintSet.BOTTOM);
        set.connect(clSwipe.getId(), ConstraintSet.TOP, root.getId(), ConstraintSet.BOTTOM);
        set.applyTo(root);

        TransitionManager.beginDelayedTransition(root);
    }

    /**
     * Constrains the pager to rootHeight, measuring it first if still 0. Pager height = activity
     * root height − action bar size − tab strip height − 2dp. For example, 1920 − 168 − 144 − 6
     * (2dp at density 3) gives 1602 px. If measuring throws, rootHeight stays 0, and in
     * ConstraintSet a height of 0 means match-constraint.
     */
    private void setRootHeight()
    {
        ConstraintSet set = new ConstraintSet();
        set.clone(root);

        if (rootHeight == 0)
        {
            try
            {
                TypedValue typedValue = new TypedValue();

                int actionBarHeight = 0;

                // The theme's actionBarSize attribute is converted to pixels. If the theme does
                // not resolve it, 0 is subtracted.
                if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
                {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(
                            typedValue.data, getResources().getDisplayMetrics());
                }


                rootHeight = ((EventsActivity) getActivity()).root.getHeight() -
                        actionBarHeight -
                        tabLayout.getHeight() -
                        (int) GeneralUtils.convertDpToPixel(2, getContext()) * 1;
            }
            catch (Exception e)
            {

            }
        }

        set.constrainHeight(pager.getId(), rootHeight);
        set.applyTo(root);
    }

    /**
     * Styles a tab strip. The background comes from the loaded config's toolbar colour when a
     * config exists; indicator height and colours come from resources. Any exception leaves the
     * remaining defaults in place.
     */
    private void initTabLayout(TabLayout tabLayout)
    {
        try
        {
            ConfigClass config = ConfigManager.getInstance().getConfig(AppApplication.app);

            if(config!=null){
                tabLayout.setBackgroundColor(GeneralUtils.getColorFromString(config.toolBarBackgroundColor));
            }
            tabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.tab_indicator_height));
            if(context!=null)
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context,R.color.greenButtonBgLight));
            tabLayout.setTabTextColors(
                    ContextCompat.getColor(context, R.color.locationItemTextColor), ContextCompat.getColor(context, R.color.listItemTextColor));
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Builds month buckets keyed "yyyy-MM". The month is zero-padded so TreeMap's string order is
     * chronological. For example, "2024-03" sorts before "2024-11", while "2024-3" would sort
     * after it. An event spanning several months goes into each of those buckets as a separate
     * serialized copy, so no two pages share objects.
     */
    private TreeMap<String, ArrayList<BaseItem>> getEventsByDate()
    {
        TreeMap<String, ArrayList<BaseItem>> eventsByDate = new TreeMap<>();

        for (BaseItem item : events)
        {
            List<BaseItem.Month> affectedMonths = item.getAffectedMonths();
            Set<String> keys = new TreeSet<>();

            for (BaseItem.Month month : affectedMonths)
            {
                String monthStr = "" + month.month;
                if (month.month < 10) monthStr = "0" + monthStr;
                String key = month.year + "-" + monthStr;
                keys.add(key);

                // A bucket is created even if the copy below fails. A failed copy leaves that
                // event out of that month only.
                if (!eventsByDate.containsKey(key))
                {
                    eventsByDate.put(key, new ArrayList<BaseItem>());
                }

                try
                {
                    BaseItem copy = SerializableCopyer.copy(item);
                    eventsByDate.get(key).add(SerializableCopyer.copy(copy));
                }
                catch (Exception ignored)
                {
                }
            }
        }

        return eventsByDate;
    }

    /**
     * Rebuilds both pagers, the grid state and the start page from events. It returns early when
     * the fragment is detached, since it may run from a network callback and needs
     * getChildFragmentManager and resources.
     */
    private void fillPager()
    {
        if (!isAdded()) return;

        initTabLayout(tabLayout);
        initTabLayout(yearTabLayout);

        TreeMap<String, ArrayList<BaseItem>> eventsByDate = getEventsByDate();
        ArrayList<PagerItemData> tabData = new ArrayList<>();
        Iterator<String> it = eventsByDate.keySet().iterator();
        // Index of the page to open: the current month by default, overridden below by
        // eventIdToShow when that event is found.
        int scrollToTabIndex = 0;
        TreeSet<Integer> years = new TreeSet<>();

        int currentYear = 0;
        int currentMonth = 0;
        boolean scrolledToCurrentMonth = false;

        int index = 0;

        // "yyyy.MM" strings compare lexically in date order. The first bucket not earlier than
        // today becomes the start page. For example, today 2024.05 with buckets 2024.03 and
        // 2024.06 gives index 1. If every bucket is earlier, the index stays 0.
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy.MM");
        String currentMonthString = monthFormat.format(GregorianCalendar.getInstance().getTime());

        while (it.hasNext())
        {
            String key = it.next();
            int year = Integer.parseInt(key.substring(0, key.indexOf("-")));
            int month = Integer.parseInt(key.substring(key.indexOf("-")+1));
            years.add(year);

            Calendar calendar = GregorianCalendar.getInstance();
            // Day 1 is set so the formatted month is exactly the bucket's month whatever today's
            // day number. On the 31st, a bucket for April would otherwise roll into May.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);

            String iterationMonthString = monthFormat.format(calendar.getTime());

            if (!scrolledToCurrentMonth && currentMonthString.compareTo(iterationMonthString) <= 0) {
                scrolledToCurrentMonth = true;
                currentMonth = month;
                currentYear = year;
                scrollToTabIndex = index;
            }

            // '%' and '@' are not pattern letters, so the formatter keeps them literally and
            // yields e.g. "%@ 2024". That text and the "%@" marker go to
            // DateUtils.replaceLongMonth with the date.
            SimpleDateFormat monthName = new SimpleDateFormat("%@ yyyy");
            String tabTitle = DateUtils.replaceLongMonth(getContext(), calendar.getTime(), monthName.format(calendar.getTime()), "%@");

            final ArrayList<BaseItem> valueToSort = eventsByDate.get(key);

            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));

            // Each page's list is ordered by a date string per item. The string is the first entry
            // of getLimitDates when that array is non-empty, otherwise a non-empty date_start,
            // compared as strings.
            Collections.sort(valueToSort, new Comparator<BaseItem>() {
                @Override
                public int compare(BaseItem firstItem, BaseItem secondItem) {
                    try {
                        String item1Date = null;
                        String[] limitDates = firstItem.getLimitDates();
                        if (limitDates != null && limitDates.length > 0) {
                            item1Date = limitDates[0];
                        } else {
                            if (firstItem.date_start != null && !firstItem.date_start.isEmpty()) {
                                item1Date = firstItem.date_start;
                            }
                        }

                        String item2Date = null;
                        String[] limitDates1 = secondItem.getLimitDates();
                        if (limitDates1 != null && limitDates1.length > 0) {
                            item2Date = limitDates1[0];
                        } else {
                            if (secondItem.date_start != null && !secondItem.date_start.isEmpty()) {
                                item2Date = secondItem.date_start;
                            }
                        }

                        if (item1Date != null & item2Date != null) {
                            return item1Date.compareTo(item2Date);
                        }
                    } catch (Exception e) {
                    }
                    return -1;
                }
            });

            tabData.add(new PagerItemData(tabTitle, valueToSort, year, month));

            index++;
        }

        // An explicit event request overrides the current-month start page. The search stops at
        // the first page holding that id and records its page and list position.
        if (eventIdToShow != -1)
        {
            boolean eventFound = false;
            for (int i1 = 0; i1 < tabData.size(); i1++)
            {
                PagerItemData data = tabData.get(i1);

                if (data.items != null)
                {
                    for (int i2 = 0; i2 < data.items.size(); i2++)
                    {
                        BaseItem item = data.items.get(i2);

                        if (item.id == eventIdToShow)
                        {
                            scrollToTabIndex = i1;
                            data.scrollToListItemIndex = i2;
                            eventFound = true;
                            break;
                        }
                    }
                }

                if (eventFound) break;
            }
        }

        // Only the start page is flagged to show the pager gif; PagerAdapter passes the flag to
        // its EventsFragment.
        tabData.get(scrollToTabIndex).needToShowPagerGif = true;

        // A new adapter is built on every call. setupWithViewPager then rebuilds the tab strip
        // from the adapter's getPageTitle values.
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), tabData);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        setTabWidth(tabLayout);

        ArrayList<Integer> yearsList = new ArrayList<>();
        // The TreeSet gives unique years in ascending order, so year pager index i is the i-th
        // year.
        yearsList.addAll(years);
        YearPagerAdapter yearPagerAdapter = new YearPagerAdapter(getChildFragmentManager(), yearsList);
        yearPager.setAdapter(yearPagerAdapter);
        yearTabLayout.setupWithViewPager(yearPager);
        setTabWidth(yearTabLayout);

        // Posted so the tab views exist. Tapping a year keeps selectedMonth if that year has
        // events in it, and otherwise opens its earliest month with events. For example,
        // selectedMonth 7 and a tap on 2025 with events only in months 3 and 9 calls swipe(2025,
        // 3).
        yearTabLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < yearTabLayout.getTabCount(); i++)
                {
                    View view = ((ViewGroup) yearTabLayout.getChildAt(0)).getChildAt(i);
                    view.setTag(i);

                    view.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            try
                            {
                                String year = yearTabLayout.getTabAt((int) view.getTag()).getText().toString();
                                int yearInt = Integer.parseInt(year);

                                if (isEventInMonth(yearInt, selectedMonth))
                                {
                                    swipe(yearInt, selectedMonth);
                                }
                                else
                                {
                                    int firstMonth = getFirstMonthInYear(yearInt);
                                    swipe(yearInt, firstMonth);
                                }
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    });
                }
            }
        });

        // For a start page other than the first, setCurrentItem fires onPageSelected with
        // initialScroll set. The posted call then draws the grid for the current-month year and
        // month.
        if (scrollToTabIndex != 0)
        {
            initialScroll = true;
            pager.setCurrentItem(scrollToTabIndex);

            final int finalCurrentYear = currentYear;
            final int finalCurrentMonth = currentMonth;
            tabLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    setMonthButtons(finalCurrentYear, finalCurrentMonth);
                }
            });
        }
        else
        {
            // years' first element is the earliest year, and that is the first page's year because
            // pages follow date order.
            if (years.size() > 0) {
                PagerAdapter pagerAdapter = (PagerAdapter) pager.getAdapter();

                if (pagerAdapter.pagerItemDataList != null && pagerAdapter.pagerItemDataList.size() > 0) {

                    PagerItemData currentPageData = pagerAdapter.pagerItemDataList.get(0);
                    setMonthButtons(years.iterator().next(), Integer.parseInt((String)
                            tlMonth.findViewWithTag(String.valueOf(currentPageData.month)).getTag()));
                }
            }
        }

        // Rebuilding may be the first moment events exist, so the swipe hint is offered here as
        // well as in onResume.
        showSwipeDialog();
    }





    /**
     * Data for one month page: tab title, its sorted events, year and month numbers, a one-shot
     * list position and the gif flag.
     */
    class PagerItemData
    {
        String title;
        ArrayList<BaseItem> items;
        int year;
        int month;
        int scrollToListItemIndex = 0;
        boolean needToShowPagerGif = false;

        public PagerItemData(String title, ArrayList<BaseItem> items, int year, int month)
        {
            this.title = title;
            this.items = items;
            this.year = year;
            this.month = month;
        }
    }

    /**
     * Creates an EventsFragment per month page. mPageReferenceMap holds the live fragment for each
     * position: getItem adds it and destroyItem removes it.
     */
    class PagerAdapter extends
            FragmentStatePagerAdapter
    {
        public HashMap<Integer, EventsFragment> mPageReferenceMap = new HashMap<>();
        public List<PagerItemData> pagerItemDataList;

        public PagerAdapter(FragmentManager fm, List<PagerItemData> pagerItemDataList)
        {
            super(fm);
            this.pagerItemDataList = pagerItemDataList;
        }

        @Override
        public Fragment getItem(int position)
        {
            PagerItemData pagerItemData = pagerItemDataList.get(position);
            // A non-zero list position is used once and reset to 0, so a page recreated later is
            // built without it. A position of 0 takes the other factory method.
            if (pagerItemData.scrollToListItemIndex != 0)
            {
                int index = pagerItemData.scrollToListItemIndex;

                pagerItemData.scrollToListItemIndex = 0;

                EventsFragment fragment = EventsFragment.newInstance(pagerItemDataList.get(position).items, index, pagerItemData.needToShowPagerGif);
                mPageReferenceMap.put(position, fragment);

                return fragment;
            }

            EventsFragment fragment = EventsFragment.newInstance(pagerItemDataList.get(position).items, pagerItemData.needToShowPagerGif);

            mPageReferenceMap.put(position, fragment);

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            mPageReferenceMap.remove(position);
        }

        @Override
        public int getCount()
        {
            return pagerItemDataList.size();
        }


        @Override
        public CharSequence getPageTitle(int position)
        {
            return pagerItemDataList.get(position).title;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged
            // instead of reusing them.
            return POSITION_NONE;
        }
    }

    enum Action
    {
        RESET,
        SELECT,
        SWIPE
    }

    /**
     * Finds the page for the given year and month by linear search and selects it. With no match,
     * for example a month of -1 from getFirstMonthInYear, the page stays as it is.
     */
    public void swipe(int year, int toMonth) {

        PagerAdapter pagerAdapter = (PagerAdapter) pager.getAdapter();
        List<PagerItemData> pagerItemDataList = pagerAdapter.pagerItemDataList;

        for (int i = 0; i < pagerItemDataList.size(); i++) {

            PagerItemData data = pagerItemDataList.get(i);

            if (data.year == year && data.month == toMonth) {

                pager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * Slides the grid open. Its top is attached under tabLayoutLine and its bottom constraint
     * cleared. The transition is begun before the constraints apply so the move animates. The year
     * tabs are made visible at the same time.
     */
    public void showMonthSelector()
    {
        if (!monthSelectorOpened)
        {
            startAnimationTime = System.currentTimeMillis();

            monthSelectorOpened = true;

            ConstraintSet set = new ConstraintSet();
            set.clone(root);
            set.clear(tlMonthContainer.getId(), ConstraintSet.BOTTOM);
            set.connect(tlMonthContainer.getId(), ConstraintSet.TOP, tabLayoutLine.getId(), ConstraintSet.BOTTOM);
            TransitionManager.beginDelayedTransition(root);
            set.applyTo(root);

            yearTabsGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides the grid closed. Its bottom is aligned with tabLayoutLine's bottom and its top
     * constraint cleared. The year tabs are removed from layout with GONE.
     */
    public void hideMonthSelector()
    {
        if (monthSelectorOpened)
        {
            monthSelectorOpened = false;

            startAnimationTime = System.currentTimeMillis();

            ConstraintSet set = new ConstraintSet();
            set.clone(root);
            set.clear(tlMonthContainer.getId(), ConstraintSet.TOP);
            set.connect(tlMonthContainer.getId(), ConstraintSet.BOTTOM, tabLayoutLine.getId(), ConstraintSet.BOTTOM);
            TransitionManager.beginDelayedTransition(root);
            set.applyTo(root);

            yearTabsGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Posted so the tab views have been added before sizing. Each tab gets its unconstrained
     * measured width plus 20dp, and all tabs get a click listener that sets pageChangedWithClick.
     * Any exception leaves the widths as they are.
     */
    private void setTabWidth(final TabLayout tabLayout)
    {
        tabLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    int totalWidth = 0;
                    for (int i = 0; i < tabLayout.getTabCount(); i++)
                    {
                        View view = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                        int padding = (int) GeneralUtils.convertDpToPixel(20, getContext());
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        params.width = view.getMeasuredWidth() + padding;
                        view.setLayoutParams(params);
                        totalWidth += params.width;

                        view.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                pageChangedWithClick = true;

                                Log.d("IZEEE", "Tab clicked");
                            }
                        });
                    }

                    int screenWidth = GeneralUtils.getScreenSize(getContext())[0];

                    // Tabs narrower than the screen are stretched to share its width evenly
                    if (totalWidth < screenWidth)
                    {
                        for (int i = 0; i < tabLayout.getTabCount(); i++)
                        {
                            View view = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                            params.width = GeneralUtils.getScreenSize(context)[0] / tabLayout.getTabCount();
                            view.setLayoutParams(params);
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
        });
    }

    /**
     * Requests events for the language in the string resources. On success the JSON array is
     * parsed into events and the pagers are rebuilt. On failure the app's error handler gets a
     * retry action that hides the error and calls loadData again.
     */
    public void loadData()
    {
        showLoading();

        showLoading();
        RequestManager.getEvents(getString(R.string.lang), context).run(AppApplication.app, new RequestCallback()
        {
            @Override
            public void onSuccess(RequestSuccessResult result)
            {
                hideLoading();
                events = new BaseItem().getArray(result.getJsonArrayData());
                fillPager();
            }

            @Override
            public void onFail(RequestFailResult result)
            {
                AppApplication.app.handleError(EventsPagerFragment.this, null, result.toString(), true, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        hideError();
                        loadData();
                    }
                });
            }
        });
    }

    /**
     * Its pages are empty fragments; only the titles matter. They label the year tabs, and the
     * year-tab click handler parses that text back to an int.
     */
    class YearPagerAdapter extends FragmentStatePagerAdapter
    {
        List<Integer> years;

        public YearPagerAdapter(FragmentManager fm, List<Integer> years)
        {
            super(fm);
            this.years = years;
        }

        @Override
        public Fragment getItem(int position)
        {
            return new EmptyFragment();
        }

        @Override
        public int getCount()
        {
            return years.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // The year number as decimal text, which the year-tab click handler feeds to
            // Integer.parseInt.
            return "" + String.valueOf(years.get(position));
        }
    }

    /**
     * Redraws the grid for one year. All twelve buttons are first dimmed, disabled and unselected.
     * Then each bucket in scrolledToYear re-enables its button, and the one equal to month is
     * highlighted. For example, year 2024 with buckets 2024-02 and 2024-05 and month 5 enables
     * buttons 2 and 5 and selects 5.
     */
    private void setMonthButtons(int scrolledToYear, int month)
    {
        selectedMonth = month;

        setAlpha(0.5f, tvMonth1, tvMonth2, tvMonth3, tvMonth4, tvMonth5, tvMonth6, tvMonth7, tvMonth8, tvMonth9, tvMonth10, tvMonth11, tvMonth12);
        setEnabled(false, tvMonth1, tvMonth2, tvMonth3, tvMonth4, tvMonth5, tvMonth6, tvMonth7, tvMonth8, tvMonth9, tvMonth10, tvMonth11, tvMonth12);
        setBackground(R.drawable.rounded_month_bg_unselected, tvMonth1, tvMonth2, tvMonth3, tvMonth4, tvMonth5, tvMonth6, tvMonth7, tvMonth8, tvMonth9, tvMonth10, tvMonth11, tvMonth12);
        setTextColor(ContextCompat.getColor(context, R.color.listItemTextColor), tvMonth1, tvMonth2, tvMonth3, tvMonth4, tvMonth5, tvMonth6, tvMonth7, tvMonth8, tvMonth9, tvMonth10, tvMonth11, tvMonth12);

        TreeMap<String, ArrayList<BaseItem>> eventsByDate = getEventsByDate();

        for (String key : eventsByDate.keySet())
        {
            int year = Integer.parseInt(key.substring(0, key.indexOf("-")));
            int itemMonth = Integer.parseInt(key.substring(key.indexOf("-") + 1));

            if (year == scrolledToYear) {

                switch (itemMonth)
                {
                    case 1:

                        setAlpha(1, tvMonth1);
                        setEnabled(true, tvMonth1);

                        if (month == 1) {

                            selectMonth(tvMonth1);
                        }

                        break;

                    case 2:

                        setAlpha(1, tvMonth2);
                        setEnabled(true, tvMonth2);

                        if (month == 2) {

                            selectMonth(tvMonth2);
                        }

                        break;

                    case 3:

                        setAlpha(1, tvMonth3);
                        setEnabled(true, tvMonth3);

                        if (month == 3) {

                            selectMonth(tvMonth3);
                        }

                        break;

                    case 4:

                        setAlpha(1, tvMonth4);
                        setEnabled(true, tvMonth4);

                        if (month == 4) {

                            selectMonth(tvMonth4);
                        }

                        break;

                    case 5:

                        setAlpha(1, tvMonth5);
                        setEnabled(true, tvMonth5);

                        if (month == 5) {

                            selectMonth(tvMonth5);
                        }

                        break;

                    case 6:

                        setAlpha(1, tvMonth6);
                        setEnabled(true, tvMonth6);

                        if (month == 6) {

                            selectMonth(tvMonth6);
                        }

                        break;

                    case 7:

                        setAlpha(1, tvMonth7);
                        setEnabled(true, tvMonth7);

                        if (month == 7) {

                            selectMonth(tvMonth7);
                        }

                        break;

                    case 8:

                        setAlpha(1, tvMonth8);
                        setEnabled(true, tvMonth8);

                        if (month == 8) {

                            selectMonth(tvMonth8);
                        }

                        break;

                    case 9:

                        setAlpha(1, tvMonth9);
                        setEnabled(true, tvMonth9);

                        if (month == 9) {

                            selectMonth(tvMonth9);
                        }

                        break;

                    case 10:

                        setAlpha(1, tvMonth10);
                        setEnabled(true, tvMonth10);

                        if (month == 10) {

                            selectMonth(tvMonth10);
                        }

                        break;

                    case 11:

                        setAlpha(1, tvMonth11);
                        setEnabled(true, tvMonth11);

                        if (month == 11) {

                            selectMonth(tvMonth11);
                        }

                        break;

                    case 12:

                        setAlpha(1, tvMonth12);
                        setEnabled(true, tvMonth12);

                        if (month == 12) {

                            selectMonth(tvMonth12);
                        }

                        break;
                }
            }
        }

        // The year comes from the year pager's current item, not from scrolledToYear. The month
        // comes from the tapped button's text tag.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                int yearAdapterPosition = ((YearPagerAdapter) yearPager.getAdapter()).years.get(yearPager.getCurrentItem());
                int newMonth = Integer.parseInt((String) view.getTag());
                scrollToDate(yearAdapterPosition, newMonth);
            }
        };

        // One shared listener is installed on all twelve buttons on every call; disabled buttons
        // do not receive clicks.
        tvMonth1.setOnClickListener(listener);
        tvMonth2.setOnClickListener(listener);
        tvMonth3.setOnClickListener(listener);
        tvMonth4.setOnClickListener(listener);
        tvMonth5.setOnClickListener(listener);
        tvMonth6.setOnClickListener(listener);
        tvMonth7.setOnClickListener(listener);
        tvMonth8.setOnClickListener(listener);
        tvMonth9.setOnClickListener(listener);
        tvMonth10.setOnClickListener(listener);
        tvMonth11.setOnClickListener(listener);
        tvMonth12.setOnClickListener(listener);
    }

    /**
     * Marks a button as the selected month with the selected background and white text.
     */
    private void selectMonth(BaseTextView month) {

        month.setBackgroundResource(R.drawable.rounded_month_bg_selected);
        month.setTextColor(ContextCompat.getColor(context, R.color.white));
    }

    /**
     * Scans the raw event list, not the buckets, and returns true at the first event whose
     * affected months include that year and month.
     */
    private boolean isEventInMonth(int year, int month) {

        boolean eventFound = false;

        for (BaseItem item : events) {

            for (BaseItem.Month itemMonth : item.getAffectedMonths()) {

                if (itemMonth.year == year && itemMonth.month == month) {

                    eventFound = true;
                    break;
                }
            }

            if (eventFound) {
                break;
            }
        }

        return eventFound;
    }

    /**
     * Returns the smallest month number any event touches in year, or -1 when no event falls in
     * it.
     */
    private int getFirstMonthInYear(int year) {

        int firstMonth = -1;

        for (BaseItem item : events) {

            for (BaseItem.Month itemMonth : item.getAffectedMonths()) {

                if (itemMonth.year == year && (firstMonth == -1 || firstMonth > itemMonth.month)) {
                    firstMonth = itemMonth.month;
                }
            }
        }

        return firstMonth;
    }

    /**
     * Same search as swipe: selects the first page matching year and month, and does nothing when
     * none matches.
     */
    private void scrollToDate(int year, int month) {
        PagerAdapter pagerAdapter = (PagerAdapter) pager.getAdapter();
        List<PagerItemData> pagerItemDataList = pagerAdapter.pagerItemDataList;

        for (int i = 0; i < pagerItemDataList.size(); i++) {

            PagerItemData data = pagerItemDataList.get(i);

            if (data.year == year && data.month == month) {

                pager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * Applies one alpha value to each view given. It and the next three helpers let
     * setMonthButtons change all twelve buttons in one call.
     */
    private void setAlpha(float alpha, View... views)
    {
        for (View view : views)
        {
            view.setAlpha(alpha);
        }
    }

    private void setEnabled(boolean enabled, View... views)
    {
        for (View view : views)
        {
            view.setEnabled(enabled);
        }
    }

    private void setBackground(int resId, View... views)
    {
        for (View view : views)
        {
            view.setBackgroundResource(resId);
        }
    }

    private void setTextColor(int color, BaseTextView... views)
    {
        for (BaseTextView view : views)
        {
            view.setTextColor(color);
        }
    }
}
