/*
 * Shows a one-column list of content items for a single chosen day, with a date button that opens
 * a picker dialog. setData takes a VhsContent.VhsContentAdapter (or a ready list), keeps the
 * adapter and asks it for the items matching the formatted selectedDate. Picking a new date in
 * DatePickerFragment calls back through IDateSelected, which updates selectedDate and the label
 * and re-runs setData on the kept adapter. onViewCreated must run setup before setupDatePicker,
 * because refreshView needs the RecyclerView adapter built in setup. Tapping an item sends its id,
 * type, title and the item itself to the category screen through NavigationUtils.
 */
package com.synelin.vhsapp.fragments.custom;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.synelin.proximity.utils.CalendarUtils;
import com.synelin.vhsapp.api.VhsContent;
import com.synelin.vhsapp.util.Helper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePickerListFragment extends AppFragment implements BaseRecyclerViewHolderAdapter.OnItemClickListener, IDataUpdate {
    private RecyclerView recyclerView = null;
    private BaseRecyclerViewHolderAdapter adapter;
    private List<BaseItem> items;
    private LinearLayout datePickerHolder = null;
    private TextView tvDatePicker = null;
    private ImageButton btnDatePicker = null;
    private Bundle config;
    private VhsContent.VhsContentAdapter dataAdapter;
    /**
     * Tag under which the picker dialog is shown in the activity's fragment manager.
     */
    final String DATE_PICKER_FRAGMENT_ID = "datePicker";
    /**
     * Starts as the moment the fragment is created, so the first list and label show that day
     * until the user picks another.
     */
    private Date selectedDate = Calendar.getInstance().getTime();


    public DatePickerListFragment(){
        layoutId = R.layout.fragment_item_sub;
    }


    public void setConfig(Bundle config) {
        this.config =config;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setup builds the adapter that refreshView and setData depend on, so it runs before the
        // picker row is wired.
        setup();
        setupDatePicker();
    }

    void updateDate() {
        // Formats selectedDate with Helper.fmtDate, then reformats that string through
        // CalendarUtils in its default kind; when that returns null the label keeps its previous
        // text.
        String strSelectedDate =  CalendarUtils.getFormattedDateFromString(Helper.fmtDate.format(selectedDate), CalendarUtils.KIND_DEFAULT);
        if(strSelectedDate != null) tvDatePicker.setText(strSelectedDate);
    }
    void setupDatePicker(){

        datePickerHolder.setVisibility(View.VISIBLE);
        updateDate();

        btnDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog fragment is made on each tap and seeded with selectedDate, so the
                // picker opens on the date currently shown rather than on today.
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                Calendar c = Calendar.getInstance();
                c.setTime(selectedDate);
                datePickerFragment.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerFragment.setCallback(new IDateSelected() {
                    @Override
                    public void onDateSelected(int year, int month, int day) {
                        // The picker's month is zero-based like Calendar.MONTH, so it is set
                        // directly; for example choosing the third month gives month 2. The time
                        // is fixed at 12:00:00 so every pick of the same day gives the same hour,
                        // minute and second.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        calendar.set(Calendar.HOUR_OF_DAY, 12);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);

                        selectedDate = calendar.getTime();
                        updateDate();

                        // Re-queries the kept content adapter with the new date; before any
                        // setData call there is nothing to query and only the current items are
                        // redrawn.
                        if (dataAdapter != null) setData(dataAdapter);
                        refreshView();
                    }
                });
                datePickerFragment.show(getActivity().getSupportFragmentManager(), DATE_PICKER_FRAGMENT_ID);
            }
        });

    }

    void setup() {
        //RecyclerView/Adapter init
        adapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, R.layout.view_base_image_item_layout, AppItemFullHolder.class);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(AppApplication.app, getSpanCount(), GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(getItemDecoration());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);

        //Load data
        refreshView();
    }

    /**
     * Accepts either the content adapter, which is kept for later date changes and filtered by
     * selectedDate, or a list used as is; a value that cannot be cast is caught and logged,
     * leaving the previous items. It redraws only once setup has created the adapter, since
     * setData may arrive before the view exists.
     */
    @Override
    public void setData(Object data) {
        if (data instanceof VhsContent.VhsContentAdapter) {
            this.dataAdapter = (VhsContent.VhsContentAdapter)data;
            this.items = this.dataAdapter.getForDate(Helper.fmtDate.format(selectedDate));

            boolean showTags = true;
            // The "showTags" entry in the config bundle, default true, overrides tagsEnabled on
            // every item returned for the date.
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
     * Hands the current items, which may be null, to the adapter and redraws all rows.
     */
    void refreshView() {
        int count = 0;
        if(this.items != null) count = this.items.size();

        adapter.setItems(this.items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClicked(Object arg0) {
        // Only a BaseItem leads to navigation; its id and type become strings by concatenation
        // with an empty string, and the whole item goes along under "baseItem".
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

    /**
     * Two columns in grid mode, one otherwise; since isGrid returns false the list has one column.
     */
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

    /**
     * Dialog fragment that shows a DatePickerDialog and forwards the chosen date to its
     * IDateSelected callback; setDate and setCallback are called before show so the dialog opens
     * on the right day and has somewhere to report.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        /**
         * Stay null until setDate; any null field is filled from today when the dialog is created.
         */
        Integer year=null, month=null, day=null;
        IDateSelected callback;

        public void setCallback(IDateSelected callback) {
            this.callback = callback;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Without a callback the chosen date is dropped.
            if(this.callback!=null) callback.onDateSelected(year, month, day);
            return;
        }

        public void setDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            if(this.year == null) this.year = c.get(Calendar.YEAR);
            if(this.month == null) this.month = c.get(Calendar.MONTH);
            if(this.day == null) this.day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog picker =  new DatePickerDialog(getActivity(), this, this.year, this.month, this.day);
            // Blocks every day before the current time, so only today and later can be chosen.
            picker.getDatePicker().setMinDate(System.currentTimeMillis());
            return picker;
        }

    }

    /**
     * Receives the year, zero-based month and day of month exactly as DatePickerDialog reports
     * them.
     */
    public interface IDateSelected {
        public void onDateSelected(int year, int month, int day);
    }
}
