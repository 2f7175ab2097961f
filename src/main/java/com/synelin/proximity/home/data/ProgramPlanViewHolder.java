/*
 * Renders a home-screen card with a colored headline and up to two program days, each shown as a
 * short weekday name over a formatted date. fill pairs the i-th "day/month" string of the item
 * with the i-th fixed day/date view pair and tags the i-th container with its index. Clicking a
 * tagged container copies that index into the application-wide programPlanSelectedDay and asks the
 * home activity's menu to select item "2". Parsing and filling share one try block, so a bad entry
 * stops the loop but leaves earlier days already shown.
 */
package com.synelin.proximity.home.data;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.GeneralUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.home.HomeActivity;
import com.synelin.proximity.models.object.ObjectProgramPlanHomeItem;
import com.synelin.proximity.utils.CalendarUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProgramPlanViewHolder extends BaseRecyclerViewHolder implements View.OnClickListener {

    private BaseTextView homeItemText;

    /**
     * Clickable containers for the first and second day; fill tags each with its index, and
     * onClick reacts only to tagged ones.
     */
    private LinearLayout linearLayout1;
    private LinearLayout linearLayout2;

    private BaseTextView programDay1;
    private BaseTextView programDay2;

    private BaseTextView programDate1;
    private BaseTextView programDate2;

    public ProgramPlanViewHolder(View itemView) {
        super(itemView);

        homeItemText = ButterKnife.findById(itemView, R.id.homeItemText);
        linearLayout1 = ButterKnife.findById(itemView, R.id.linearLayout1);
        linearLayout1.setOnClickListener(this);
        linearLayout2 = ButterKnife.findById(itemView, R.id.linearLayout2);
        linearLayout2.setOnClickListener(this);

        programDay1 = ButterKnife.findById(itemView, R.id.programDay1);
        programDay2 = ButterKnife.findById(itemView, R.id.programDay2);
        programDate1 = ButterKnife.findById(itemView, R.id.programDate1);
        programDate2 = ButterKnife.findById(itemView, R.id.programDate2);
    }


    @Override
    public void fill(int position, Object item) {
        ObjectProgramPlanHomeItem object = ((ObjectProgramPlanHomeItem) item);

        homeItemText.setBackgroundColor(GeneralUtils.getColorFromString(object.section_backgroundColor));
        homeItemText.setText(object.headline == null ? "" : object.headline);
        homeItemText.setTextColor(GeneralUtils.getColorFromString(object.section_color));

        // The three lists line up by index: index 0 drives the first day's weekday, date and
        // container, and index 1 the second.
        List<BaseTextView> dayList = new ArrayList<>();
        List<BaseTextView> dateList = new ArrayList<>();
        List<LinearLayout> dateContainerList = new ArrayList<>();

        dayList.add(programDay1);
        dayList.add(programDay2);

        dateList.add(programDate1);
        dateList.add(programDate2);

        dateContainerList.add(linearLayout1);
        dateContainerList.add(linearLayout2);

        // Parse dates
        try {
            if (object.dates != null) {
                for (int i = 0; i < object.dates.size(); i++) {
                    String mStringDate = object.dates.get(i);
                    // Starts from the current time and replaces only day and month, so the year is
                    // always the current one.
                    Calendar dateTime = Calendar.getInstance();

                    // Expects "day/month": "05/03" gives day 5 and month 3, stored as
                    // Calendar.MONTH 2 (March); a missing part or non-number throws and is caught
                    // below.
                    String[] dateParts = mStringDate.split("/");
                    int day = Integer.parseInt(dateParts[0]);
                    int month = Integer.parseInt(dateParts[1]);

                    dateTime.set(Calendar.DATE, day);
                    dateTime.set(Calendar.MONTH, month - 1);// Put 1 less as Calendar object supports January as 0

                    // Only two view pairs exist, so a third date raises an index exception that
                    // ends the loop in the catch.
                    setTexts(dayList.get(i), dateList.get(i), dateTime);

                    dateContainerList.get(i).setTag(i);
                }
            }
        } catch (Exception ex) {
            Log.d("lol", "program plan parse Ex: " + ex.getMessage());
        }
    }

    private void setTexts(BaseTextView baseTextView1, BaseTextView baseTextView2, Calendar calendar) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), matching the indexing of the short
        // weekday array, so it is used as the index directly.
        baseTextView1.setText(DateFormatSymbols.getInstance().getShortWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)]);
        baseTextView2.setText(CalendarUtils.getFormattedDate(calendar, CalendarUtils.KIND_PROGRAM_PLAN));
    }

    @Override
    public void onClick(View v) {
        if (v instanceof LinearLayout && v.getTag() instanceof Integer) {
            if (getContext() instanceof HomeActivity) {
                HomeActivity homeActivity = ((HomeActivity) getContext());
                // The index is stored before the menu switch, so it is already set when the
                // selection runs.
                AppApplication.app.programPlanSelectedDay = (int) v.getTag();
                // Go to program plan
                homeActivity.menuView.selectItemById("2");
            }

        }
    }
}
