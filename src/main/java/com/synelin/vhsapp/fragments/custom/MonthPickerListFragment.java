/*
 * Shows a one-column list of content items for one month, chosen from a horizontal strip of toggle
 * buttons whose labels come from VhsContent.getMonths and whose tags start at the current month.
 * Each button carries its year and month in its tag; checking one restyles it, unchecks the rest,
 * asks the kept VhsContent.VhsContentAdapter for that month through changeDate and scrolls the
 * strip to it. onViewCreated runs setup, then setupMonthPicker, then checks the first button, and
 * that check triggers the first month query. setData stores the content adapter and first filters
 * by the formatted selectedDate.
 */
package com.synelin.vhsapp.fragments.custom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.NavigationUtils;
import com.synelin.ikv.R;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.decoration.AppDoubleDecoration;
import com.synelin.proximity.base.decoration.AppHorizontalDecoration;
import com.synelin.proximity.base.holder.AppItemFullHolder;
import com.synelin.proximity.common.IDataUpdate;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.vhsapp.api.VhsContent;
import com.synelin.vhsapp.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthPickerListFragment extends AppFragment implements BaseRecyclerViewHolderAdapter.OnItemClickListener, IDataUpdate {
    private RecyclerView recyclerView = null;
    private BaseRecyclerViewHolderAdapter adapter;
    private List<BaseItem> items;
    private Bundle config;
    private VhsContent.VhsContentAdapter dataAdapter;
    private HorizontalScrollView monthPickerHolder;
    private LinearLayout monthPickerButtonHolder;
    /**
     * Log tag used by changeDate.
     */
    final public static String TAG = MonthPickerListFragment.class.getSimpleName();
    /**
     * Filled by setupMonthPicker in strip order; index 0 is the current month.
     */
    private List<ToggleButton> buttons;
    private Date selectedDate = Calendar.getInstance().getTime();

    public MonthPickerListFragment(){
        layoutId = R.layout.fragment_item_sub;
    }


    public void setConfig(Bundle config) {
        this.config =config;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setup();
        setupMonthPicker();
        // Checking the first button fires its listener, so the current month loads if setData has
        // already supplied the content adapter; otherwise changeDate returns early.
        setSelectedMonth(this.buttons.get(0));
    }

    void setSelectedMonth(ToggleButton btn) {
        btn.setChecked(true);
    }

    /**
     * Unchecking each other button fires its listener with false, which only restyles it and
     * returns, so this does not recurse into changeDate.
     */
    void removeMonthSelectionExcept(ToggleButton btn) {
        if(this.buttons == null || this.buttons.size() == 0) return;

        for(ToggleButton b : this.buttons) {
            if(btn.equals(b)) continue;
            b.setChecked(false);
        }
    }

    void setStyle(ToggleButton btn) {
        // Clears the default toggle background so only the solid colour set below shows; padding
        // values are in pixels.
        btn.setBackgroundDrawable(null);
        btn.setPadding(8, 8, 8, 8);
        int textColor;
        int bgColor;
        // Checked buttons get the title colour on the selected tab colour; unchecked ones get
        // black text on a transparent background.
        if(btn.isChecked()){
            textColor = getContext().getResources().getColor(R.color.titleColor);
            bgColor = getContext().getResources().getColor(R.color.tabbar_selected_title_color);
        }
        else {
            textColor = getContext().getResources().getColor(R.color.black);
            bgColor = getContext().getResources().getColor(R.color.transparent);
        }
        btn.setTextColor(textColor);
        btn.setBackgroundColor(bgColor);
    }
    void setupMonthPicker(){
        this.buttons = new ArrayList<>();
        monthPickerHolder.setVisibility(View.VISIBLE);
        // Calendar.MONTH is zero-based, so one is added to get months 1 to 12 for getMonths and
        // for the button tags.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        List<String> months = VhsContent.getMonths(currentMonth);
        //Add the buttons
        monthPickerButtonHolder.removeAllViews();
        for(String month : months){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(8, 8, 8, 8);
            final ToggleButton btn = new ToggleButton(getContext());
            btn.setText(month);
            // Text on and off both hold the month name so toggling keeps the label instead of
            // switching to the default on or off text.
            btn.setTextOn(month);
            btn.setTextOff(month);
            setStyle(btn);
            // The tag holds {year, month} with a one-based month, read back in the listener and
            // passed to changeDate.
            btn.setTag(new Integer[]{currentYear, currentMonth});
            btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    final ToggleButton toggleButton = (ToggleButton)compoundButton;
                    // Restyling happens for both checking and unchecking, before the early return
                    // for unchecking.
                    setStyle(toggleButton);

                    if(!checked) return;

                    removeMonthSelectionExcept(toggleButton);
                    changeDate(((Integer[])compoundButton.getTag())[0], ((Integer[])compoundButton.getTag())[1], 0);
                    // The position is captured now and the scroll is posted to the strip's queue,
                    // so it runs after the current check event has been handled.
                    final int leftPos = compoundButton.getLeft() ;
                    monthPickerHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            monthPickerHolder.smoothScrollTo(leftPos, 0);
                        }
                    });
                }
            });
            monthPickerButtonHolder.addView(btn, lp);

            // Rolls into the next year after month 12: if the current month is 11, the buttons are
            // tagged 11 and 12 of this year, then 1, 2 and so on of the next.
            currentMonth++;
            if(currentMonth > 12) {
                currentYear++;
                currentMonth = 1;
            }

            this.buttons.add(btn);
        }
    }

    /**
     * day is not used; items come from getForMonth with the one-based month from the button tag.
     * Nothing happens until setData has supplied the content adapter.
     */
    void changeDate(Integer year, Integer month, int day) {
        Log.d(TAG, "date changed to: " + year +"-" + month);
        if (dataAdapter == null) return;
        this.items = this.dataAdapter.getForMonth(year, month);
        // Tags are shown unless a config exists with "showTags" set to false.
        boolean showTags = config == null || config.getBoolean("showTags", true);
        for (BaseItem i : this.items)
            i.tagsEnabled = showTags;
        refreshView();
    }

    /**
     * Binds whatever items are already held without asking for a redraw; the first month check or
     * a later setData calls refreshView.
     */
    void setup() {
        //RecyclerView/Adapter init
        adapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, R.layout.view_base_image_item_layout, AppItemFullHolder.class);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(AppApplication.app, getSpanCount(), GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(getItemDecoration());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);

        //Load data

        adapter.setItems(items);
    }

    /**
     * The content adapter is kept for changeDate, but this first query uses selectedDate, the
     * fragment's creation time, formatted with Helper.fmtDate; the next button check replaces
     * these items with the month's.
     */
    @Override
    public void setData(Object data) {
        if (data instanceof VhsContent.VhsContentAdapter) {
            this.dataAdapter = (VhsContent.VhsContentAdapter)data;
            this.items = this.dataAdapter.getForDate(Helper.fmtDate.format(selectedDate));

            boolean showTags = true;
            if(this.config != null)
                showTags = this.config.getBoolean("showTags", true);

            //Override Show Tags based on configuration
            for (BaseItem i : this.items)
                i.tagsEnabled = showTags;
        }
        else try {this.items = (List<BaseItem>)data;}catch (Exception e){e.printStackTrace();}

        //Do we have an initialized view?
        if(adapter != null)
            refreshView();
    }

    /**
     * Passes the items, possibly null, to the adapter and redraws all rows.
     */
    void refreshView() {
        int count = 0;
        if(this.items != null) count = this.items.size();

        adapter.setItems(this.items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClicked(Object arg0) {
        // Logs the clicked object's class name; only a BaseItem leads to navigation, with id and
        // type turned into strings.
        Log.d(getClass().getSimpleName(), "object clicked: " + arg0.getClass().getSimpleName());

        if (arg0 instanceof BaseItem) {
            BaseItem ch = (BaseItem) arg0;
            NavigationUtils.create()
                    .setContext(AppApplication.app)
                    .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addData("contentId", ch.id + "")
                    .addData("contentType", ch.type + "")
                    .addData("contentTitle", ch.title)
                    .addData("baseItem", ch)
                    .setAction(AppGlobals.CATEGORY_ACTION)
                    .navigate();
        }
    }

    private int getSpanCount() {
        return isGrid() ? 2 : 1;
    }

    private RecyclerView.ItemDecoration getItemDecoration() {
        if (isGrid()) {
            return new AppDoubleDecoration((int) GeneralUtils.convertDpToPixel(getResources().getDimension(R.dimen.item_list_padding), AppApplication.app));
        } else {
            // The divider uses the configured listSeparator colour, falling back to the toolbar
            // background colour when none is set.
            String separatorColor = ConfigManager.getInstance().getConfig(AppApplication.app).listSeparator;
            if (separatorColor == null)
                separatorColor = ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor;
            return new AppHorizontalDecoration(ContextCompat.getDrawable(AppApplication.app, R.drawable.item_decoration_divider), GeneralUtils.getColorFromString(separatorColor));
        }
    }

    private boolean isGrid() {
        return false;
    }
}
