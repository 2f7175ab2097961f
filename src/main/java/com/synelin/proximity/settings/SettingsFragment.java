/*
 * Lets the user pick online or offline mode with two toggle labels coloured from the config
 * toolbar colour. The chosen label is white with toolbar-coloured text, and the other uses the
 * best_bg drawable with white text. The choice lives in the "settingsOfflineMode" preference,
 * which is first overwritten from the application's offline state. Choosing online clears it and
 * "offline_success". Choosing offline asks for confirmation showing the configured offline size,
 * then sets the flag and starts a download through HomeActivity.addDown. Helper methods build
 * switch and seek bar rows into settingsLayout, writing preferences keyed by each row's view tag.
 */
package com.synelin.proximity.settings;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.Dialogs;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.Prefs;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.home.HomeActivity;
import com.synelin.proximity.manager.ConfigManager;

public class SettingsFragment extends AppFragment {

  private LinearLayout layout, settingsLayout = null;
  private LayoutInflater inflater;
  private BaseTextView text, dtext;
  private BaseTextView offline, online;

  public SettingsFragment() {
    layoutId = R.layout.fragment_settings;
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Parsed once and captured by the click listeners below, so later styling uses this same
    // colour.
    final int bgC = GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor);

    // The preference is rewritten from the live application state on every view creation, so the
    // branch below always follows isOfflineMode at this moment rather than an older stored choice.
    if(AppApplication.app.isOfflineMode()){
      Prefs.getInstance(AppApplication.app).setBoolean("settingsOfflineMode", true);
    } else {
      Prefs.getInstance(AppApplication.app).setBoolean("settingsOfflineMode", false);
    }

    layout.setBackgroundColor(bgC);

