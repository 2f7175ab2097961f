/*
 * Shows a one-button dialog with the no-internet message; the null listener on OK makes that
 * button simply dismiss the dialog.
 */
package com.synelin.proximity.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.synelin.proximity.R;

public class NoInternetAlert {

    public static void noInternetConnectionAlert(Context context) {

        AlertDialog alert = new AlertDialog.Builder(context)
                .setMessage(R.string.No_internet)
                .setPositiveButton(R.string.ok, null)
                .create();
        alert.show();
    }

}
