/*
 * Shows a popup with configured map help text in the user's language, two images looked up by
 * drawable name, and a close button that finishes the activity just as the toolbar back action
 * does.
 */
package com.synelin.proximity.map;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ResourceUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.manager.ConfigManager;

public class Info extends AppToolbarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.info;

        super.onCreate(savedInstanceState);

        String info;
        // The boolean extra picks the general map popup text; when it is absent or false, the tour
        // popup text is used.
        if (getIntent().getBooleanExtra("fuck", false))
            info = ConfigManager.getInstance().getConfig(AppApplication.app).map_popup.getLanguageString(AppApplication.app);
        else
            info = ConfigManager.getInstance().getConfig(AppApplication.app).map_popup_tour.getLanguageString(AppApplication.app);
        try {
            // Line-ending pairs are replaced before the lone carriage return, so "a\r\nb" becomes
            // "a<br>b" rather than getting two breaks.
            info = info.replaceAll("\n\r", "<br>");
            info = info.replaceAll("\r\n", "<br>");
            info = info.replaceAll("/\\n", "<br>");
            info = info.replaceAll("\r", "<br>");
            // Also turns a literal backslash followed by n, stored as text, into a break.
            info = info.replaceAll("(\\\\n)", "<br />");
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Html.fromHtml turns the inserted break tags into newlines and drops other markup, so the
        // view gets plain text.
        infoText.setText(Html.fromHtml(info).toString());
        infoWalker.setImageResource(ResourceUtils.getDrawableId("walker", AppApplication.app));
        infoBg.setImageResource(ResourceUtils.getDrawableId("info_bg", AppApplication.app));

        infoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void navigationClick() {
        finish();
    }

    private ImageView infoClose;
    private ImageView infoWalker;
    private ImageView infoBg;
    private BaseTextView infoText;
}