    if(Prefs.getInstance(AppApplication.app).getBoolean("settingsOfflineMode", false)){
      offline.setBackgroundColor(Color.parseColor("#ffffff"));
      offline.setTextColor(bgC);
      online.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.best_bg));
      online.setTextColor(Color.parseColor("#ffffff"));

      text.setText(getString(R.string.down4) + ":\n" + getString(R.string.down5));
      // Fills the download-size format string with the raw "bytes_downloaded" preference string.
      dtext.setText(String.format(getString(R.string.download_size), Prefs.getInstance(AppApplication.app).getString("bytes_downloaded")));


    } else {
      online.setBackgroundColor(Color.parseColor("#ffffff"));
      online.setTextColor(bgC);
      offline.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.best_bg));
      offline.setTextColor(Color.parseColor("#ffffff"));

      text.setText(getString(R.string.down2) + ":\n" + getString(R.string.down3));
      // Online mode shows no download size.
      dtext.setText("");
    }

    online.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clickedView) {
        online.setBackgroundColor(Color.parseColor("#ffffff"));
        online.setTextColor(bgC);
        offline.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.best_bg));
        offline.setTextColor(Color.parseColor("#ffffff"));

        text.setText(getString(R.string.down2) + ":\n" + getString(R.string.down3));
        dtext.setText("");
        // Switching online also resets "offline_success", the same reset the switch listener does
        // when offline mode is unchecked.
        Prefs.getInstance(AppApplication.app).setBoolean("settingsOfflineMode", false);
        Prefs.getInstance(AppApplication.app).setBoolean("offline_success", false);
      }
    });

    offline.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clickedView) {
        // Tapping offline while already offline does nothing; the dialog appears only for a real
        // switch.
        if(!Prefs.getInstance(AppApplication.app).getBoolean("settingsOfflineMode", false)){
          // The dialog text inserts the config offline_size, turned into a string by
          // concatenation.
          Dialogs.create()
                  .setText(String.format(getString(R.string.offline_size), ConfigManager.getInstance().getConfig
                          (getActivity()).offline_size + ""))
                  .setButtonTextNegative(getString(R.string.no))
                  .setButtonTextPositive(getString(R.string.yes))
                  .setButtonListener(new Dialogs.ButtonListener() {
                    @Override
                    public void onPositive() {
                      offline.setBackgroundColor(Color.parseColor("#ffffff"));
                      offline.setTextColor(bgC);
                      online.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.best_bg));
                      online.setTextColor(Color.parseColor("#ffffff"));

                      text.setText(getString(R.string.down4) + ":\n" + getString(R.string.down5));

                      // The flag and download start happen only on the positive button. The
                      // negative and neutral callbacks leave styling and preferences untouched.
                      Prefs.getInstance(AppApplication.app).setBoolean("settingsOfflineMode", true);

                      ((HomeActivity) getActivity()).addDown();
                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onNeutral() {

                    }
                  })
                  .showDialog(getActivity());
        }
      }
    });
  }

  /**
   * Shared by every switch row. It uses the switch's tag as the preference key, so a row's tag
   * must be a String and unique per setting.
   */
  private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
      String tag = (String) switchView.getTag();
      Prefs.getInstance(AppApplication.app).setBoolean(tag, isChecked);

      // Only the offline-mode switch has side effects. Checking it starts a download through the
      // host activity, which must be a HomeActivity or the cast fails; unchecking it resets
      // "offline_success".
      if(tag.equals("settingsOfflineMode")){
        if(isChecked){
          ((HomeActivity) getActivity()).addDown();
        } else {
          Prefs.getInstance(AppApplication.app).setBoolean("offline_success", false);
        }
      }
    }
  };

  /**
   * Inflates one title, subtitle and switch row and appends it to settingsLayout. The initial
   * checked state is set before the listener is attached, so building the row writes no
   * preference.
   */
  private void addLine(String line1, String line2, boolean checked, String tag) {
    if (inflater == null) {
      inflater = LayoutInflater.from(AppApplication.app);
    }
    LinearLayout lineLayout = (LinearLayout) inflater.inflate(R.layout.view_settings_item, null);
    lineLayout.setTag(tag);
    BaseTextView text1 = (BaseTextView) lineLayout.findViewById(R.id.settingsTitle);
    BaseTextView text2 = (BaseTextView) lineLayout.findViewById(R.id.settingsSubTitle);
    text1.setText(line1);
    text2.setText(line2);
    Switch settingsSwitch = (Switch) lineLayout.findViewById(R.id.settingsSwitch);
    settingsSwitch.setChecked(checked);
    settingsSwitch.setTag(tag);
    settingsSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
    settingsLayout.addView(lineLayout);
  }

  /**
   * Builds a titled seek bar row with min and max labels and appends it to settingsLayout. The
   * current value is shown as text, and changes are written back under the tag.
   */
  private void addValue(String line1, int minValue, int maxValue, int value, final String tag) {
    if (inflater == null) {
      inflater = LayoutInflater.from(AppApplication.app);
    }
    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_settings_seekbar_item, null);
    layout.setTag(tag);
    final TextView text1 = (TextView) layout.findViewById(R.id.settingsTitle);
    final TextView textValue = (TextView) layout.findViewById(R.id.settingsValue);
    TextView minText = (TextView) layout.findViewById(R.id.settingsMinValueText);
    TextView maxText = (TextView) layout.findViewById(R.id.settingsMaxValueText);
    SeekBar bar = (SeekBar) layout.findViewById(R.id.seekBar);
    text1.setText(line1);

    textValue.setText("" + value);
    minText.setText("" + minValue);
    maxText.setText("" + maxValue);


    bar.setTag(tag);
    // The bar runs from zero to the difference of absolute bounds. For example, bounds 40 and 90
    // give max 50, and value 60 gives progress 20.
    bar.setMax(Math.abs(maxValue) - Math.abs(minValue));
    bar.setProgress(Math.abs(value) - Math.abs(minValue));

    bar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(AppApplication.app, R.color.grey), PorterDuff.Mode
            .SRC_IN));
    bar.getThumb().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(AppApplication.app, R.color.grey), PorterDuff.Mode.SRC_IN));

    bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is shifted by minValue and negated. For example, progress 20 with minValue 40
        // gives (20 - 40) * -1 = 20.
        int value = (progress - minValue) * -1;
        // Only the "proximityTrigger" tag is persisted; any other tag just updates the value
        // label.
        switch (seekBar.getTag().toString()) {
          case "proximityTrigger":
            Prefs.getInstance(AppApplication.app).setInt("proximityTrigger", value);
            break;
        }
        textValue.setText("" + value);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    settingsLayout.addView(layout);

  }
}
