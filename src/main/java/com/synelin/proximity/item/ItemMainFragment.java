/*
 * Builds the tabbed item screen. onViewCreated reads the arguments or a restored State entry, then
 * either calls addItems at once when baseItem or allItems was supplied, or calls loadData, which
 * gets content from a configured content provider, from RequestManager web requests, or from
 * stored offline JSON. The load paths write baseItem or allItems and most then call addItems,
 * which turns them into three parallel lists (tab titles, types, page objects) for an ItemAdapter
 * on the ViewPager. Retry buttons from handleError call loadData again, and saved state waits in
 * the application's itemMainFragmentStates map under an id kept in the Bundle.
 */
package com.synelin.proximity.item;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.Prefs;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.common.ICustomDataAdapter;
import com.synelin.proximity.common.IDataLoaderCallback;
import com.synelin.proximity.common.interfaces.ICustomAppConfig;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.Section;
import com.synelin.proximity.models.config.ConfigVhsEventItem;
import com.synelin.proximity.search.SearchDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ViewPager host fragment for category. Receives base item type and sets up all tabs.
 * 
 * @see AppFragment
 * 
 */
public class ItemMainFragment extends AppFragment {
	public ItemMainFragment() { layoutId = R.layout.fragment_item; }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle b = getArguments();
		providerId = b.getString("providerId");
        sectionId = b.getString("sectionId");
		contentId = b.getString("contentId");
		contentType = b.getString("contentType");
		from = b.getString("from");
		// A missing "fromMenu" argument counts as true; ItemActivity writes false only in its
		// contentId branch.
		fromMenu = b.getBoolean("fromMenu", true);
		allItems = (ArrayList<BaseItem>) b.getSerializable("allItems");
		baseItem = (BaseItem) b.getSerializable("baseItem");
		// A saved entry replaces every argument value and also restores currentPageIndex, which
		// addItems hands to the ViewPager; the entry is removed once read.
		if (savedInstanceState != null && savedInstanceState.containsKey("saveInstanceId")){
			ItemMainFragment.State st = AppApplication.app.itemMainFragmentStates.get(savedInstanceState.getInt("saveInstanceId"));
			if (st != null){
				providerId = st.providerId;
                sectionId = st.sectionId;
				contentId = st.contentId;
				contentType = st.contentType;
				from = st.from;
				fromMenu = st.fromMenu;
				allItems = st.allItems;
				baseItem = st.baseItem;
				currentPageIndex = st.currentPageIndex;
			}
			AppApplication.app.itemMainFragmentStates.remove(Integer.valueOf(savedInstanceState.getInt("saveInstanceId")));
		}

		// The satellite button bar is shown and wired up unless the host is a
		// SearchDetailActivity.
		if (!(getActivity() instanceof SearchDetailActivity)) {
			bottomLayout.setVisibility(View.VISIBLE);
			showButtons(new BaseTextView[]{satellite});
			satellite.setOnClickListener(this);
		}
		// Supplied data skips loading; with only allItems, or a baseItem without a satellite id,
		// the bottom bar is hidden because onViewClicked reads the target from baseItem.satellite.
		if (baseItem == null && allItems == null) {
			loadData();
		} else {
			if (baseItem == null || baseItem.satellite == null || baseItem.satellite.equals("")) {
				bottomLayout.setVisibility(View.GONE);
			}
			addItems();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int id = AppApplication.app.generateSaveInstanceID();
		outState.putInt("saveInstanceId", id);
		ItemMainFragment.State st = new ItemMainFragment.State(providerId, sectionId, contentId, contentType, from, fromMenu, allItems, baseItem, currentPageIndex);
		AppApplication.app.itemMainFragmentStates.put(id, st);
	}

