/*
 * A side menu view that rebuilds its content in createMenu, which runs from each constructor or
 * when an event is passed in. createMenu fills a MenuAdapter with three index-aligned lists: row
 * layouts, view holder classes and row data. Row selection is kept twice, in the selected field
 * and in the adapter, and setItemSelected updates both and can report the chosen MenuItem to the
 * registered MenuViewListener. Lookup helpers find rows by type, id or url and select them.
 * Tapping the configured logo five times opens a hidden dialog on HomeActivity when the config
 * holds a password.
 */
package com.synelin.proximity.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.home.HomeActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.MenuItem;
import com.synelin.proximity.models.object.ObjectTitleItem;

import java.util.ArrayList;
import java.util.List;

public class EventsMenuView extends RelativeLayout implements View.OnClickListener {

    private MenuViewListener menuViewListener;

    // Top part of the menu, colored with the configured menu background color
    private RelativeLayout menuBackGround = null;

    private BaseImageView menuBackGroundImage = null;

    private ListView listView = null;

    private MenuAdapter menuAdapter;

    private BaseImageView menuLogo = null;

    // Position of the selected menu item
    private int selected = 0;

    /**
     * Kept for the logo tap handler, which needs it for the config lookup and the HomeActivity
     * check.
     */
    private Context context;

    /**
     * Logo taps counted since the last reset.
     */
    private int clicked = 0;

    private static int CLICK_LIMIT = 5;

    @Override
    public void onClick(View v) {
        // Taps are only counted while the config has a password; without one the counter is reset
        // on every tap, so it never reaches CLICK_LIMIT. With a password, the fifth tap opens the
        // dialog and the count starts again from zero.
        if(v.getId() == R.id.menuLogo) {
            clicked++;
            if (ConfigManager.getInstance().getConfig(context).pwd != null) {
                if(clicked == CLICK_LIMIT) {
                    if (context instanceof HomeActivity) {
                        ((HomeActivity) context).showSecretDialog();
                    }
                    clicked = 0;
                }
            } else {
                clicked = 0;
            }
        }
    }

    // Interface for menu view
    public interface MenuViewListener {
        void onMenuSelected(String title, String id, String type, MenuItem object);

        void closeMenu();
    }

    private void createMenu() {
        createMenu(null);
    }

    public void createMenu(BaseItem item) {
        // Drops any earlier content, so calling this again, for example with a new event, replaces
        // the menu instead of stacking a second copy.
        removeAllViews();

        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_events_menu_layout, null);
        addView(view);

        // Setting list view
        ViewFinder.findAll(this, this);

        ArrayList<Integer> items = new ArrayList<>();
        ArrayList<Class> classes = new ArrayList<>();

        // Fills items and classes in step with the returned rows, so index i of all three lists
        // describes the same row.
        ArrayList<MenuItem> menuItems = getMenuItems(item, items, classes);

        menuAdapter = new MenuAdapter(getContext(), items, classes);
        menuAdapter.setItems(menuItems);
        listView.setAdapter(menuAdapter);

