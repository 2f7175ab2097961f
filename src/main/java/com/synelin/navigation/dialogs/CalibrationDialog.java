/*
 * Simple dialog with an OK button that closes it and a never-show-again checkbox whose state is
 * saved to app preferences on every change.
 */
package com.synelin.navigation.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.torroro.framework.util.Prefs;
import com.synelin.ikv.R;
import com.synelin.proximity.AppApplication;

public class CalibrationDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    public static final String TAG = CalibrationDialog.class.getSimpleName();

    public static CalibrationDialog newInstance() {
        return new CalibrationDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style = DialogFragment.STYLE_NORMAL;
        // Theme 0 lets the fragment use the default theme for STYLE_NORMAL.
        int theme = 0;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_calibration, container, false);
        CheckBox cb = rootView.findViewById(R.id.neverShowAgain);
        cb.setOnCheckedChangeListener(this);
        Button ok = rootView.findViewById(R.id.btnOk);
        ok.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The inverse is stored: checking the box writes false under the key and unchecking it
        // writes true, so the key reads as whether to keep showing the dialog.
        Prefs.getInstance(AppApplication.app).setBoolean("caibrationShow", !b);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
