/*
 * Builds one tab for each favorite category that has entries and serves each tab's page through
 * FavoritePagerAdapter. onViewCreated fills tabTexts and tabTypes as parallel lists, so index i
 * holds one tab's title and its type. Stations are left out for conference and seminar events, and
 * exhibitors for expert conference and seminar events. onResume rebuilds the pager and reselects
 * activeTabIndex, which onPause records. The tab bar shows only when there is more than one page.
 */
package com.synelin.proximity.favorite;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.view.NonSwipeableViewPager;
import com.synelin.proximity.db.FavoritesDbHandler;

import java.util.ArrayList;

public class FavoriteFragment extends AppFragment {
    private TabLayout tabLayout = null;
    private NonSwipeableViewPager viewPager = null;
    private ArrayList<String> tabTexts;
    private int activeTabIndex;
    private ArrayList<String> tabTypes;

    public FavoriteFragment() {
        layoutId = R.layout.fragment_favorites;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the selected tab only when the saved bundle has the key; otherwise the index
        // stays 0.
        if (savedInstanceState != null && savedInstanceState.containsKey("activeTabIndex"))
            activeTabIndex = savedInstanceState.getInt("activeTabIndex");
        tabTexts = new ArrayList<>();
        tabTypes = new ArrayList<>();
        // Each has… call returns a count, and only counts above zero add a tab.
        if (FavoritesDbHandler.hasFavoriteProgram(getContext()) > 0) {
            tabTexts.add(getString(R.string.programs));
            tabTypes.add("programs");
        }

        // event_type is used as the receiver of equals, so the selected event and its type must be
        // non-null here.
        if (FavoritesDbHandler.hasFavoriteStations(getContext()) > 0 &&
                !AppApplication.app.selectedEvent.event_type.equals("conference_with_key_topics") &&
                !AppApplication.app.selectedEvent.event_type.equals("conference_without_key_topics") &&
                !AppApplication.app.selectedEvent.event_type.equals("seminar_with_key_topics") &&
                !AppApplication.app.selectedEvent.event_type.equals("seminar_without_key_topics")) {
            tabTexts.add(getString(R.string.stations));
            tabTypes.add("stations");
        }
        if (FavoritesDbHandler.hasFavoriteExhibitions(getContext()) > 0 &&
                !AppApplication.app.selectedEvent.event_type.equals("expert_conference_with_key_topics") &&
                !AppApplication.app.selectedEvent.event_type.equals("expert_conference_without_key_topics") &&
                !AppApplication.app.selectedEvent.event_type.equals("seminar_with_key_topics") &&
                !AppApplication.app.selectedEvent.event_type.equals("seminar_without_key_topics")) {
            tabTexts.add(getString(R.string.exhibitors));
            tabTypes.add("exhibitors");
        }
        if (FavoritesDbHandler.hasFavoriteSpeakers(getContext()) > 0) {
            tabTexts.add(getString(R.string.speakers));
            tabTypes.add("speakers");
        }

        tabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        tabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.tab_indicator_height));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.greenButtonBgLight));
        tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.locationItemTextColor), ContextCompat.getColor(getActivity(), R.color.listItemTextColor));
        // Tabs are added from the real categories before the fallback below. With no favorites at
        // all, the lists still get one programs entry, so the pager shows the programs page.
        for (String text : tabTexts) {
            tabLayout.addTab(tabLayout.newTab().setText(text));
        }
        if (tabTexts.size() == 0) {
            tabTexts.add(getString(R.string.programs));
            tabTypes.add("programs");
        }
        // For example, with only speaker favorites the lists are ["speakers"], the size is 1 and
        // the tab bar is hidden.
        if (tabTexts.size() > 1)
            tabLayout.setVisibility(View.VISIBLE);
        else
            tabLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        addData();
        setTab();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stored so that onResume can select the same tab after the pager is rebuilt.
        activeTabIndex = tabLayout.getSelectedTabPosition();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("activeTabIndex", tabLayout.getSelectedTabPosition());
        outState.clear();
    }

    public void setTab() {
        // getTabAt returns null when the index is past the end, for example when a category lost
        // its last favorite; then no tab is selected.
        TabLayout.Tab tab = tabLayout.getTabAt(activeTabIndex);
        if (tab != null)
            tab.select();
    }

    private void addData() {
        // Uses the same list objects, so the adapter sees whatever onViewCreated put in them.
        FavoritePagerAdapter adapter = new FavoritePagerAdapter(getChildFragmentManager(), tabTexts, tabTypes);
        // Clearing the adapter first detaches the old one before the new one is set.
        viewPager.setAdapter(null);
        viewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so setTab must run
        // after addData.
        tabLayout.setupWithViewPager(viewPager);
        adapter.notifyDataSetChanged();
    }


    public void restartFragment(){

    }
}
