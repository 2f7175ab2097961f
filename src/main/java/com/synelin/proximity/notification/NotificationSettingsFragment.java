/*
 * Builds one settings row: a fixed title, a subtitle that follows the push flag, and a switch
 * started from the stored flag.
 */
package com.synelin.proximity.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.Prefs;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;

/**
 * Switches push notifications on and off; the choice is stored in the prefs and sent to the
 * server with the device's push token.
 */
public class NotificationSettingsFragment extends AppFragment {

    private BaseTextView settingsTitle;
    private BaseTextView settingsSubTitle;
    private Switch settingsSwitch;

    public NotificationSettingsFragment() {
        layoutId = R.layout.view_settings_item;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean pushEnabled = Prefs.getInstance(AppApplication.app).isPushEnabled();

        settingsTitle.setText(R.string.event_selector_menu_notifications);
        setSubTitle(pushEnabled);

        // Checked before the listener is attached, so the initial state writes no pref and sends
        // no token.
        settingsSwitch.setChecked(pushEnabled);
        settingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                // Each change stores the flag, updates the subtitle, then sends the token again
                // with the UI language.
                Prefs.getInstance(AppApplication.app).setPushEnabled(isChecked);
                setSubTitle(isChecked);
                AppApplication.app.sendPushToken(getString(R.string.lang));
            }
        });
    }

    private void setSubTitle(boolean pushEnabled) {
        settingsSubTitle.setText(pushEnabled ? R.string.receive_notifications : R.string.not_receive_notifications);
    }
}
