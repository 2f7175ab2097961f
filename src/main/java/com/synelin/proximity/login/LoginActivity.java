/*
 * Compares the typed password with the one passed in. On a match the activity finishes with
 * RESULT_OK and gives back the id and password; the close icon finishes it with RESULT_CANCELED.
 * layoutId is set before super.onCreate, and the view fields are used right after that call.
 */
package com.synelin.proximity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torroro.framework.base.views.BaseAutoCompleteTextView;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppActivity;

/**
 * Asks for the password of a protected event. Started for a result with the extras "id" (the
 * event) and "password" (the one expected); gives RESULT_OK with both back when the entered
 * password matches, RESULT_CANCELED when closed.
 */
public class LoginActivity extends AppActivity {

    private BaseAutoCompleteTextView etPass;
    private ImageView icClose;
    private LinearLayout llButton;
    private BaseTextView tvPass;
    private BaseTextView tvPassHint;

    private String id;
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.fragment_password;
        super.onCreate(savedInstanceState);

        id = getIntent().getStringExtra("id");
        password = getIntent().getStringExtra("password");

        tvPass.setText(R.string.title_password);

        icClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons hide the keyboard first, so it does not stay open while the
                // activity closes or shows the hint.
                etPass.removeKeyBoard();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        llButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPass.removeKeyBoard();
                String entered = etPass.getText().toString();
                // An empty entry is ignored and no message is shown.
                if (entered.isEmpty()) {
                    return;
                }
                // The comparison is exact and case-sensitive. If the password extra is missing,
                // nothing typed can match.
                if (entered.equals(password)) {
                    Intent result = new Intent();
                    result.putExtra("id", id);
                    result.putExtra("password", password);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                } else {
                    // A wrong entry clears the field and shows the wrong-password hint; the
                    // activity stays open for another try.
                    etPass.setText("");
                    tvPassHint.setText(R.string.wrong_password);
                }
            }
        });
    }
}
