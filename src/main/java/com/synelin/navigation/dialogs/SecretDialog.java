/*
 * Password prompt guarding the home screen's secret menu. If the app-wide unlocked flag is already
 * set, the dialog opens the menu and closes at once. Otherwise the entered text is compared with
 * the password from the app config. A match opens the menu, sets the flag and closes the dialog,
 * while a miss clears the field.
 */
package com.synelin.navigation.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.synelin.ikv.R;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.home.HomeActivity;
import com.synelin.proximity.manager.ConfigManager;

public class SecretDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = SecretDialog.class.getSimpleName();

    private EditText pwd;

    public static SecretDialog newInstance() {
        return new SecretDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = R.style.CustomDialog;
        setStyle(style, theme);
        // Not cancelable, so only the buttons or a correct password close it.
        setCancelable(false);

        // Skips the prompt when the menu is already unlocked. This needs the host to be a
        // HomeActivity, and if no activity is attached yet, nothing happens.
        if(AppApplication.SECRET_MENU_UNLOCKED) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if(homeActivity != null) {
                homeActivity.showSecretMenuDialog();
                dismiss();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showSoftKeyboard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_secret, container, false);
        pwd = rootView.findViewById(R.id.pwd);
        pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only key-down events count, from the GO action or a hardware Enter reported as
                // IME_NULL. An editor action that arrives without a KeyEvent is not handled.
                if(keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if(actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL) {
                        okPressed();
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
        Button ok = rootView.findViewById(R.id.btnOk);
        Button cancel = rootView.findViewById(R.id.btnCancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return rootView;
    }

    public void showSoftKeyboard() {
        if(this.getDialog().getWindow() != null) {
            this.getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnOk) {
            okPressed();
        } else if(view.getId() == R.id.btnCancel) {
            dismiss();
        }
    }

    private void okPressed() {
        String enteredPwd = this.pwd.getText().toString();
        String secret_pwd = ConfigManager.getInstance().getConfig(getContext()).pwd;
        // A missing configured password never matches, whatever is typed.
        if(secret_pwd != null && enteredPwd.equals(secret_pwd)) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            // The unlocked flag is set only when the menu could be shown, but the dialog closes
            // after any match.
            if(homeActivity != null) {
                homeActivity.showSecretMenuDialog();
                AppApplication.SECRET_MENU_UNLOCKED = true;
            }
            dismiss();
        } else {
            // A wrong entry clears the field and keeps the dialog open for another try.
            this.pwd.setText("");
        }
    }
}
