/*
 * Shows a notification as a centered, dimmed, non-cancelable dialog with its title, a description
 * whose quoted part is colored, and an action button whose label depends on the notification's
 * program, type and mode. newInstance sets the model before the dialog is built. onCreateDialog
 * inflates the layout and wires the two buttons, onCreateView clears the window background, and
 * onStart sets gravity and dimming. The action button hands the model to OpenNotificationHandler
 * and dismisses; the cancel button only dismisses.
 */
package com.synelin.proximity.notification;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.NotificationModel;

public class PushDialog extends DialogFragment {

    /*
     *
     ************************************************************************************************************************************
     ***************************************************** PROPERTIES *******************************************************************
     ************************************************************************************************************************************
     *
     */

    private BaseTextView tvTitle;

    private BaseTextView tvDesc;

    private BaseTextView tvAction;

    private BaseTextView tvCancel;

    private NotificationModel notificationModel;

    /*
     *
     ************************************************************************************************************************************
     ******************************************************* LIFECYCLE ******************************************************************
     ************************************************************************************************************************************
     *
     */

    public static PushDialog newInstance(NotificationModel notificationModel) {
        PushDialog fragment = new PushDialog();

        // The model is kept in a plain field that onCreateDialog reads, so instances must be
        // created through this method.
        fragment.notificationModel = notificationModel;

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Together with the builder's setCancelable(false), back presses and outside touches
        // cannot close the dialog; only the two buttons do.
        setCancelable(false);

        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Window attributes are changed after super.onStart, once the dialog window exists; 0.5
        // dims the content behind to half.
        layoutParams.dimAmount = 0.5f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(layoutParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves only the inflated layout visible instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_push, null, false);

        tvTitle = (BaseTextView) layout.findViewById(R.id.tvTitle);
        tvDesc = (BaseTextView) layout.findViewById(R.id.tvDesc);
        tvAction = (BaseTextView) layout.findViewById(R.id.tvAction);
        tvCancel = (BaseTextView) layout.findViewById(R.id.tvCancel);

        tvTitle.setText(notificationModel.getTitle(getContext()));

        String desc = notificationModel.getDescription(getContext());

        // The span runs from the first quote to the last one inclusive: for Rate "Opening Talk"
        // now the quotes sit at 5 and 18, so characters 5 to 18 are colored; with a single quote
        // only that character is colored.
        int index = desc.indexOf("\"");
        int lastIndex = desc.lastIndexOf("\"");

        if (index != -1) {
            Spannable wordtoSpan = new SpannableString(desc);

            wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.info_notification_text)), index, lastIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvDesc.setText(wordtoSpan);
        } else {
            tvDesc.setText(desc);
        }

        // Notifications with both program id and type refer to a program: lectures get no action
        // button, others get a rating or program label, and mode "m" picks the manual-push variant
        // of each label.
        if (notificationModel.program_id != null && notificationModel.program_type != null) {
            // lecture
            if(BaseItem.EventType.isLecture(notificationModel.event)){
                tvAction.setVisibility(View.GONE);
            }else{
                if (notificationModel.type.equals("rating")) {
                    if (notificationModel.mode.equals("m")) {
                        tvAction.setText(R.string.button_push_open_rating_manual_push);
                    } else {
                        tvAction.setText(R.string.button_push_open_rating);
                    }
                } else {
                    if (notificationModel.mode.equals("m")) {
                        tvAction.setText(R.string.button_push_open_program_manual_push);
                    } else {
                        tvAction.setText(R.string.button_push_open_program);
                    }
                }
            }
        } else {
            // rating / event
            if (notificationModel.type.equals("rating")) {
                // Event-level rating notifications use one label regardless of mode.
                tvAction.setText(R.string.push_rate_event);
            } else {
                if (notificationModel.mode.equals("m")) {
                    tvAction.setText(R.string.button_push_open_event_manual_push);
                } else {
                    tvAction.setText(R.string.button_push_open_event);
                }
            }
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening uses the dialog's context; if the fragment is detached, getContext
                // returns null and the handler falls back to the application.
                OpenNotificationHandler.openNotification(getContext(), notificationModel);

                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setView(layout).setCancelable(false);

        return builder.create();
    }
}
