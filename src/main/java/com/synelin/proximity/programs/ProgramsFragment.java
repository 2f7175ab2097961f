/*
 * Shows a day-by-day program plan for the selected event. It requests the programs menu, splits
 * the JSON into programs, sessions and free items, and builds one date tab button and one
 * ProgramsListFragment page for each distinct start day. Data flows from loadData through
 * requestCallback into getBaseItems and then addItems, which sorts programs, derives the tabs and
 * calls initTabs. SELECTED_TAB_INDEX is shared by the tab click handlers and the pager, and
 * tabClicked and tabPositionClicked read it, so it is set before either runs. When the fragment is
 * recreated, the raw response is kept in an application-wide field and parsed again rather than
 * fetched again.
 */
package com.synelin.proximity.programs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.adapter.ProgramPlanAdapter;
import com.synelin.proximity.base.view.MyButton;
import com.synelin.proximity.base.view.NonSwipeableViewPager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.utils.CalendarUtils;
import com.synelin.proximity.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own comparator so that addItems can sort programs by start time with
 * Collections.sort(programs, this).
 */
public class ProgramsFragment extends AppFragment implements Comparator<BaseItem> {

    /**
     * Holds the distinct start days in ascending order as yyyy-MM-dd strings; index i matches the
     * i-th tab button and the i-th pager page.
     */
    List<String> tabs;
    private LinearLayout tabLayout;
    private NonSwipeableViewPager viewPager;
    private String contentId = null;
    private String contentType = null;
    /**
     * These lists are handed by reference to every page fragment; addItems replaces them, and
     * sessions or freeItems stay null when the response lacks that array.
     */
    ArrayList<BaseItem> programs = new ArrayList<BaseItem>();
    ArrayList<BaseItem> sessions = new ArrayList<BaseItem>(),
            freeItems = new ArrayList<BaseItem>();


    /**
     * Holds the last successful response so that onSaveInstanceState can hand it to the next
     * instance.
     */
    JSONObject response = null;
    /**
     * Index of the highlighted tab and of the current pager page; it starts at the first day.
     */
    private int SELECTED_TAB_INDEX = 0;


