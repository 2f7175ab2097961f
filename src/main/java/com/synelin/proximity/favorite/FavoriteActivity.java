/*
 * Hosts the favorites screen: it sets the layout and menu, builds the toolbar with a back icon and
 * title, creates a Facebook CallbackManager and places a FavoriteFragment in the container.
 * Activity results go to the base class first and then to the callback manager. A click on the
 * toolbar navigation closes the activity.
 */
package com.synelin.proximity.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.facebook.CallbackManager;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;

public class FavoriteActivity extends AppToolbarActivity {
    private BaseImageView toolBarBackground = null;
    private Toolbar  toolBar = null;
    public CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so they are already in place when the base class's onCreate
        // runs.
        layoutId = R.layout.activity_favorite;
        menuId = R.menu.menu_main;
        super.onCreate(savedInstanceState);
        createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);
        setToolBarTitle(getString(R.string.My_Colloquium),true);

        // Created before any fragment exists, so code that reaches this manager through the
        // activity finds it non-null.
        this.callbackManager = CallbackManager.Factory.create();

        FavoriteFragment someFragment = new FavoriteFragment();
        FragmentManager fm = getSupportFragmentManager();
        // Pops the back stack before the replace, so the container starts from FavoriteFragment
        // and not from an earlier pushed entry.
        fm.popBackStack(null, 1);
        FragmentTransaction transition = fm.beginTransaction();
        // Tagged with the class simple name, "FavoriteFragment", so it can be found with
        // findFragmentByTag.
        transition.replace(R.id.container,someFragment,someFragment.getClass().getSimpleName());
        transition.commit();
    }

    private void showButtons(BaseTextView[] btnList) {
        for(BaseTextView btn : btnList)btn.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Facebook callbacks registered on this manager; without this
        // they would never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void navigationClick() {
        finish();
    }
}
