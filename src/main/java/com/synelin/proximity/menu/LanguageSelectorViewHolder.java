/*
 * Binds the language row of the menu: the current language code decides which of the two labels is
 * bold, and tapping either label switches the app language and restarts the app.
 */
package com.synelin.proximity.menu;

import android.view.View;
import android.widget.RelativeLayout;

import com.torroro.framework.base.listview.BaseListViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;

public class LanguageSelectorViewHolder extends BaseListViewHolder {
    private RelativeLayout root = null;
    private BaseTextView tvDe = null;
    private BaseTextView tvEn = null;

    @Override
    public void fill(int position, Object o) {
        MenuAdapter adapter = (MenuAdapter)getAdapter();

        int selected = adapter.getSelectedItem();

        // The current language is shown in bold
        String language = (String)o;
        // Any code other than "en" shows German as the current language.
        if(language.equals("en")) {
            tvEn.setCustomFont(tvDe.getContext(), tvDe.getContext().getString(R.string.font_bold));
            tvDe.setCustomFont(tvDe.getContext(), tvDe.getContext().getString(R.string.font));
        } else {
            tvDe.setCustomFont(tvDe.getContext(), tvDe.getContext().getString(R.string.font_bold));
            tvEn.setCustomFont(tvDe.getContext(), tvDe.getContext().getString(R.string.font));
        }

        // The listeners do not check the current language, so tapping the language that is already
        // active also triggers a restart.
        tvDe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppApplication.app.setLanguageAndRestart("de");
            }
        });
        tvEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppApplication.app.setLanguageAndRestart("en");
            }
        });
    }
}
