/*
 * Shows the privacy text for the selected event and makes the user accept or leave. onCreate binds
 * the toolbar, requests the text through RequestManager and reveals the two buttons; the success
 * callback turns the returned HTML into styled text. Confirming stores the privacy_confirmed
 * preference and closes the screen. Cancelling calls finishAffinity, and the back button is
 * ignored, so one of the buttons must be used.
 */
package com.synelin.proximity.privacy;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.Prefs;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.common.components.FlowLayout;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

import org.jsoup.parser.Parser;

public class PrivacyActivity extends AppToolbarActivity implements Comparator<BaseItem> {

    /*
    *
    ************************************************************************************************************************************
    ************************************************************ LIFECYCLE *************************************************************
    ************************************************************************************************************************************
    *
    */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        layoutId = R.layout.activity_privacy;
        super.onCreate(savedInstanceState);

        // The toolbar fields must be filled here before createToolbarFromConfig receives toolBar
        // and toolBarBackground.
        findToolbarViewsFromAlias(toolbarView);

        createToolbarFromConfig(0, toolBar, toolBarBackground);

        loadData();

        showButtons(new BaseTextView[]{confirm, cancel});
        addClick("confirm", "cancel");
    }

    /*
    *
    ************************************************************************************************************************************
    ************************************************************** DATA ****************************************************************
    ************************************************************************************************************************************
    *
    */

    public void loadData() {
        showLoading();

        // The request asks for the privacy menu in the app language for the selected event; the
        // loading indicator stays until either callback hides it.
        RequestManager.getMenu("privacy",
                getString(R.string.lang),
                this,
                String.valueOf(AppApplication.app.selectedEventId)).run(AppApplication.app, new RequestCallback() {
            @Override
            public void onSuccess(RequestSuccessResult result) {
                baseItem = new BaseItem("session", result.getJsonObjectData());
                setToolBarTitle(baseItem.title, true);

                // The description is entity-unescaped first so escaped tags become real tags for
                // formatHtml, then wrapped in a styled span before parsing.
                String currentHtml = "<html><span style=\"display: inline-block; margin-left: 40px; margin-right: 40px; font-family: Poppins-Regular; font-size: 32; color: #585858;\">" + formatHtml(Parser.unescapeEntities(baseItem.description, false)) + "</span></html>";

                // Html.fromHtml with flags exists only from Android N; 0 is the legacy mode,
                // matching the older one-argument call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    description.setText(trimTrailingWhitespace(Html.fromHtml(currentHtml, 0)));
                } else {
                    description.setText(trimTrailingWhitespace(Html.fromHtml(currentHtml)));
                }

                hideLoading();
            }

            @Override
            public void onFail(RequestFailResult result) {
                hideLoading();
            }
        });
    }
    /*
    *
    ************************************************************************************************************************************
    ************************************************************ PROPERTIES ************************************************************
    ************************************************************************************************************************************
    *
    */

    public CallbackManager callbackManager;

    private BaseTextView description;

    private BaseTextView confirm;

    private BaseTextView cancel;

    private LinearLayout toolbarView = null;
    private Toolbar toolBar = null;
    private BaseImageView toolBarBackground = null;

    private BaseItem baseItem;

    private FlowLayout baseItem_tagsHolder = null;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Besides the local toolbar fields, this fills inherited ones (layout background, title and
     * line) from the same container.
     */
    private void findToolbarViewsFromAlias(LinearLayout toolbarView) {
        toolBar = (Toolbar) toolbarView.findViewById(R.id.toolBar);
        toolBarBackground = (BaseImageView) toolbarView.findViewById(R.id.toolBarBackground);
        toolBarLayoutBackground = toolbarView;
        toolBarTitle = (BaseTextView) toolbarView.findViewById(R.id.toolBarTitle);
        toolBarLine = (TextView) toolbarView.findViewById(R.id.toolBarLine);
    }

    private void showButtons(BaseTextView[] elements) {
        for (BaseTextView element : elements) {
            element.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns an empty string for null; otherwise i walks back from the end past whitespace, so
     * "Hi" followed by a space and two newlines stops at index 1 and yields "Hi", and
     * all-whitespace input yields an empty sequence.
     */
    public CharSequence trimTrailingWhitespace(CharSequence source) {

        if (source == null)
            return "";

        int i = source.length();

        // loop back to the first non-whitespace character
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }

        return source.subSequence(0, i+1);
    }

    /**
     * Order matters: "<ul><li>" is replaced first so a list's opening item gets a bullet without a
     * line break, while every remaining "<li>" gets a break plus a bullet; in the reverse order
     * the first pattern would never match.
     */
    private String formatHtml(String source) {
        return source
                .replace("<ul><li>",
                         "<font color=\"#00ab5b\">\u2022</font> ")
                .replace("<li>",
                         "<br/><font color=\"#00ab5b\">\u2022</font> ");
    }

    /*
     *
     ************************************************************************************************************************************
     ******************************************************** HELPERS *******************************************************************
     ************************************************************************************************************************************
     *
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
                case R.id.confirm: {
                    // The stored flag records that the user accepted; the screen then closes.
                    Prefs.getInstance(this).setBoolean("privacy_confirmed", true);

                    finish();
                    break;
                }

                case R.id.cancel: {
                    // Cancelling finishes this activity and the ones below it that share its
                    // affinity.
                    finishAffinity();
                    break;
                }
        }
    }

    @Override
    public void navigationClick() {
        // The toolbar's navigation button closes the screen without storing the confirmation.
        finish();
    }

    /**
     * Back is swallowed so the screen can only be left through confirm, cancel or the toolbar.
     */
    @Override
    public void onBackPressed() {}

    @Override
    public int compare(BaseItem o1, BaseItem o2) {
        // Orders items by date_start ascending, using its natural compareTo.
        return o1.date_start.compareTo(o2.date_start);
    }
}
