/*
 * Shows a map info screen: the text from the "description" extra, styled with a colour and a
 * background image from the app config, with a close control that ends the activity.
 */
package com.synelin.proximity.map;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.ResourceUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.manager.ConfigManager;

public class MapInfo extends AppToolbarActivity
{
    private BaseImageView infoBg;
    private BaseTextView infoText;
    private ImageView infoClose;
    private ImageView infoWalker;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.map_info;
        super.onCreate(savedInstanceState);
        // HTML treats raw line breaks as plain whitespace, so each break form becomes a br tag
        // before Html.fromHtml renders the text. The two-character pairs are replaced before the
        // lone \r, so \r\n yields one break rather than two; the last pattern matches a literal
        // backslash followed by n. A null extra makes replaceAll throw; the catch prints it and
        // description stays null.
        String description = getIntent().getStringExtra("description");
        try
        {
            description = description.replaceAll("\n\r","<br>");
            description = description.replaceAll("\r\n","<br>");
            description = description.replaceAll("/\\n","<br>");
            description = description.replaceAll("\r","<br>");
            description = description.replaceAll("(\\\\n)","<br />");
        }
        catch(Throwable ex)
        {
            ex.printStackTrace();
        }
        // toString drops the spans, so the text view receives plain text with the br tags turned
        // into newlines.
        infoText.setText(Html.fromHtml(description).toString());
        infoText.setTextColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor));
        infoWalker.setImageResource(ResourceUtils.getDrawableId("walker", AppApplication.app));
        infoBg.downloadImage(ConfigManager.getInstance().getConfig(AppApplication.app).map_popup_background);

        infoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapInfo.this.finish();
            }
        });
    }

    @Override
    public void navigationClick() {
        finish();
    }
}