        // Any failure while applying config styling is only printed. The remaining config steps
        // are skipped, but the list and its click handler below are still set up.
        try {
            menuBackGround.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).menuBackgroundColor));

            if (ConfigManager.getInstance().getConfig(AppApplication.app).menuBackgroundImage != null && ConfigManager.getInstance().getConfig(AppApplication.app).menuBackgroundImage.length() > 0) {
                menuBackGroundImage.downloadImage(ConfigManager.getInstance().getConfig(AppApplication.app).menuBackgroundImage);
            }
            // The logo only responds to taps when a logo is configured.
            if (ConfigManager.getInstance().getConfig(AppApplication.app).logo != null) {
                menuLogo.downloadImage(ConfigManager.getInstance().getConfig(AppApplication.app).logo);
                menuLogo.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Listening to tab chosen listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (menuViewListener != null) {
                    menuViewListener.closeMenu();
                }
                // Tapping the row that is already selected just closes the menu and does not
                // notify the listener again.
                if (selected != position) {
                    setItemSelected(position, true);
                }
            }
        });
    }

    /**
     * Multiplies only the alpha channel and keeps the color: for 0xFF336699 and factor 0.5 the
     * alpha becomes round(127.5) = 128, giving 0x80336699.
     */
    public int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public EventsMenuView(Context context) {
        super(context);
        // Set before createMenu so the field is ready for the logo handler.
        this.context = context;
        createMenu();
    }

    public EventsMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        createMenu();
    }

    public EventsMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        createMenu();
    }

    /**
     * With onCreate true, row 0, which getMenuItems always makes the Events entry, is selected and
     * reported to the new listener at once.
     */
    public void setMenuViewListener(MenuViewListener menuViewListener, boolean onCreate) {
        this.menuViewListener = menuViewListener;
        if(onCreate) {
            setItemSelected(0, true);
        }
    }

    private void setItemSelectedWithoutNotify(int position) {
        menuAdapter.setSelectedItem(selected);
    }

    /**
     * Moves the selection without calling the listener.
     */
    private void setItemSelected(int position) {
        setItemSelected(position, false);
    }

    private void setItemSelected(int position, boolean callCallback) {
        try {
            for (int i = 0; i < menuAdapter.getItems().size(); i++) {
                Object item = menuAdapter.getItems().get(i);
                Class classObject = menuAdapter.classez.get(i);
                if (classObject.equals(MenuViewHolder.class)) {
                } else if (classObject.equals(MenuSpecViewHolder.class)) {
                }
            }

            // The adapter call redraws the rows, so MenuSpecViewHolder rows can compare their
            // position with this index to choose their colors.
            selected = position;
            menuAdapter.setSelectedItem(selected);

            if (callCallback) {
                // The language row holds a String, so this cast fails for it; a null listener also
                // fails here. Both failures are logged by the catch below, after the selection has
                // already changed.
                MenuItem menuItem = (MenuItem)menuAdapter.getItem(selected);
                menuViewListener.onMenuSelected(menuItem.getTitle(getContext()),
                        menuItem.id, menuItem.type, menuItem);
            }
        } catch (Exception e) {
            Log.d("IZEEE", "EventsMenuView set selected item exception", e);
        }
    }

    public MenuItem setItemSelectedByType(String type) {
        return setItemSelectedByType(type, true);
    }

    /**
     * Selects the first MenuItem row whose type equals the given one and returns it. When none
     * matches, it returns null and leaves the selection unchanged; rows holding other data are
     * skipped.
     */
    public MenuItem setItemSelectedByType(String type, boolean callCallback) {
        for(int i = 0; i < menuAdapter.getItems().size(); i++) {
            Object obj = menuAdapter.getItems().get(i);
            if(obj instanceof MenuItem) {
                MenuItem menuItem = (MenuItem)obj;
                if(menuItem.type != null && menuItem.type.equals(type)) {
                    setItemSelected(i, callCallback);
                    return menuItem;
                }
            }
        }
        return null;
    }

    /**
     * A null id never matches, and when nothing matches the selection stays as it is. The listener
     * is not called.
     */
    public void selectItemById(String id) {
        int pos = -1;
        int i = 0;
        for(Object obj: menuAdapter.getItems()) {
            if(obj instanceof MenuItem && id != null && id.equals(((MenuItem)obj).id)) {
                pos = i;
                break;
            }
            i++;
        }
        if(pos != -1) {
            setItemSelected(pos);
        }
    }

    /**
     * The url must not be null, since it is the receiver of equals. Rows without a matching url
     * are skipped, and the listener is not called.
     */
    public void selectItemWithUrl(String url) {
        List menuItems = menuAdapter.getItems();
        final int size = menuItems.size();
        int result = -1;
        for (int i=0; i<size;++i) {
            Object item = menuItems.get(i);
            if (item instanceof MenuItem && url.equals(((MenuItem)item).url)) {
                result = i;
                break;
            }
        }
        if(result != -1) {
            setItemSelected(result);
        }
    }

    /**
     * Matches on id when an item has one and falls back to its type only when the id is null, so
     * the Events row is found by "events" but not by "event_selector_events". Returns null before
     * the adapter exists or when nothing matches.
     */
    public MenuItem findItemById(String id) {
        if(menuAdapter != null) {
            if(menuAdapter.getItems() != null) {
                for(Object obj: menuAdapter.getItems()) {
                    if(obj instanceof MenuItem) {
                        MenuItem item = (MenuItem)obj;
                        if(item.id != null) {
                            if (item.id.equals(id)) {
                                return item;
                            }
                        } else if(item.type != null) {
                            if (item.type.equals(id)) {
                                return item;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the fixed menu: Events, then, for a given event, its info row and submenu rows, then
     * My events, Notifications, About us, Impressium and the language selector. Without an event
     * that makes six rows.
     */
    private ArrayList getMenuItems(BaseItem item, ArrayList<Integer> items, ArrayList<Class> classes) {

        ArrayList<Object> menuItems = new ArrayList<>();

        MenuItem menuItem = new MenuItem();
        menuItem.id = "events";
        menuItem.title = new ObjectTitleItem(getContext().getString(R.string.event_selector_menu_events));
        menuItem.type = "event_selector_events";
        menuItems.add(menuItem);
        items.add(R.layout.view_menu_item);
        classes.add(MenuViewHolder.class);

        // The event itself becomes the info row, rendered by MenuEventInfoViewHolder.
        if(item != null) {
            items.add(R.layout.item_menu_event_info);
            classes.add(MenuEventInfoViewHolder.class);
            menuItems.add(item);
            if(item.submenu != null) {
                for(MenuItem sub: item.submenu) {
                    // Announcements only show their info entries
                    if(item.announcement && !sub.type.equals("info")) {
                        continue;
                    }
                    // The layout and holder class are added only for kept entries, so skipped ones
                    // leave all three lists aligned.
                    menuItems.add(sub);

                    items.add(R.layout.view_spec_menu_item);
                    classes.add(MenuSpecViewHolder.class);
                }
            }
        }

        MenuItem menuItem3 = new MenuItem();
        menuItem3.id = "my_events";
        menuItem3.title = new ObjectTitleItem(getContext().getString(R.string.event_selector_menu_my_events));
        menuItem3.type = "event_selector_my_events";
        menuItems.add(menuItem3);
        items.add(R.layout.view_menu_item);
        classes.add(MenuViewHolder.class);

        MenuItem menuItem4 = new MenuItem();
        menuItem4.id = "notifications";
        menuItem4.title = new ObjectTitleItem(getContext().getString(R.string.event_selector_menu_notifications));
        menuItem4.type = "event_selector_notifications";
        menuItems.add(menuItem4);
        items.add(R.layout.view_menu_item);
        classes.add(MenuViewHolder.class);

        MenuItem menuItem5 = new MenuItem();
        menuItem5.id = "about_us";
        menuItem5.title = new ObjectTitleItem(getContext().getString(R.string.event_selector_menu_about_us));
        menuItem5.type = "event_selector_about_us";
        menuItems.add(menuItem5);
        items.add(R.layout.view_menu_item);
        classes.add(MenuViewHolder.class);

        MenuItem menuItem6 = new MenuItem();
        menuItem6.id = "impressium";
        menuItem6.title = new ObjectTitleItem(getContext().getString(R.string.event_selector_menu_impressium));
        menuItem6.type = "event_selector_impressium";
        menuItems.add(menuItem6);
        items.add(R.layout.view_menu_item);
        classes.add(MenuViewHolder.class);

        items.add(R.layout.language_selector_item);
        classes.add(LanguageSelectorViewHolder.class);
        // The row data here is the current language code, which LanguageSelectorViewHolder reads
        // as a String.
        menuItems.add(AppApplication.app.getCurrentLanguage());

        return menuItems;
    }
}
