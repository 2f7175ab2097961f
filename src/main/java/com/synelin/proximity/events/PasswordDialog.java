/*
 * Bottom-anchored dialog that asks for a password, compares the typed text with an expected string
 * and reports the outcome through PasswordCallback. show() decides first: when no password is
 * expected, or one is already saved in Prefs for this item, it calls onPasswordCorrect with saved
 * set to true and the dialog is never displayed. Otherwise onCreateDialog builds the view, and the
 * confirm button reports either onPasswordCorrect with saved false or onPasswordWrong. State
 * arrives through fields set by the newInstance factories.
 */
package com.synelin.proximity.events;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torroro.framework.base.views.BaseAutoCompleteTextView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.Prefs;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

public class PasswordDialog extends DialogFragment {

    private BaseAutoCompleteTextView etPass;
    private ImageView icClose;
    private LinearLayout llButton;
    private BaseItem event;
    private BaseTextView tvPassHint;
    private BaseTextView tvPass;
    private String password;
    private PasswordCallback passwordCallback;
    /**
     * Both default to true. The first two factories never set isEventInfo, so with isEvent true,
     * show() checks the document password.
     */
    private boolean isEvent = true, isEventInfo = true;
    private String title = null;
    private String subtitle = null;

    public interface PasswordCallback {
        void onPasswordCorrect(BaseItem item, boolean saved);

        void onPasswordWrong(BaseItem item);
    }

    public PasswordDialog() {
    }

    /**
     * proxitourPass is the expected password; null or empty means no prompt is shown.
     */
    public static PasswordDialog newInstance(boolean isEvent, BaseItem item, String proxitourPass, PasswordCallback passwordCallback) {
        PasswordDialog fragment = new PasswordDialog();
        fragment.event = item;
        fragment.passwordCallback = passwordCallback;
        fragment.password = proxitourPass;
        fragment.isEvent = isEvent;

        return fragment;
    }

    public static PasswordDialog newInstance(boolean isEvent, BaseItem item, String proxitourPass, String title, String subtitle, PasswordCallback passwordCallback) {
        PasswordDialog fragment = new PasswordDialog();
        fragment.event = item;
        fragment.passwordCallback = passwordCallback;
        fragment.password = proxitourPass;
        fragment.title = title;
        fragment.subtitle = subtitle;
        fragment.isEvent = isEvent;

        return fragment;
    }

    public static PasswordDialog newInstance(boolean isEvent, boolean isEventInfo, BaseItem item, String proxitourPass,
                                             String title, String subtitle, PasswordCallback passwordCallback) {
        PasswordDialog fragment = new PasswordDialog();
        fragment.event = item;
        fragment.isEventInfo = isEventInfo;
        fragment.passwordCallback = passwordCallback;
        fragment.password = proxitourPass;
        fragment.title = title;
        fragment.subtitle = subtitle;
        fragment.isEvent = isEvent;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog title bar and makes the window background transparent, so only the
        // inflated layout draws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width fills the screen while the height wraps the content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Pins the dialog to the bottom edge and dims whatever lies behind it to half strength.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity content view is passed only for layout parameters; attachToRoot is false
        // and the AlertDialog hosts the view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_password, (ViewGroup) getActivity().findViewById(android.R.id.content), false);

        etPass = (BaseAutoCompleteTextView) view.findViewById(R.id.etPass);
        llButton = (LinearLayout) view.findViewById(R.id.llButton);
        icClose = (ImageView) view.findViewById(R.id.icClose);
        tvPassHint = (BaseTextView) view.findViewById(R.id.tvPassHint);
        tvPass = (BaseTextView) view.findViewById(R.id.tvPass);
        if (title != null) {
            tvPass.setText(title);
        }
        if (subtitle != null) {
            tvPassHint.setText(subtitle);
        }
        // Closing calls no callback, so the caller receives neither outcome.
        icClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPass.removeKeyBoard();
                dismiss();
            }
        });
        llButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPass.removeKeyBoard();
                // An empty entry does nothing and leaves the dialog open. The comparison is exact
                // and case-sensitive, and with a null callback the dialog is not dismissed.
                if (!etPass.getText().toString().isEmpty()) {
                    if (etPass.getText().toString().equals(password)) {
                        if (passwordCallback != null) {
                            passwordCallback.onPasswordCorrect(event, false);
                            dismiss();
                        }
                    } else {
                        if (passwordCallback != null) {
                            passwordCallback.onPasswordWrong(event);
                            dismiss();
                        }
                    }
                }
            }
        });

        // The dialog is not cancelable, so back presses and outside taps do not close it; the
        // close icon or a confirmed entry closes it.
        return new AlertDialog.Builder(getActivity()).setView(view).setCancelable(false).create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (password == null || password.isEmpty()) {
            if (passwordCallback != null)
                passwordCallback.onPasswordCorrect(event, true);
        } else {
            // && binds tighter than ||, which gives three cases. An event outside event info
            // checks event.password under type "event". An event in event info checks
            // document_password under "event_doc_pass". A non-event item checks document_password
            // under its own type. Example: isEvent true with isEventInfo true selects the second
            // case.
            if (isEvent && !isEventInfo && Prefs.getInstance(getContext()).isPasswordSaved(String.valueOf(event.id), event.password, "event") ||
                    isEventInfo && isEvent && Prefs.getInstance(getContext()).isPasswordSaved(String.valueOf(event.id), event.document_password, "event_doc_pass") ||
                    !isEvent && Prefs.getInstance(getContext()).isPasswordSaved(String.valueOf(event.id), event.document_password, event.type)) {
                passwordCallback.onPasswordCorrect(event, true);
            } else {
                super.show(manager, tag);
            }
        }
    }
}
