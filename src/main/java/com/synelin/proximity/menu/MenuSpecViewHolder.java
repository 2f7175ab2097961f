/*
 * Binds a submenu row of an event: it loads the row icon, sets the title, hides the divider line,
 * and colors the row by whether its position equals the adapter's selected index. Icon visibility
 * and the text and icon colors come from the app config.
 */
package com.synelin.proximity.menu;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroro.framework.base.listview.BaseListViewHolder;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.util.GeneralUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.MenuItem;
import com.synelin.proximity.models.config.ConfigClass;
import com.synelin.proximity.models.object.ObjectTitleItem;

public class MenuSpecViewHolder extends BaseListViewHolder {

    private LinearLayout menuItemLayout = null;

    private TextView menuLine = null;

    private BaseImageView menuImage = null;

    private TextView menuTitle = null;

    @Override
    public void fill(int position, Object o) {
        MenuAdapter adapter = (MenuAdapter)getAdapter();
        int selected = adapter.getSelectedItem();
        MenuItem item = (MenuItem) o;

        // Submenu rows never show the divider line, whatever an earlier binding of this view set.
        menuLine.setVisibility(View.GONE);

        // The icon load starts before the config check, so it runs even when the config then hides
        // the icon.
        menuImage.downloadImage(item.icon);
        String title = item.getTitle(getContext());
        menuTitle.setText(title);

        ObjectTitleItem subtitle = item.subtitle;

        ConfigClass config = ConfigManager.getInstance().getConfig(AppApplication.app);

        // Without a config the icon keeps whatever visibility it had.
        if (config != null) {
            menuImage.setVisibility(config.menuIconEnabled ? View.VISIBLE : View.GONE);
        }

        // Selected rows get white text on the menu_selected_bg color, and other rows use the
        // config base text color on a transparent background. The icon is tinted with the base
        // text color in both cases.
        if (position == selected) {
            if (config != null) {
                menuImage.setColorFilter(GeneralUtils.getColorFromString(
                        ConfigManager.getInstance().getConfig(AppApplication.app).baseTextColor));
            }

            menuTitle.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));

            menuItemLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_selected_bg));

        } else {
            if (config != null) {
                menuImage.setColorFilter(GeneralUtils.getColorFromString(
                        ConfigManager.getInstance().getConfig(AppApplication.app).baseTextColor));
            }

            if (config != null) {
                menuTitle.setTextColor(GeneralUtils.getColorFromString(
                        ConfigManager.getInstance().getConfig(AppApplication.app).baseTextColor));
            }

            if (config != null) {
                menuItemLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            }
        }
    }
}
