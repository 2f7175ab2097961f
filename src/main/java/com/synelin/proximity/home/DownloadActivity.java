/*
 * Shows a choice screen between going online and downloading content for offline use, styled from
 * the configuration that ConfigManager returns. When the application says this is not the first
 * offline start, the activity forwards straight to HomeActivity and finishes. Either button writes
 * false to the "first_offline_start" preference. The online button then opens HomeActivity. The
 * offline button instead swaps a DownloadFragment, flagged with startSplash, into the
 * downLoadContent container.
 */
package com.synelin.proximity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torroro.framework.base.BaseFragment;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.Prefs;
import com.squareup.picasso.Picasso;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.config.ConfigClass;

public class DownloadActivity extends AppActivity {
    ImageView background;
    ImageView logo;
    TextView pageHeader;
    TextView offlineHeader;
    TextView offlineDescription;
    TextView offlineButton;
    TextView onlineHeader;
    TextView onlineDescription;
    TextView onlineButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        layoutId = R.layout.activity_download;
        super.onCreate(savedInstanceState);
        // Fills the nine view fields from the window's decor view; each of them is null before
        // this call.
        ButterKnife.bind(this);

        ConfigClass config = ConfigManager.getInstance().getConfig(AppApplication.app);
        // The size becomes a string by concatenation and goes into the down5_1 format. This runs
        // even on the path that forwards to HomeActivity.
        offlineDescription.setText(String.format(getString(R.string.down5_1), "" + config.offline_size));

        if (!AppApplication.app.isFirstOfflineStart()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            // Returning here keeps the image loading, styling and listener setup from running on a
            // finishing activity.
            return;
        }

        Picasso.with(this).load(config.menuBackgroundImage)
                .into(background);
        Picasso.with(this).load(config.logo)
                .into(logo);

        GeneralUtils.setDefaultTextColor(config.baseTextColor,
                pageHeader, offlineHeader, offlineDescription, offlineButton,
                onlineHeader, onlineDescription, onlineButton);
        int color = GeneralUtils.getColorFromString(config.toolBarBackgroundColor);
        onlineButton.setBackgroundColor(color);
        offlineButton.setBackgroundColor(color);

        onlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.getInstance(AppApplication.app).setBoolean("first_offline_start", false);
                Intent intent = new Intent(DownloadActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.getInstance(AppApplication.app).setBoolean("first_offline_start", false);
                // Clearing both listeners makes later taps on either button do nothing once the
                // fragment swap has begun.
                onlineButton.setOnClickListener(null);
                offlineButton.setOnClickListener(null);

                FragmentManager fm = getSupportFragmentManager();
                Bundle bundle = new Bundle();
                bundle.putBoolean("startSplash", true);
                BaseFragment fragment = new DownloadFragment();
                fragment.setArguments(bundle);
                // With a null name and POP_BACK_STACK_INCLUSIVE, every back stack entry is popped
                // before the replace.
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = fm.beginTransaction();
                // The tag is the fragment's simple class name, "DownloadFragment", so the fragment
                // can be found later by that tag.
                transaction.replace(R.id.downLoadContent, fragment, fragment.getClass().getSimpleName());
                transaction.commit();
            }
        });
    }
}
