/*
 * Shows a list of topics in a two-column staggered grid; setTopics must be called before the view
 * is created, because onViewCreated hands the list to the adapter only once.
 */
package com.synelin.proximity.tour360;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.adapter.ToursRecyclerViewAdapter;
import com.synelin.proximity.models.BaseItem;

import java.util.List;

public class ToursTabFragment extends AppFragment {

    private RecyclerView recyclerView = null;
    private List<BaseItem> topics;

    public ToursTabFragment() {
        super();
        layoutId = R.layout.tours_technology_item;
    }

    public void setTopics(List<BaseItem> topics) {
        this.topics = topics;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        recyclerView.setHasFixedSize(true);
        final StaggeredGridLayoutManager staggered = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggered);

        // The adapter gets whatever topics holds at this moment, so a later setTopics call does
        // not reach it.
        final ToursRecyclerViewAdapter toursRecyclerViewAdapter = new ToursRecyclerViewAdapter(topics);
        recyclerView.setAdapter(toursRecyclerViewAdapter);
    }
}