	@Override
	protected void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.satellite:
			// The application context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK; the satellite id goes out as contentId with contentType
			// "exhibitors".
			NavigationUtils.create().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.setContext(AppApplication.app)
					.addData("contentId", baseItem.satellite)
					.addData("contentType", "exhibitors")
					.setAction("com.synelin.ikv.SATELLITE").navigate();
			break;
		}
	}

	void loadFailed(){
		hideLoading();
		showError();
	}

	// Load data method. Uses the configured content provider if there is one, otherwise
	// loads menu content (fromMenu) or item content. In online mode it loads it using web services,
	// in offline mode it reads the stored data
	public void loadData() {
		showLoading();

		today = Calendar.getInstance().getTime();
		format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());

		// A provider is used only when a providerId argument was given and the app config
		// implements ICustomAppConfig; otherwise fromMenu picks between menu and content loading.
		if ((providerId != null) && AppApplication.app.getConfig() instanceof ICustomAppConfig) {
			AppApplication.app.getAppConfig().getContentProviderForContentId(providerId).getDataLoader()
					.getData(getActivity(), new IDataLoaderCallback() {
				@Override
				public void onDataLoaded(Object data) {
					hideLoading();
					Log.d(TAG, data.getClass().getSimpleName());
					if (data instanceof ICustomDataAdapter) {
						ICustomDataAdapter adapter = (ICustomDataAdapter) data;
						// The adapter's results become a new BaseItem with two groups in insertion
						// order, "Today" first and "All" second; setting childrenNames makes
						// addItems give each non-empty group its own tab, titled from string
						// resources.
						baseItem = new BaseItem();
						baseItem.items = new LinkedHashMap<>();
						ArrayList<BaseItem> distinct = new ArrayList<>();
						distinct.addAll(adapter.getDistinct());
                        ArrayList<BaseItem> forDate = new ArrayList<>();
						forDate.addAll(adapter.getForDate(format.format(today)));
						baseItem.items.put("Today", forDate);
                        baseItem.items.put("All", distinct);
						baseItem.childrenNames = new LinkedHashMap<>();
						baseItem.childrenNames.put("Today", getString(R.string.today));
                        baseItem.childrenNames.put("All", getString(R.string.all_featured));
						addItems();
					} else if (data instanceof LinkedHashMap) {
						LinkedHashMap tmp = (LinkedHashMap) data;
						// A map with a "tmain" list is converted item by item into BaseItems in
						// the current language and shown through allItems; any other map, or any
						// other data type, ends in loadFailed.
						if (tmp.containsKey("tmain")) {
							ArrayList<ConfigVhsEventItem> evItems = (ArrayList<ConfigVhsEventItem>) tmp.get("tmain");
							allItems = new ArrayList<>();
							for (ConfigVhsEventItem item : evItems) {
								allItems.add(item.toBaseItem(AppApplication.app.getCurrentLanguage()));
							}
							addItems();
						} else {
							loadFailed();
						}
					} else {
						loadFailed();
					}
				}

				@Override
				public void onDataLoadFailed(Throwable error) {
					// The retry listener clears the error view and runs loadData again from the
					// start.
					AppApplication.app.handleError(ItemMainFragment.this, null, error.toString(), true, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							hideError();
							loadData();
						}
					});
				}
			});
		} else if (fromMenu) {
			if (!AppApplication.app.isOfflineMode()) {
				String lang = getString(R.string.lang);
                // A sectionId switches the request to the section's see-all list; otherwise the
                // menu for contentId is requested. Both answers go to requestCallback.
                String reqId = sectionId;
                if (reqId != null) {
                    RequestManager.getSectionSeeAll(reqId, lang, getActivity()).run(AppApplication.app, requestCallback);
                } else {
                    RequestManager.getMenu(contentId, lang, getActivity()).run(AppApplication.app, requestCallback);
                }
			} else {
				hideLoading();
				String tmp = null;
                if (sectionId != null) {
                    try {
                        // Section data is stored under "s_" plus the section id; if reading or
                        // parsing fails, allItems keeps its previous value and addItems still
                        // runs.
                        tmp = AppGlobals.ReadMessage(getActivity(), "s_" + sectionId);
                        try {
                            JSONObject json = new JSONObject(tmp);
                            Section section = new Section(json);
                            allItems = section.items;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e1) {
                    }
                    addItems();
                } else {
                    // Menu data is stored under "menu_" plus contentId; text that does not parse
                    // leaves an empty JSONObject, so a BaseItem is still built from empty JSON and
                    // addItems runs.
                    tmp = AppGlobals.ReadMessage(getActivity(), "menu_" + contentId);
                    JSONObject json = new JSONObject();
                    try {
                        json = new JSONObject(tmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    baseItem = new BaseItem(contentType, json);
                    addItems();
                }
			}
		} else {
			if (!AppApplication.app.isOfflineMode()) {
                String lang = getString(R.string.lang);
                String reqId = sectionId;
                if (reqId != null) {
                    RequestManager.getSectionSeeAll(reqId, lang, getActivity()).run(AppApplication.app, requestCallback);
                } else {
                    // Outside the menu case a missing sectionId fetches the content for contentId
                    // and contentType instead of a menu.
                    RequestManager.getContent(contentId, contentType, lang, getActivity()).run(AppApplication.app, requestCallback);
                }
			} else {
				hideLoading();
                if (sectionId != null) {
                    String tmp = null;
                    try {
                        tmp = AppGlobals.ReadMessage(getActivity(), "s_" + sectionId);
                        try {
                            JSONObject json = new JSONObject(tmp);
                            Section section = new Section(json);
                            allItems = section.items;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e1) {
                    }
                } else {
                    // Stored content is read directly as a BaseItem; a null result makes addItems
                    // return without building pages.
                    baseItem = AppGlobals.ReadContent(getActivity(), contentId, contentType);
                    addItems();
                }
			}
		}
	}

	// RequestManager callback initialize
	private RequestCallback requestCallback = new RequestCallback() {
		@Override
		public void onSuccess(RequestSuccessResult resultData) {
			hideLoading();
            // A section answer fills allItems, which addItems then wraps into a new baseItem;
            // parse exceptions are swallowed, so addItems works with whatever allItems already
            // held.
            if (sectionId != null) {
                try {
                    Section section = new Section(resultData.getJsonObjectData());
                    allItems = section.items;
                } catch (Exception e) {
                }
            } else {
                // A content answer becomes baseItem, and the satellite bar is hidden when it
                // carries no satellite id.
                baseItem = new BaseItem(contentType, resultData.getJsonObjectData());
                if (baseItem.satellite == null || baseItem.satellite.equals("")) {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
			addItems();
		}

		@Override
		public void onFail(RequestFailResult resultData) {
			AppApplication.app.handleError(ItemMainFragment.this,
				null, resultData.toString(), true,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideError();
					loadData();
				}
			});
		}
	};

	// Init views and validate of all kind of item type
	@SuppressWarnings("unchecked")
	private void addItems() {
        // allItems takes precedence: it is wrapped into a new BaseItem with type "exhibits", list
        // style "simple" and one "categories" group, replacing any baseItem; having no
        // childrenNames, it lands in the single-page branch below.
        if (allItems != null) {
            baseItem = new BaseItem();
            baseItem.type = "exhibits";
            baseItem.list_style = "simple";
            baseItem.items = new LinkedHashMap<>();
            baseItem.items.put("categories", allItems);
        }

		if (baseItem == null) return;

		// A null list style becomes the text "null", which counts as not "simple".
		String listStyle = baseItem.list_style == null ? "null" : baseItem.list_style;

		// An info page comes first only when the item has an id other than -1 and is not a simple
		// list; a category with id 7 and list_style null gets an info tab.
		boolean hasInfo = baseItem.id != -1 && !listStyle.equals("simple");
		ArrayList<String> types = new ArrayList<>();
		ArrayList<String> tabTexts = new ArrayList<>();
		ArrayList objects = new ArrayList();
		
		boolean hasChildren = false;

		if (hasInfo) {
			String infoText;
			// getString throws IllegalStateException when the fragment is no longer attached; the
			// info page is then left out.
			try {
				infoText = getString(R.string.info_text);
				tabTexts.add(infoText);
				objects.add(baseItem);
				types.add("INFO");
			} catch (Exception e) {
				Log.d("lol", "IllegalStateEx: " + e.getMessage());
			}
		}

		if (baseItem.items != null && baseItem.items.size() != 0)
			hasChildren = true;

		if (hasChildren) {
			// With childrenNames, each group becomes its own tab, in the map's key order.
			if (baseItem.childrenNames != null) { // categories has categories
													// as children
				String t;
				for (int i = 0; i < baseItem.items.size(); i++) {
					t = baseItem.items.keySet().toArray()[i].toString();
					// subpoints and questions never get a tab, and stations are skipped when the
					// selected event's type is one of the two key-topics types.
					if (t.equals("subpoints") || t.equals("questions") ||
						(t.equals("stations") &&
								(AppApplication.app.selectedEvent.event_type.equals("conference_with_key_topics")
										|| AppApplication.app.selectedEvent.event_type.equals("seminar_with_key_topics")))
							)
						continue;
					ArrayList<BaseItem> child = baseItem.items.get(t);
					// Empty or null groups get no tab, so {"Today": [], "All": [a, b]} without an
					// info page yields a single "All" tab.
					if (child != null && !child.isEmpty()) {
						tabTexts.add(baseItem.childrenNames.get(t));
						types.add(t);
						objects.add(child);
					}
				}
			} else { // just show Items of Category
                // Without childrenNames every non-empty group is merged into one page, the info
                // page is dropped and no titles are kept, so the adapter's titles are null and the
                // tab strip is hidden.
                tabTexts.clear();
                objects.clear();
                types.clear();
                hasInfo = false;
                ArrayList<BaseItem> arr = new ArrayList<>();
                for (String key : baseItem.items.keySet()) {
                    ArrayList<BaseItem> cc = baseItem.items.get(key);
                    if (cc != null && !cc.isEmpty()) {
                        arr.addAll(baseItem.items.get(key));
                    }
                }
                objects.add(arr);
                // Only the allItems case gets the "exhibits" type that ItemAdapter reads for this
                // page.
                if (allItems != null) {
                    types.add("exhibits");
                }
			}
		}

		tabLayout.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).
                toolBarBackgroundColor));
		tabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.tab_indicator_height));
		if (getActivity() != null)
			tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.greenButtonBgLight));
		tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.locationItemTextColor),
				ContextCompat.getColor(getActivity(), R.color.listItemTextColor));

		// These tabs are added by hand; setupWithViewPager below rebuilds the tab list from the
		// adapter's page titles.
		for (String s : tabTexts) {
			tabLayout.addTab(tabLayout.newTab().setText(s));
		}

		if (getActivity() != null) {
			ItemAdapter adapter = new ItemAdapter(getActivity().getSupportFragmentManager(), types, tabTexts, objects, hasInfo);
			viewPager.setAdapter(adapter);
			tabLayout.setupWithViewPager(viewPager);
			viewPager.setCurrentItem(currentPageIndex);
			// With fewer than two titles the tab strip and its divider line are hidden.
			if (tabTexts.size() < 2) {
				tabLayout.setVisibility(View.GONE);
				tabLayoutLine.setVisibility(View.GONE);
			}
		}
		// Coming from lectures, the second tab is selected after setup.
		if (from != null && from.equals("lectures")) {
			setTab();
		}
	}

	public void setTab() {
		int size = tabLayout.getTabCount();
		// getTabAt(1) returns null when there is only one tab, so a single-tab screen selects
		// nothing here.
		if (size >= 1) {
			TabLayout.Tab tab = tabLayout.getTabAt(1);
			if (tab != null)
				tab.select();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resetting "comeFromMap" here makes the next ItemActivity use the back icon rather than
		// close, since it reads this preference in onCreate.
		Prefs.getInstance(AppApplication.app).setBoolean("comeFromMap", false);
	}

	public static class State {
		public String providerId;
        public String sectionId;
		public String contentId;
		public String contentType;
		public String from;
		public boolean fromMenu;
		public ArrayList<BaseItem> allItems;
		public BaseItem baseItem;
		public int currentPageIndex;

		public State(String providerId, String sectionId, String contentId, String contentType, String from, boolean fromMenu, ArrayList<BaseItem> allItems, BaseItem baseItem, int currentPageIndex){
			this.providerId = providerId;
            this.sectionId = sectionId;
			this.contentId = contentId;
			this.contentType = contentType;
			this.from = from;
			this.fromMenu = fromMenu;
			this.allItems = allItems;
			this.baseItem = baseItem;
			this.currentPageIndex = currentPageIndex;
		}
	}

	// Views and other constants
	public static final String TAG = ItemMainFragment.class.getSimpleName();

	private SimpleDateFormat format;
	private Date today;
	private BaseItem baseItem;
	private ArrayList<BaseItem> allItems;
	private boolean fromMenu = true;
	private String providerId = null;
	private String contentId = null;
	private String contentType = null;
    private String sectionId = null;
	private String from;

	private LinearLayout bottomLayout;
	private TabLayout tabLayout = null;
	private TextView tabLayoutLine = null;
	private ViewPager viewPager = null;
	private int currentPageIndex = 0;
}
