/*
 * Opens the item screen: onCreate takes the content ids, title and optional item list from the
 * launching intent, lets an entry saved for this instance in the application's itemActivityStates
 * map replace them, builds the toolbar, then addData passes the values as arguments to one
 * ItemMainFragment. Saving puts only an int id in the Bundle; the State object waits in the
 * application map until the next onCreate reads and removes it. onActivityResult forwards results
 * to callbackManager for the Facebook SDK.
 */
package com.synelin.proximity.item;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.facebook.CallbackManager;
import com.torroro.framework.base.BaseFragment;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.util.Prefs;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.home.data.HomeBeaconHandler;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;

/**
 * Category activity.
 * 
 * @see AppToolbarActivity
 * 
 */
public class ItemActivity extends AppToolbarActivity {
	public CallbackManager callbackManager;
    /**
     * Read from the intent only and not kept in State, so after recreation it comes again from the
     * intent extras.
     */
    private ArrayList<BaseItem> allItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// layoutId and menuId are assigned before super.onCreate so they are already set when the
		// base class's onCreate runs.
		layoutId = R.layout.activity_item;
		menuId = R.menu.menu_main;
		super.onCreate(savedInstanceState);

		homeBeaconHandler = new HomeBeaconHandler(this, this
				.findViewById(R.id.beaconLayout));
		callbackManager = CallbackManager.Factory.create();
		contentId = getIntent().getStringExtra("contentId");
		contentType = getIntent().getStringExtra("contentType");
        sectionId = getIntent().getStringExtra("sectionId");
		from = getIntent().getStringExtra("from");
		baseItem = (BaseItem) getIntent().getSerializableExtra("baseItem");
		allItems = (ArrayList<BaseItem>) getIntent().getSerializableExtra("allItems");
		contentTitle = (String) getIntent().getSerializableExtra("contentTitle");

		// The close icon is used when the "comeFromMap" preference is true, otherwise the back
		// icon; ItemMainFragment.onDestroyView sets that preference back to false.
		int buttonSetType = Prefs.getInstance(AppApplication.app).getBoolean("comeFromMap") ? R.drawable.ic_close: R.drawable.ic_back;

		// Saved values overwrite the intent values; if no entry exists for the id, st is null and
		// the intent values stay.
		if (savedInstanceState != null && savedInstanceState.containsKey("saveInstanceId")){
			ItemActivity.State st = AppApplication.app.itemActivityStates.get(savedInstanceState.getInt("saveInstanceId"));
			if (st != null){
				contentId = st.contentId;
				contentType = st.contentType;
                sectionId = st.sectionId;
				from = st.from;
				contentTitle = st.contentTitle;
				baseItem = st.baseItem;
			}
			// The entry is removed whether or not it was found, so each saved id is read once.
			AppApplication.app.itemActivityStates.remove(Integer.valueOf(savedInstanceState.getInt("saveInstanceId")));
		}

		createToolbarFromConfig(buttonSetType, toolBar, toolBarBackground);
		setToolBarTitle(contentTitle, true);


		addData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ItemActivity.State st = new ItemActivity.State(contentId, contentType, sectionId, from, contentTitle, baseItem);
		int id = AppApplication.app.generateSaveInstanceID();
		outState.putInt("saveInstanceId", id);
		AppApplication.app.itemActivityStates.put(id, st);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void addData() {
		super.addData();

		canAddData = false;

		FragmentManager fm = getSupportFragmentManager();
		Bundle bundle = new Bundle();
		// Arguments follow a priority: sectionId wins, then allItems, then contentId with
		// contentType; an intent carrying both sectionId and allItems passes only sectionId.
		if (from != null) {
			bundle.putString("from", from);
		}
        if (sectionId != null) {
            bundle.putString("sectionId", sectionId);
        } else if (allItems != null) {
			bundle.putSerializable("allItems", allItems);
		} else {
			// fromMenu is written as false only in this branch; in the other two the fragment's
			// default of true applies.
			bundle.putString("contentId", contentId);
			bundle.putString("contentType", contentType);
			bundle.putBoolean("fromMenu", false);

			if (baseItem != null) {
				// baseItem is passed only when its type is "custom"; any other item is left for
				// the fragment to load from contentId and contentType.
				if ("custom".equals(baseItem.type)) {
					bundle.putSerializable("baseItem", baseItem);
				}
			}
		}

		// After recreation the FragmentManager already holds the fragment under this tag, so the
		// check keeps a second copy from being added.
		if (fm.findFragmentByTag(ItemMainFragment.class.getSimpleName()) == null) {
			BaseFragment frg = new ItemMainFragment();
			frg.setArguments(bundle);
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.categoryContent, frg, frg.getClass().getSimpleName());
			ft.commit();
		}
	}

	@Override
	public void navigationClick() { finish(); }

	public static class State {
		public String contentId;
		public String contentType;
        public String sectionId;
		public String from;
		public String contentTitle;
		public BaseItem baseItem;

		public State(String contentId, String contentType, String sectionId, String from, String contentTitle, BaseItem baseItem){
			this.contentId = contentId;
			this.contentType = contentType;
            this.sectionId = sectionId;
			this.from = from;
			this.contentTitle = contentTitle;
			this.baseItem = baseItem;
		}
	}

	private BaseImageView toolBarBackground = null;
	private Toolbar toolBar = null;

	// Used in Item navigation
	private BaseItem baseItem;
	private String contentTitle;
    private String sectionId;
	private String from;
}
