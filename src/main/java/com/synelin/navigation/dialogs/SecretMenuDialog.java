/*
 * A non-cancelable debug dialog with four check boxes. Three boxes read and write static debug
 * switches on AppApplication. The fourth reads and writes the OnlyZoneMode flag of the map config
 * that ConfigManager returns. onCreateView inflates the layout, makes this fragment the change
 * listener of every box, and then sets each box from the current values. onCheckedChanged writes
 * each change straight back to those shared objects, so a change takes effect while the dialog is
 * still open. The OK button only dismisses the dialog.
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
import android.widget.Toast;

import com.synelin.ikv.R;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.manager.ConfigManager;

public class SecretMenuDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public final static String TAG = SecretMenuDialog.class.getSimpleName();

    CheckBox calculationBeacons;
    CheckBox enableDetectedMarkerDrag;
    CheckBox forceGPS;
    CheckBox overWriteZoneMode;

    public static SecretMenuDialog newInstance() {
        return new SecretMenuDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog has no title and is not cancelable, so back and outside touches do not close
        // it; only the OK button does.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_secret_menu, container, false);
        this.calculationBeacons = (CheckBox) view.findViewById(R.id.detectedBeacons);
        this.enableDetectedMarkerDrag = (CheckBox) view.findViewById(R.id.enableDetectedMarkerDrag);
        this.overWriteZoneMode = (CheckBox) view.findViewById(R.id.overWriteZoneMode);
        this.forceGPS = (CheckBox) view.findViewById(R.id.forceGPS);
        // Listeners are attached before the initial setChecked calls below. Any box that changes
        // state there runs onCheckedChanged and writes its value back. For forceGPS, that also
        // shows the toast as soon as the dialog opens.
        this.calculationBeacons.setOnCheckedChangeListener(this);
        this.enableDetectedMarkerDrag.setOnCheckedChangeListener(this);
        this.overWriteZoneMode.setOnCheckedChangeListener(this);
        this.forceGPS.setOnCheckedChangeListener(this);

        // The drag option is usable only while detected beacons are shown, the same rule
        // onCheckedChanged applies.
        if(AppApplication.DEBUG_SHOW_DETECTED_BEACONS) {
            this.calculationBeacons.setChecked(true);
        } else {
            this.enableDetectedMarkerDrag.setEnabled(false);
        }
        if(AppApplication.DEBUG_ENABLE_DETECTED_MARKER_DRAG) {
            this.enableDetectedMarkerDrag.setChecked(true);
        }
        if(AppApplication.DEBUG_GPS_ALWAYS_INSIDE) {
            this.forceGPS.setChecked(true);
        }
        if(ConfigManager.getInstance().getConfig(getActivity()).xoMapConfig.OnlyZoneMode) {
            this.overWriteZoneMode.setChecked(true);
        }


        ((Button) view.findViewById(R.id.btnOk)).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on view id, so each box maps to exactly one setting.
        if(buttonView.getId() == R.id.detectedBeacons) {
            AppApplication.DEBUG_SHOW_DETECTED_BEACONS = isChecked;
            if(AppApplication.DEBUG_SHOW_DETECTED_BEACONS) {
                this.enableDetectedMarkerDrag.setEnabled(true);
            } else {
                this.enableDetectedMarkerDrag.setEnabled(false);
            }
        } else if(buttonView.getId() == R.id.enableDetectedMarkerDrag) {
            AppApplication.DEBUG_ENABLE_DETECTED_MARKER_DRAG = isChecked;
        } else if (buttonView.getId() == R.id.forceGPS) {
            AppApplication.DEBUG_GPS_ALWAYS_INSIDE = isChecked;
            // The toast appears on every change of this box, in either direction.
            Toast.makeText(getActivity(), "Check Bluetooth status!", Toast.LENGTH_LONG).show();
        } else if (buttonView.getId() == R.id.overWriteZoneMode) {
            AppApplication.DEBUG_OVERWRITE_ZONE_MODE = isChecked;
            // Sets both the debug flag and the OnlyZoneMode field of the config object
            // ConfigManager returns.
            ConfigManager.getInstance().getConfig(getActivity()).xoMapConfig.OnlyZoneMode = isChecked;
        }
    }
}
