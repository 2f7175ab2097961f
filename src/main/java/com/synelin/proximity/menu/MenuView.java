/*
 * Builds the side menu from the app config: it inflates the menu layout, fills a MenuAdapter with
 * the config's menu items, and applies the background colour, background image and logo from the
 * same config. Row taps, the logo, the impressum button and the public select methods all go
 * through setItemSelected. That method updates the adapter's highlighted row and reports the
 * choice to the MenuViewListener, so a listener must be set before any selection happens. Repeated
 * logo taps open a hidden dialog on HomeActivity when the config has a pwd.
 */
package com.synelin.proximity.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.home.HomeActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.MenuItem;

import java.util.List;

public class MenuView extends RelativeLayout implements View.OnClickListener
{


    /**
     * Number of logo taps in a row that opens the hidden dialog. It is static and not final, so
     * all MenuView instances share one value.
     */
    private static int CLICK_LIMIT = 5;
    /**
     * backgrounds
     */
    private RelativeLayout menuBackGround = null;
    private BaseImageView menuBackGroundImage = null;

    /**
     * menu listview
     */
    private ListView listView = null;
    private MenuAdapter menuAdapter;

    private BaseImageView menuLogo = null;
    private BaseTextView impressum = null;

    /**
     * menu view listener to comunicate wih parent
     */
    private MenuViewListener menuViewListener;

    /**
     * to keep the index of selected item
     */
    private int selected = 0;
    /**
     * Logo taps counted since the last reset; it goes back to 0 when it reaches CLICK_LIMIT or
     * when the config has no pwd.
     */
    private int clicked= 0;
    /**
     * Kept from the constructor for onClick, which reads the config with it and checks whether it
     * is a HomeActivity; createMenu reads the config through AppApplication.app instead.
     */
    private Context context;

    /**
     * Every constructor builds the menu at once, so the config must already be loaded when the
     * view is created, or the menu stays empty.
     */
    public MenuView(Context context)
    {
        super(context);
        this.context = context;
        createMenu();
    }

    public MenuView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        createMenu();
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        createMenu();
    }

    @Override
    public void onClick(View v)
    {
        // With pwd set, taps one to four only count, the fifth shows the dialog and resets, and
        // the sixth counts as 1 again. Without pwd, every tap resets the count to 0.
        if (v.getId() == R.id.menuLogo) {
            clicked ++;
            if(ConfigManager.getInstance().getConfig(context).pwd!=null)
            {
                if (clicked == CLICK_LIMIT) {
                    if(context instanceof HomeActivity)
                    {
                        ((HomeActivity)context).showSecretDialog();
                    }
                    clicked = 0;
                }
            }
            else
            {
                clicked = 0;
            }
        } else if (v.getId() == R.id.impressum) {
            // Uses the application context rather than an Activity, and starting an activity from
            // a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            NavigationUtils.create().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setContext(AppApplication.app)
                .addData("contentId", "firstItem").addData("contentType", "impressum")
                .setAction("com.synelin.ikv.IMPRESSUM")
                .navigate();
        }
    }

    private void createMenu()
    {
        View menuLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_menu_layout, null);
        addView(menuLayout);

        // None of the view fields above is assigned anywhere else, so this call has to fill them
        // before listView and the other views are used below.
        ViewFinder.findAll(this, this);

        menuAdapter = new MenuAdapter(getContext(), R.layout.view_menu_item, MenuViewHolder.class);

        listView.setAdapter(menuAdapter);


        // With no config it returns here: the adapter stays empty, colours and images keep their
        // layout defaults, and the logo, impressum and list get no click listeners.
        if (ConfigManager.getInstance().getConfig(AppApplication.app)==null)
        {
            return;
        }
        menuAdapter.setItems(ConfigManager.getInstance().getConfig(AppApplication.app).menu);

        menuBackGround.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).menuBackgroundColor));

        // The background image is downloaded only when the config gives a non-empty path.
        if (ConfigManager.getInstance().getConfig(AppApplication.app).menuBackgroundImage!=null&&ConfigManager.getInstance().getConfig(AppApplication.app).menuBackgroundImage.length()>0) menuBackGroundImage.downloadImage(ConfigManager.getInstance().getConfig(AppApplication.app).menuBackgroundImage);

        // The logo's click listener is attached only when a logo is configured, so without one the
        // hidden dialog can never be reached.
        if (ConfigManager.getInstance().getConfig(AppApplication.app).logo!=null)
        {
            menuLogo.downloadImage(ConfigManager.getInstance().getConfig(AppApplication.app).logo);
            menuLogo.setOnClickListener(this);
        }

        impressum.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // The menu closes on every row tap, but the selection and the onMenuSelected
                // callback happen only for a different row; since selected starts at 0, tapping
                // row 0 first just closes the menu.
                menuViewListener.closeMenu();

                if (selected != arg2)
                {
                    setItemSelected(arg2);
                }
            }
        });
    }

    /**
     * Scales only the alpha channel and keeps red, green and blue. For example, alpha 128 with
     * factor 0.5 gives Math.round(64.0) = 64. A factor from 0 to 1 keeps the result within 0–255.
     */
    public int adjustAlpha(int color, float factor)
    {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Callbacks to the parent: closeMenu when a row is tapped, and onMenuSelected with the title,
     * id, type and item of the chosen entry.
     */
    public interface MenuViewListener
    {
        public void closeMenu();

        public void onMenuSelected(String title, String id, String type, MenuItem item);
    }

    /**
     * Setting the listener at once selects row 0 when the menu has items, so onMenuSelected fires
     * during this call.
     */
    public void setMenuViewListener(MenuViewListener menuViewListener)
    {
        this.menuViewListener = menuViewListener;
        if (menuAdapter.getCount() > 0)
        {
            setItemSelected(0);
        }
    }

    /**
     * The position must be a valid adapter index, and menuViewListener must be set, since it is
     * called without a check. The adapter's selected index is what MenuViewHolder uses to
     * highlight a row.
     */
    private void setItemSelected(int position)
    {
        selected = position;
        menuAdapter.setSelectedItem(position);

        MenuItem item = (MenuItem) menuAdapter.getItem(selected);

        menuViewListener.onMenuSelected(item.getTitle(getContext()), item.id, item.type, item);
    }

    /**
     * Selects the first item whose id equals the given string. A null id matches nothing, and an
     * id that is not found leaves the selection unchanged. On a match, index stops at indexA
     * because of the break.
     */
    public void selectItemById(String item)
    {
        List<MenuItem> items = menuAdapter.getItems();

        int indexA = -1;

        int index = 0;

        for (MenuItem menuItem2 : items)
        {
            if(item!=null) if (item.equals(menuItem2.id))
            {
                indexA = index;
                break;
            }

            index++;
        }

        if (indexA != -1)
        {
            setItemSelected(index);
        }
    }

    /**
     * Same as selectItemById, but it matches on url. The url argument must not be null, because
     * equals is called on it; items with a null url simply do not match.
     */
    public void selectItemWithUrl(String url)
    {
        List<MenuItem> items = menuAdapter.getItems();
        int size = items.size();

        int indexA = -1;
        int index = 0;

        for (int i = 0; i < size; i++)
        {
            index = i;

            MenuItem menuItem = items.get(index);

            if (url.equals(menuItem.url))
            {
                indexA = index;
                break;
            }
        }

        if (indexA != -1)
        {
            setItemSelected(index);
        }
    }
}
