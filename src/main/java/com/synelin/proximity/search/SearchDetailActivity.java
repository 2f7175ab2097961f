/*
 * Shows the detail of one item opened from search by placing an ItemMainFragment into the
 * searchContent container. The item comes from the "baseItem" intent extra on first launch. After
 * recreation it comes from the application-wide searchDetailActivityStates map, using the id that
 * onSaveInstanceState stored. The toolbar is styled from config with a back icon and titled from
 * the "toolbarTitle" extra, and tapping navigation closes the screen. Activity results are
 * forwarded to a Facebook CallbackManager created in onCreate.
 */
package com.synelin.proximity.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.item.ItemMainFragment;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDetailActivity extends AppToolbarActivity {
  private LinearLayout toolbarView = null;
  private Toolbar toolBar = null;
  public CallbackManager callbackManager;
  private BaseImageView toolBarBackground = null;
  private BaseItem baseItem = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate, so the base activity's creation runs with this screen's
    // layout id already in place.
    layoutId = R.layout.activity_search_detail;
    super.onCreate(savedInstanceState);
    this.callbackManager = CallbackManager.Factory.create();
    if (getIntent().hasExtra("baseItem")) {
      baseItem = (BaseItem) getIntent().getSerializableExtra("baseItem");
    }
    // Saved state takes priority over the intent. On recreation the item is replaced by the map
    // entry found under the saved id.
    if (savedInstanceState != null && savedInstanceState.containsKey("saveInstanceId")) {
      baseItem = AppApplication.app.searchDetailActivityStates.get(savedInstanceState.getInt("saveInstanceId"));
    }
    String toolBarTitle = getIntent().getStringExtra("toolbarTitle");
    findToolbarViewsFromAlias(toolbarView);
    // Any exception from config-driven styling is swallowed, so the title is still set and the
    // fragment still added.
    try {
      createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);
    } catch (Exception e) {
      // toolbar styling is optional
    }
    setToolBarTitle(toolBarTitle, true);
    FragmentManager fragmentManager = getSupportFragmentManager();
    // After recreation the fragment manager has already restored the fragment under this tag, so a
    // new one is built and committed only when none exists.
    Fragment fragment = fragmentManager.findFragmentByTag(ItemMainFragment.class.getSimpleName());
    if (fragment == null) {
      Bundle bundle = new Bundle();
      bundle.putSerializable("baseItem", baseItem);
      bundle.putBoolean("fromSearch", true);
      fragment = new ItemMainFragment();
      fragment.setArguments(bundle);
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      // The tag is the class simple name, the same string looked up above. That match is what lets
      // the restored fragment be found.
      fragmentTransaction.replace(R.id.searchContent, fragment, fragment.getClass().getSimpleName());
      fragmentTransaction.commit();

    }

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the id goes into the Bundle; the item itself is parked in the application map under a
    // freshly generated id. Nothing is saved when the item is null, so onCreate then falls back to
    // the intent extra.
    if (baseItem != null) {
      int saveId = AppApplication.app.generateSaveInstanceID();
      AppApplication.app.searchDetailActivityStates.put(saveId, baseItem);
      outState.putInt("saveInstanceId", saveId);
    }
  }

  /**
   * Finds the toolbar, background, title and divider views inside the given layout. It fills this
   * class's fields and the inherited toolBarLayoutBackground, toolBarTitle and toolBarLine, and
   * must run before createToolbarFromConfig receives toolBar and toolBarBackground.
   */
  private void findToolbarViewsFromAlias(LinearLayout toolBarLayout) {
    toolBar = (Toolbar) toolBarLayout.findViewById(R.id.toolBar);
    toolBarBackground = (BaseImageView) toolBarLayout.findViewById(R.id.toolBarBackground);
    toolBarLayoutBackground = toolBarLayout;
    toolBarTitle = (BaseTextView) toolBarLayout.findViewById(R.id.toolBarTitle);
    toolBarLine = (TextView) toolBarLayout.findViewById(R.id.toolBarLine);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passes every result on to the CallbackManager, so Facebook SDK requests registered with it
    // receive their outcome.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  private List<BaseItem> getBaseItems(JSONObject response) {
    List<BaseItem> baseItems = null;
    try {
      baseItems = new ArrayList<>();
      if (response.has("objects")) {
        JSONObject jsonObject = (JSONObject) response.get("objects");
        if (jsonObject.has("stations")) {
          JSONArray jsonArray = jsonObject.getJSONArray("stations");
          for (int i = 0; i < jsonArray.length(); i++) {
            BaseItem baseItem = new BaseItem(contentType, jsonArray.getJSONObject(i));
            baseItems.add(baseItem);
          }
        }
      }
      return baseItems;
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * The toolbar navigation icon simply closes this activity.
   */
  @Override
  public void navigationClick() {
    finish();
  }
}