    public ProgramsFragment() {
        layoutId = R.layout.fragment_program_plan;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be present, since getString is called on them directly; contentType
        // is passed into every BaseItem built later.
        Bundle bundle = getArguments();
        contentId = bundle.getString("contentId");
        contentType = bundle.getString("contentType");
        if (savedInstanceState != null){ //Savedinstance is here
            if (savedInstanceState.containsKey("SELECTED_TAB_INDEX"))
                SELECTED_TAB_INDEX = savedInstanceState.getInt("SELECTED_TAB_INDEX");

            // The saved response is read from the application object and that field is cleared, so
            // it is used only once; when nothing is stored there, the data is fetched again.
            if (AppApplication.app.programFragmentResponse != null) {
                try {
                    response = AppApplication.app.programFragmentResponse;
                    AppApplication.app.programFragmentResponse = null;
                }
                catch(Exception ex){

                }
            }
            if (response!=null) addItems(getBaseItems(response));
            else loadData();

        }else  {// No saved instance
            loadData();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt("SELECTED_TAB_INDEX", SELECTED_TAB_INDEX);
        // The JSON object goes into the application object rather than the bundle; the boolean
        // only records whether it was kept.
        if(response != null){
            AppApplication.app.programFragmentResponse = response;
            outState.putBoolean("has_response", true);
        }else{
            outState.putBoolean("has_response", false);
        }
        outState.clear();
    }

    /**
     * Builds one page per tab, each sharing the same three lists and filtered by the date stored
     * as the tag of the tab button at the same index; the buttons must already be in tabLayout,
     * which initTabs ensures by calling this after adding them.
     */
    private List<Fragment> getFragments(){
        List<Fragment> list = new ArrayList<>();
        for(int i =0;i<tabs.size(); i++){
            ProgramsListFragment f = new ProgramsListFragment();
            f.setPrograms(programs);
            f.setSessions(sessions);
            f.setFreeItems(freeItems);
            f.setSelectedTabDate((String)tabLayout.getChildAt(i).getTag());
            list.add(f);
        }

        return list;
    }

    /**
     * Shows the loading state and requests the menu entry at the "programs" submenu index of the
     * selected event, in the language given by the lang string resource; the result arrives in
     * requestCallback.
     */
    public void loadData() {
        showLoading();
        RequestManager.getMenu(AppApplication.app.selectedEvent.getSubmenuIndex("programs"),getString(R.string.lang),getActivity(),String.valueOf(AppApplication.app.selectedEventId)).run(AppApplication.app, requestCallback);
    }


    //--------------LOAD DATA
    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onSuccess(RequestSuccessResult requestSuccessResult) {
            hideLoading();
            // The response is kept before parsing so that it can still be saved even if parsing
            // yields nothing.
            response = requestSuccessResult.getJsonObjectData();
            addItems(getBaseItems(requestSuccessResult.getJsonObjectData()));
        }

        @Override
        public void onFail(RequestFailResult requestFailResult) {
            // Shows the error with a retry action that clears it and starts the request over.
            AppApplication.app.handleError(ProgramsFragment.this, null, requestFailResult.toString(), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideError();
                    loadData();
                }
            });
        }
    };

    /**
     * Turns the objects section into a map with the keys programs, sessions and free, each added
     * only when that array exists. A response without objects gives an empty map, and any
     * JSONException gives null; addItems ignores both. Each element becomes a BaseItem tagged with
     * contentType.
     */
    private HashMap<String, ArrayList<BaseItem>> getBaseItems(JSONObject response) {
        try {
            HashMap<String, ArrayList<BaseItem>> tempPrograms = new HashMap<>();
            // These local lists shadow the fields, so the fields change only when addItems assigns
            // them.
            ArrayList<BaseItem> programs = new ArrayList<>(),
                    sessions = new ArrayList<>(),
                    freeItems = new ArrayList<>();
            if (response.has("objects")) {
                JSONObject objects = (JSONObject) response.get("objects");
                if (objects.has("programs")) {
                    JSONArray programsJson = objects.getJSONArray("programs");
                    for (int i = 0; i < programsJson.length(); i++) {
                        programs.add(new BaseItem(contentType, programsJson.getJSONObject(i)));
                    }
                    tempPrograms.put("programs", programs);
                }
                if (objects.has("sessions")) {
                    JSONArray sessionsJson = objects.getJSONArray("sessions");
                    for (int i = 0; i < sessionsJson.length(); i++) {
                        sessions.add(new BaseItem(contentType,sessionsJson.getJSONObject(i)));
                    }
                    tempPrograms.put("sessions", sessions);
                }
                if (objects.has("free")) {
                    JSONArray freeJson = objects.getJSONArray("free");
                    for (int i = 0; i < freeJson.length(); i++) {
                        freeItems.add(new BaseItem(contentType,freeJson.getJSONObject(i)));
                    }
                    tempPrograms.put("free", freeItems);
                }
            }
            return tempPrograms;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the parsed lists, sorts programs by start time and derives the day tabs before
     * building the UI. Only programs decide the tabs, so a day that has only sessions or free
     * items gets no tab.
     */
    private void addItems(HashMap<String, ArrayList<BaseItem>> tempPrograms) {
        if(tempPrograms==null || tempPrograms.size()==0) return;
        SortedSet<String> fStartDate = new TreeSet<>();

        programs = tempPrograms.get("programs");
        // A missing programs key becomes an empty list so that sorting and the loop below still
        // run; this yields no tabs, and initTabs then returns early.
        if (programs == null) programs = new ArrayList<>();
        Collections.sort(programs, this);
        sessions = tempPrograms.get("sessions");
        freeItems = tempPrograms.get("free");

        //need to separate by dates
        for (BaseItem item : programs) {
            try {
                // Keeps the text before the first space of date_start, so a value shaped like
                // yyyy-MM-dd HH:mm yields yyyy-MM-dd. The TreeSet drops duplicates and orders the
                // days as strings, which for that shape is also chronological. Items whose
                // date_start throws are logged and skipped.
                fStartDate.add(item.date_start.split(" ")[0]);
            }catch (Exception ex){
                Log.d("IZEEE", "start date Exception", ex);
            }
        }
        tabs = new ArrayList<>();

        for (String date_start:fStartDate)
            tabs.add(date_start.toString());

        initTabs();
    }

    @Override
    public int compare(BaseItem baseItem, BaseItem t1) {
        try {
            return baseItem.date_start.compareTo(t1.date_start);
        }catch (Exception ex){
            return -1;
        }
    }

    /**
     * Adds one button per day to tabLayout, sets the pager adapter and then applies any day
     * preselected elsewhere in the app.
     */
    protected void initTabs(){

        if (tabs == null || tabs.size() == 0) return;


        int i = 0;
        //Add tabs
        for (String data : tabs) {

            MyButton btnDate = (MyButton) View.inflate(getActivity(), R.layout.tour_tab, null);
            int btnWidth;
            // Up to three tabs share the full screen width; with more, each button is a third of
            // the width. On a 1080-pixel screen, two tabs get 540 each and five tabs get 360 each.
            // Every button except the last gets a 5-pixel right margin.
            if (tabs.size() < 3)
                btnWidth = getScreenWidth() / tabs.size();
            else btnWidth = getScreenWidth() / 3;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            if (i < tabs.size() - 1) {
                params.setMargins(0, 0, 5, 0);
            }

            btnDate.setLayoutParams(params);
            Calendar cal = Calendar.getInstance();
            try {
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // A parse failure is only logged, which leaves cal at the current time for the
                // formatted date line.
                cal.setTime(simpleDate.parse(data));
            }catch (Exception ex) {
                Log.d("lol", "parseeEx: "+ ex.getMessage());
            }
            String day = DateUtils.getDay(getContext(), data, "yyyy-MM-dd");
            String text = day +"\n"+ CalendarUtils.getFormattedDate(cal, CalendarUtils.KIND_PROGRAM_PLAN_WITH_END_DOT);
            final SpannableStringBuilder builder = new SpannableStringBuilder(text);

            // Bolds everything after the day name, that is the line break and the formatted date,
            // while the day name stays regular.
            builder.setSpan(new StyleSpan(Typeface.BOLD), day.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            btnDate.setText(builder);
            // The tag carries the yyyy-MM-dd day; getFragments and tabClicked find tabs by it.
            btnDate.setTag(data);
            btnDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the tab's index by its date. Clicking the tab that is already selected
                    // does nothing; otherwise the index is stored before tabClicked moves the
                    // pager to it.
                    String tag = (String)((MyButton) v).getTag();
                    for (int i = 0; i < tabs.size(); i++) {
                        if (tabs.get(i).equals(tag)){
                            if (i == SELECTED_TAB_INDEX) return;
                            SELECTED_TAB_INDEX = i;
                            tabClicked(tag);
                            break;
                        }
                    }
                }
            });
            tabLayout.addView(btnDate);

            // The button at SELECTED_TAB_INDEX, whether restored or the default, is drawn as
            // selected.
            if (i == SELECTED_TAB_INDEX && getActivity()!=null)
                btnDate.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.item_selected));
            else
                btnDate.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.item_normal_grey));
            i++;
        }


        if(tabs != null && tabs.size()>0 && getActivity() != null){
            List<Fragment> list = getFragments();
            ProgramPlanAdapter programPlanAdapter = new ProgramPlanAdapter(getChildFragmentManager(), list);
            viewPager.setAdapter(programPlanAdapter);
        }

        // Jump to a preselected day, if any
        if (AppApplication.app.programPlanSelectedDay != -1){
            // programPlanSelectedDay is a tab index set elsewhere. The loop applies it only when
            // it is within range, and it is reset to -1 afterwards so that it takes effect once.
            for (int x = 0; x < tabs.size() ; x++) {
                if (x == AppApplication.app.programPlanSelectedDay) {
                    SELECTED_TAB_INDEX = x;
                    tabPositionClicked(AppApplication.app.programPlanSelectedDay);
                    break;
                }
            }
            AppApplication.app.programPlanSelectedDay = -1;
        }
    }



    /**
     * Returns the display width in pixels, or 0 when the fragment is detached, which makes every
     * tab button zero wide.
     */
    private int getScreenWidth() {
        if(getActivity()!=null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }
        else    return 0;
    }

    /**
     * Highlights the button whose tag equals btnTag and greys the others, then shows the page at
     * SELECTED_TAB_INDEX, which the caller must set first.
     */
    protected void tabClicked(String btnTag) {
        if (getActivity()==null) return;
        for (int x = 0; x < tabLayout.getChildCount(); x++) {
            MyButton btnTit = (MyButton) tabLayout.getChildAt(x);
            if (btnTit.getTag().toString().equals(btnTag)){
                btnTit.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.item_selected));
            }
            else  btnTit.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.item_normal_grey));
        }
        viewPager.setCurrentItem(SELECTED_TAB_INDEX);
    }

    /**
     * Works like tabClicked but matches the button by position; the pager still moves to
     * SELECTED_TAB_INDEX, so callers keep the two values equal.
     */
    protected void tabPositionClicked(int position) {
        if (getActivity()==null) return;
        for (int x = 0; x < tabLayout.getChildCount(); x++) {
            MyButton btnTit = (MyButton) tabLayout.getChildAt(x);
            if (x == position){
                btnTit.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.item_selected));
            }
            else  btnTit.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.item_normal_grey));
        }
        viewPager.setCurrentItem(SELECTED_TAB_INDEX);
    }
}
