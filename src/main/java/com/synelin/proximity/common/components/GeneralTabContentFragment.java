/*
 * Shows a set of tabs that a content provider defines, after loading data the tabs share.
 * setContentProvider must be called before the view is created, because onViewCreated runs setup,
 * which lets the provider register tabs through addTab and setVisibleTabIndex and then starts an
 * asynchronous load. On success the data is stored and the pager is built once; on failure an
 * error with a retry action reruns setup. Tab fragments receive the data through getData via
 * TabContentAdapter.
 */
package com.synelin.proximity.common.components;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torroro.framework.util.GeneralUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.common.IContentProvider;
import com.synelin.proximity.common.IContentSetup;
import com.synelin.proximity.common.IData;
import com.synelin.proximity.common.IDataLoader;
import com.synelin.proximity.common.IDataLoaderCallback;
import com.synelin.proximity.common.ITabContent;
import com.synelin.proximity.manager.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class GeneralTabContentFragment extends AppFragment implements IContentSetup, IData {
    private IContentProvider contentProvider;
    private Object data;
    private IDataLoader dataLoader;

    private TabLayout tabLayout;
    private TextView tabLayoutLine;
    private ViewPager viewPager;
    private TabContentAdapter pager;
    /**
     * Null means every tab is shown; otherwise only the tab at this index survives setupTabs.
     */
    private Integer onlyVisibleTabIndex = null;
    private List<ITabContent> tabs;

	public GeneralTabContentFragment() {
		layoutId = R.layout.fragment_item;
        // Created in the constructor so addTab works as soon as the provider's setup runs.
        tabs = new ArrayList<>();
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setup();
    }

    @Override
    public void addTab(ITabContent tab) {
        tabs.add(tab);
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public void setContentProvider(IContentProvider contentProvider) {
        this.contentProvider = contentProvider;
    }

    @Override
    public void setVisibleTabIndex(int index) {
        this.onlyVisibleTabIndex = index;
    }

    private void setup() {
        // Fails fast when no provider was set before the view was created.
        if(contentProvider == null)
            throw new RuntimeException("No "+IContentProvider.class.getSimpleName()+" set!");

        // setup
        contentProvider.setup(this);

        // load data
        showLoading();
        dataLoader = contentProvider.getDataLoader();
        dataLoader.getData(getContext(), new IDataLoaderCallback() {
            @Override
            public void onDataLoaded(Object data) {
                // Stored before setupTabs so the adapter's getItem can hand it to tab fragments.
                GeneralTabContentFragment.this.data = data;
                hideLoading();
                setupTabs();
            }

            @Override
            public void onDataLoadFailed(Throwable t) {
                AppApplication.app.handleError(GeneralTabContentFragment.this, null, t.toString(), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideError();
                        // Retry repeats the whole setup, including contentProvider.setup(this),
                        // not just the load.
                        setup();
                    }
                });
            }
        });
    }

    private void setupTabs() {
        // Returns early once a pager exists, so tabs are configured at most once per fragment
        // instance.
        if(pager != null)
            return;

        // Tab bar colors come from the app config's toolbar and tab bar color strings.
        tabLayout.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor));
        tabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.tab_indicator_height));
        tabLayout.setSelectedTabIndicatorColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).tabbar_selected_title_color));
        tabLayout.setTabTextColors(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).tabbar_title_color)
                , GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).tabbar_selected_title_color));

        if(onlyVisibleTabIndex != null) {
            // iterate backwards so removals don't shift the remaining indices
            for(int i=tabs.size()-1; i>=0; i--) {
                // Example: three tabs with onlyVisibleTabIndex 1 remove index 2, keep 1, remove 0,
                // leaving one tab; an index outside the list removes them all.
                if(i != onlyVisibleTabIndex)
                    tabs.remove(i);
            }
        }
        pager = new TabContentAdapter(getChildFragmentManager(), tabs, this);

        try{
            viewPager.setAdapter(pager);
            tabLayout.setupWithViewPager(viewPager);
            // With zero or one tab, tabLayout and tabLayoutLine are hidden and only the pager
            // shows.
            if (tabs.size()<2){
                tabLayout.setVisibility(View.GONE);
                tabLayoutLine.setVisibility(View.GONE);
            }

        }catch(Exception e){
            // Any error while attaching the pager is only printed.
            e.printStackTrace();
        }

    }
}
