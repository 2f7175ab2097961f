/*
 * Builds the home screen from rows whose view type is the layout resource id itself.
 * getItemViewTypeFromObject returns the layout id stored for a position, and onCreateViewHolder
 * inflates that id and picks the matching holder class. The listeners set through the two setters
 * are handed to line and advert holders when those holders are created. Rows created earlier keep
 * the value they were given, so the setters need to run before the rows are built.
 */
package com.synelin.proximity.home.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.synelin.proximity.R;
import com.synelin.proximity.base.holder.AppAutoViewHolder;
import com.synelin.proximity.home.PageButtonsView;

import java.util.ArrayList;

public class HomeAdapter extends BaseRecyclerViewHolderAdapter {

    private HomeItemLineHolder.HomeItemLineHolderListener homeItemLineHolderListener;
    private HomeItemMainAdvert.HomeItemMainAdvertListener mainAdvertListener;

    public HomeAdapter(Context context, ArrayList<Integer> layoutIds, ArrayList<Class> holderClasses) {
        super(context, layoutIds, holderClasses);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(viewType, parent, false);
        // A layout id that none of the branches below matches leaves this null, and null is then
        // returned.
        BaseRecyclerViewHolder viewHolder = null;

        if (viewType == R.layout.view_app_auto_layout) {
            viewHolder = new AppAutoViewHolder(view);
        } else if (viewType == R.layout.view_home_item) {
            // The listener value at this moment is passed into the holder, so setting a new one
            // later does not reach rows that already exist.
            viewHolder = new HomeItemLineHolder(view);
            ((HomeItemLineHolder) viewHolder).setHomeItemLineHolderListener(homeItemLineHolderListener);
        } else if (viewType == R.layout.view_home_main_advert) {
            viewHolder = new HomeItemMainAdvert(view);
            ((HomeItemMainAdvert) viewHolder).setListener(mainAdvertListener);
        } else if (viewType == R.layout.view_home_bottomshare) {
            viewHolder = new PageButtonsView(view);
        }else if (viewType == R.layout.home_item_colloq) {
            viewHolder = new HomeItemColloqViewHolder(view);
        }else if (viewType == R.layout.home_item_program_plan) {
            viewHolder = new ProgramPlanViewHolder(view);
        }

        // The holders need the adapter reference because line holders read
        // getAdapter().getOnItemClickListener() to wire up their inner lists.
        if (viewHolder != null) {
            viewHolder.setAdapter(this);
            viewHolder.setContext(context);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewTypeFromObject(int position) {
        // layoutIds needs one entry per position. For example, with [view_home_main_advert,
        // view_home_item], position 1 gets the view type view_home_item and therefore a
        // HomeItemLineHolder.
        return layoutIds.get(position);
    }

    public void setHomeItemLineHolderListener(HomeItemLineHolder.HomeItemLineHolderListener homeItemLineHolderListener) {
        this.homeItemLineHolderListener = homeItemLineHolderListener;
    }

    public void setMainAdvertListener(HomeItemMainAdvert.HomeItemMainAdvertListener listener) {
        this.mainAdvertListener = listener;
    }
}
