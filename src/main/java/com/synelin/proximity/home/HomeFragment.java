/*
 * Builds the home screen list: it fetches the section list from the main request, or in offline
 * mode parses a bundled JSON file, then turns the sections into a single-column RecyclerView of
 * mixed row types. addPagerData assembles three parallel lists of layout ids, view holder classes
 * and items, which must stay aligned index by index because HomeAdapter receives them together.
 * Clicks come back through itemListener, the line-holder listener and the advert listener, which
 * either start intents through NavigationUtils or hand off to the hosting activity through
 * HomeFragmentNavigationListener. The sections field is shared by loading, list building and the
 * section lookup used on clicks.
 */
package com.synelin.proximity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.NavigationUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.holder.AppAutoViewHolder;
import com.synelin.proximity.home.data.HomeAdapter;
import com.synelin.proximity.home.data.HomeItemColloqViewHolder;
import com.synelin.proximity.home.data.HomeItemLineHolder;
import com.synelin.proximity.home.data.HomeItemMainAdvert;
import com.synelin.proximity.home.data.ProgramPlanViewHolder;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.Section;
import com.synelin.proximity.models.config.ConfigPageElement;
import com.synelin.proximity.models.object.ObjectColloqHomeItem;
import com.synelin.proximity.models.object.ObjectMainAdvert;
import com.synelin.proximity.models.object.ObjectProgramPlanHomeItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeFragment extends AppFragment
{

    /**
     * List that addPagerData configures with a layout manager and a new adapter each time data
     * arrives.
     */
    private RecyclerView recyclerView = null;
    private HomeAdapter adapter;
    /**
     * Parsed sections from the last load; addPagerData removes the nearYou entry from this list in
     * place, so later indexes and getSectionById both see the trimmed list.
     */
    private ArrayList<Section> sections = null;

    /**
     * Set only when the attaching context implements the interface, and cleared on detach.
     */
    private HomeFragmentNavigationListener navigationListener;

    public HomeFragment() {
        // Layout resource handed to the AppFragment base through its layoutId field.
        layoutId = R.layout.fragment_home;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host that does not implement the interface leaves the listener null rather than
        // failing the attach.
        if (context instanceof HomeFragmentNavigationListener)
            navigationListener = (HomeFragmentNavigationListener) context;
    }

    @Override
    public void onDetach()
    {
        navigationListener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Adjust view for actionbar
        setActionBarHeightMarginTop(getActionBarHeight());
        // Runs on every view creation, so a recreated view requests the data again.
        loadData();
    }

    /**
     * Shows the loading indicator and fills sections from either the network or the bundled file;
     * both paths end in addPagerData.
     */
    public void loadData() {
        showLoading();
        if(!AppApplication.app.isOfflineMode()) {
            // Requests the main content for the language held in the R.string.lang resource.
            RequestManager.getMain( getString(R.string.lang),getContext()).run(AppApplication.app, new RequestCallback() {

                @Override
                public void onSuccess(RequestSuccessResult result) {
                    hideLoading();
                    // Section.getArray is called on a fresh instance only to parse the JSON array
                    // into sections.
                    sections = new Section().getArray(result.getJsonArrayData());
                    addPagerData();

                }

                @Override
                public void onFail(RequestFailResult result) {
                    // Passes the failure text to the application-wide handler together with this
                    // fragment; no list is built on this path.
                    AppApplication.app.handleError(HomeFragment.this, null, result.toString());
                }
            });
        }
        else{
            try {
                hideLoading();
               // Offline mode reads getmain.json through AppGlobals.ReadMessage and uses the same
               // parser, so both paths feed addPagerData alike; any read or parse error is only
               // printed and the previous sections stay as they were.
               JSONArray jsonArray = new JSONArray(AppGlobals.ReadMessage(getActivity(),"getmain.json"));
                sections = new Section().getArray(jsonArray);
                addPagerData();
            }catch (Exception e) { e.printStackTrace(); } }
    }
    /**
     * Linear search by id: returns null for a null id or when nothing matches, and the first match
     * wins if ids repeat.
     */
    @Nullable
    private Section getSectionById(@Nullable String sectionId) {
        Section section = null;
        for(Section currentSection: this.sections) {
            if (sectionId != null && sectionId.equals(currentSection.id)) {
                section = currentSection;
                break;
            }
        }
        return section;
    }

    private void addPagerData()
    {
        // A null or empty list shows nothing, since index 0 is read without a check below.
        if (sections == null || sections.size() == 0) return;

        // Main advert and bottom share come from the app config; each adds a row only when
        // present.
        ObjectMainAdvert mainAdvert = ConfigManager.getInstance().getConfig(AppApplication.app).mainAdvert;
        ArrayList<ConfigPageElement> bottomShare = ConfigManager.getInstance().getConfig(AppApplication.app).bottomShare;

        // Removes only the first section whose config type is nearYou; the break matters because
        // removal shifts later elements down by one, so the loop index would skip the next
        // section.
        for (int i = 0; i < sections.size(); i++)
        {
            if (sections.get(i).config.type.equals("nearYou"))
            {
                sections.remove(i);
                break;
            }
        }

        // Entry n of each list describes row n, so every row must add to all three lists together.
        ArrayList<Integer> layoutIds = new ArrayList<>();
        ArrayList<Class>  viewHoldeClasses = new ArrayList<>();
        ArrayList<Object>  items = new ArrayList<>();

        // MainShare - Auto

        layoutIds.add(R.layout.view_app_auto_layout);
        viewHoldeClasses.add(AppAutoViewHolder.class);
        // The first remaining section fills the top row through the auto layout holder.
        items.add(sections.get(0));

        // Personalize - Colloq

        ObjectColloqHomeItem colloqItem = new ObjectColloqHomeItem();
        // The personalize row is a synthetic item that carries only localized text.
        colloqItem.text = getString(R.string.Personalize);

        layoutIds.add(R.layout.home_item_colloq);
        viewHoldeClasses.add(HomeItemColloqViewHolder.class);
        items.add(colloqItem);

        // MainAdvert

        if (mainAdvert != null)
        {
            layoutIds.add(R.layout.view_home_main_advert);
            viewHoldeClasses.add(HomeItemMainAdvert.class);
            items.add(mainAdvert);
        }

        // Home Content Items

        if (sections.size() > 1)
        {
            // Starts at 1 because section 0 already fills the top row; with five remaining
            // sections, index 1 becomes the program plan row and indexes 2, 3 and 4 become line
            // rows with menu triggers 1, 5 and 3.
            for (int i = 1; i < sections.size(); i++)
            {
                // The second section is condensed into a program plan row holding each item's day
                // plus the section headline and colors; continue keeps it from also being added as
                // a line row.
                if (i==1)
                {
                    Section section = sections.get(i);

                    List<String> dates = new ArrayList<>();

                    for (int k = 0; k < section.items.size(); k++) {
                        dates.add(section.items.get(k).day);
                    }

                    ObjectProgramPlanHomeItem ppItem = new ObjectProgramPlanHomeItem();
                    ppItem.dates = dates;
                    ppItem.headline=section.headline;
                    ppItem.section_backgroundColor=section.section_backgroundColor;
                    ppItem.section_color=section.section_color;

                    layoutIds.add(R.layout.home_item_program_plan);
                    viewHoldeClasses.add(ProgramPlanViewHolder.class);
                    items.add(ppItem);
                    continue;
                }
                // Sections 2 to 4 open fixed menu ids
                if(i==2)
                  sections.get(i).menuTrigger = "1";
                if(i==3)
                    sections.get(i).menuTrigger = "5";
                if(i==4)
                    sections.get(i).menuTrigger = "3";

                // Every section from index 2 on becomes a line row; those past index 4 keep their
                // existing menuTrigger value.
                layoutIds.add(R.layout.view_home_item);
                viewHoldeClasses.add(HomeItemLineHolder.class);

                items.add(sections.get(i));
            }
        }

        if (bottomShare != null)
        {
            layoutIds.add(R.layout.view_home_bottomshare);
            // PageButtonsView serves as the holder here and receives the config element list as
            // its item.
            viewHoldeClasses.add(PageButtonsView.class);
            items.add(bottomShare);
        }


        // A new adapter is built on every load and replaces any previous one.
        adapter = new HomeAdapter(getActivity(), layoutIds, viewHoldeClasses);
        adapter.setRecyclerView(recyclerView);
        // Zero change duration turns off the cross-fade when a row's content changes.
        recyclerView.getItemAnimator().setChangeDuration(0);
        // A grid with one column, which lays rows out like a vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(AppApplication.app, 1, GridLayoutManager.VERTICAL, false));

        recyclerView.setAdapter(adapter);
        adapter.setItems(items);

        adapter.setOnItemClickListener(itemListener);
        // View-all handler: a section with a menu trigger makes the host switch menus; otherwise
        // the category screen opens with the title and section id.
        adapter.setHomeItemLineHolderListener(new HomeItemLineHolder.HomeItemLineHolderListener() {
            @Override
            public void onAll(String title, ArrayList<BaseItem> items, String sectionId) {
                Section section = getSectionById(sectionId);
                if(section != null && section.hasMenuTrigger())
                    navigationListener.onMenuNavigation(section.getMenuTrigerId());
                else
                    NavigationUtils.create().setContext(AppApplication.app).setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(AppGlobals.CATEGORY_ACTION).addData("contentTitle", title).addData("sectionId",sectionId).navigate();
            }
        });

        adapter.setMainAdvertListener(new HomeItemMainAdvert.HomeItemMainAdvertListener() {
            @Override
            public void onMainAdvert(ObjectMainAdvert item) {
                // Advert taps are passed straight to the host activity.
                navigationListener.onAdvertClicked(item);
            }
        });


    }

    /**
     * Callbacks the hosting activity implements to receive advert taps and menu switches from this
     * fragment.
     */
    public interface HomeFragmentNavigationListener {

        void onAdvertClicked(ObjectMainAdvert mainAdvert);
        void onMenuNavigation(@NonNull String menuName);

    }

    /**
     * Routes clicks in priority order: categories items with both menu_id and parameter open the
     * general screen at a sub-menu, then speakers, exhibitors and topics open their own screens,
     * then any other item with a menu_id asks the host activity to switch menus, and the rest open
     * the category screen. Items that are not BaseItem are ignored.
     */
    private BaseRecyclerViewHolderAdapter.OnItemClickListener itemListener = new BaseRecyclerViewHolderAdapter.OnItemClickListener() {

        @Override
        public void onItemClicked(Object item)
        {
            if (!(item instanceof BaseItem)) {
                return;
            }
            BaseItem baseItem = (BaseItem)item;

            // Constant-first equals makes a null type simply fail this test.
            boolean shouldTriggerMenu = "categories".equals(baseItem.type) && baseItem.menu_id != null && baseItem.parameter != null;

            if (shouldTriggerMenu) {
                try{
                    String menuId = baseItem.menu_id;
                    String parameter = baseItem.parameter;
                    NavigationUtils.create().setContext(AppApplication.app).setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addData("menuId",menuId).addData("contentTitle", baseItem.title).addData("subMenuIndex", parameter)
                            .setAction("com.synelin.ikv.GENERAL").navigate();
                }catch (Exception e){ e.printStackTrace(); }
            } else if (baseItem.type.equals("speakers") || baseItem.type.equals("exhibitors") || baseItem.type.equals("topics")) {
                if(baseItem.type.equals("speakers"))
                    navigateToMainItems(AppGlobals.SPEAKER_ACTION, baseItem.type, baseItem.id);
                else if(baseItem.type.equals("exhibitors"))
                    navigateToMainItems(AppGlobals.EXHIBITOR_ACTION, baseItem.type, baseItem.id);
                else if(baseItem.type.equals("topics"))
                    navigateToMainItems(AppGlobals.CATEGORY_ACTION, baseItem.type, baseItem.id);
            } else if (baseItem.menu_id != null) {
                // Checks the current activity directly instead of using navigationListener.
                if (getActivity() instanceof HomeFragmentNavigationListener) {
                    ((HomeFragmentNavigationListener) getActivity()).onMenuNavigation(baseItem.menu_id);
                }
            } else {
                navigateForward(baseItem);
            }

        }
    };

    /**
     * Opens the screen for the given action with the item type and the id as a string, launched
     * from the current activity rather than the application context.
     */
    private void navigateToMainItems(String action, String type, int id) {
        NavigationUtils.create()
                .setActivity(getActivity())
                .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setAction(action)
                .addData("contentType", type)
                .addData("contentId", ""+id)
                .navigate();
    }

    /**
     * Fallback that opens the category screen with the item's id, type and title.
     */
    private void navigateForward(BaseItem baseItem)
    {
        NavigationUtils.create().setContext(AppApplication.app).setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setAction(AppGlobals.CATEGORY_ACTION).addData("contentId",""+baseItem.id).addData("contentType",baseItem.type).addData("contentTitle",baseItem.title).navigate();
    }

}
