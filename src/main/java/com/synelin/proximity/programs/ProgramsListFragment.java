/*
 * Shows one day of the program plan as a list with sticky headers. Before the view exists, the
 * parent fragment passes in the shared programs, sessions and free items, plus the day's date,
 * through the setters. populate then lets ProgramSeparator pick and arrange that day's entries and
 * binds them to a StickyHeaderViewAdapter. On recreation the lists come back from the bundle or
 * from an application-wide map keyed by the date.
 */
package com.synelin.proximity.programs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.programs.beans.BreakBinder;
import com.synelin.proximity.programs.beans.FreeItemBinder;
import com.synelin.proximity.programs.beans.GreenBinder;
import com.synelin.proximity.programs.beans.GreenHeaderItemBinder;
import com.synelin.proximity.programs.beans.SessionBinder;
import com.synelin.proximity.programs.beans.SessionHeaderBinder;
import com.synelin.proximity.programs.beans.SimpleProgramHeaderItemBinder;

import java.util.ArrayList;
import java.util.HashMap;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class ProgramsListFragment extends AppFragment {

    private LinearLayout tabLayout;
    /**
     * These lists are shared with the parent and the sibling pages, and this class only reads
     * them; sessions and freeItems may be null.
     */
    ArrayList<BaseItem> programs, sessions, freeItems;

    private RecyclerView recyclerView;
    private String contentId = null;
    private String contentType = null;
    /**
     * The yyyy-MM-dd day this page shows, which is also the key under which its state is saved.
     */
    private String selectedTabDate;

    private ProgramSeparator programSeparator = new ProgramSeparator();

    public ProgramsListFragment() {
        layoutId = R.layout.fragment_program_plan_list;
    }

    public void setPrograms(ArrayList<BaseItem> programs){
        this.programs = programs;
    }

    public void setSessions(ArrayList<BaseItem> sessions){
        this.sessions = sessions;
    }

    public void setFreeItems(ArrayList<BaseItem> freeItems){
        this.freeItems = freeItems;
    }

    public void setSelectedTabDate(String selectedTabDate){
        this.selectedTabDate = selectedTabDate;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null){ //Savedinstance is here
            if (savedInstanceState.containsKey("programs"))
                programs = (ArrayList<BaseItem>)savedInstanceState.getSerializable("programs");
            if (savedInstanceState.containsKey("sessions"))
                sessions = (ArrayList<BaseItem>)savedInstanceState.getSerializable("sessions");
            if (savedInstanceState.containsKey("freeItems"))
                freeItems = (ArrayList<BaseItem>)savedInstanceState.getSerializable("freeItems");

            // The date is restored only when the application-wide map exists. A matching State is
            // removed as it is read, so it restores one page once, and its lists take precedence
            // over any from the bundle.
            if (savedInstanceState.containsKey("selectedTabDate") && AppApplication.app.programsListFragmentResponses!=null){
                selectedTabDate = savedInstanceState.getString("selectedTabDate");
                if(AppApplication.app.programsListFragmentResponses.containsKey(selectedTabDate)) {
                    State s = AppApplication.app.programsListFragmentResponses.get(selectedTabDate);
                    AppApplication.app.programsListFragmentResponses.remove(selectedTabDate);
                    if(s != null){
                        programs = s.programs;
                        sessions = s.sessions;
                        freeItems = s.freeItems;
                    }
                }
            }
        }
        // Runs whether or not anything was restored, so on a fresh instance the setters must have
        // been called first.
        populate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Stores the lists in the application-wide map under this page's date, with no items map;
        // pages with the same date overwrite each other's entry.
        AppApplication.app.programsListFragmentResponses.put(selectedTabDate, new State(programs, sessions, freeItems, null));
        outState.putString("selectedTabDate", selectedTabDate);
        outState.clear();
    }

    @Override
    protected void onViewClicked(View v) {

    }

    /**
     * separate must follow init, after which programSeparator.list holds the rows in display
     * order. Each row type needs its binder registered here, or the adapter cannot show it.
     */
    public void populate(){
        programSeparator.init(programs, sessions, freeItems);
        programSeparator.separate(selectedTabDate);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        StickyHeaderViewAdapter adapter = new StickyHeaderViewAdapter(programSeparator.list)
                .RegisterItemType(new BreakBinder())
                .RegisterItemType(new SessionHeaderBinder())
                .RegisterItemType(new SessionBinder())
                .RegisterItemType(new GreenHeaderItemBinder())
                .RegisterItemType(new GreenBinder())
                .RegisterItemType(new SimpleProgramHeaderItemBinder())
                .RegisterItemType(new FreeItemBinder());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Holds a page's lists while the page is recreated; itemsMap is carried along but this class
     * never sets it.
     */
    public static class State{
        public ArrayList<BaseItem> programs, sessions, freeItems;
        public HashMap<String, BaseItem> itemsMap;

        public State(ArrayList<BaseItem> programs, ArrayList<BaseItem> sessions, ArrayList<BaseItem> freeItems, HashMap<String, BaseItem> itemsMap){
            this.programs = programs;
            this.sessions = sessions;
            this.freeItems = freeItems;
            this.itemsMap = itemsMap;
        }
    }
}
