/*
 * Shows an about page for one menu by building a BaseItem and binding it to an image header, a
 * title, an HTML description and up to three property rows. When online, the item comes from a
 * menu request. When offline, it comes from a stored message named after contentId. Items fetched
 * from the network are kept in baseItem, so a recreated fragment can take them back from
 * AppApplication.app.aboutState instead of requesting again. The homepage button opens a web view
 * on the configured page, and each property row dials a number or opens an email chooser depending
 * on its type.
 */
package com.synelin.proximity.about;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.NavigationUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.parser.Parser;

public class AboutFragment extends AppFragment {
    /**
     * Key sent with the menu request; the value "impressum" hides the image header, and it is
     * restored from saved state after recreation.
     */
    protected String menuId = null;
    private BaseImageView image = null;
    private BaseTextView title = null;
    private BaseTextView description = null;
    /**
     * contentId names the offline message "menu_" + contentId, and contentType is passed to every
     * BaseItem built here.
     */
    private String contentId = null;
    private String contentType = null;
    private View detailsSubs = null;
    private LinearLayout   homeItemLayout    = null;
    private BaseTextView   homeItemText      = null;
    private BaseTextView   homeItemTextAll   = null;
    private RecyclerView   homeItemRecyclerView     = null;
    private ArrayList<BaseItem> subs = null;
    /**
     * Set only by a successful network load; when non-null, onSaveInstanceState hands it over
     * through the application object.
     */
    private BaseItem   baseItem = null;
    private RelativeLayout imageLL;

    /**
     * Fixed rows filled from the first three entries of item.properties; entries past index 2 are
     * not shown.
     */
    private LinearLayout propertiesInc1;
    private LinearLayout propertiesInc2;
    private LinearLayout propertiesInc3;


    public AboutFragment() {
        this.layoutId = R.layout.fragment_about;
    }

    /**
     * menuId is set on the instance rather than in the arguments, so after recreation it comes
     * back only through the "menuId" key written in onSaveInstanceState.
     */
    public static AboutFragment newInstance(String menuId) {
        AboutFragment fragment = new AboutFragment();
        fragment.menuId = menuId;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle extras = getArguments();

        // The caller must have set arguments; a missing key leaves the field null.
        contentId = extras.getString("contentId");
        contentType = extras.getString("contentType");

        showButtons(homepage);
        homepage.setOnClickListener(this);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("menuId"))
                menuId = savedInstanceState.getString("menuId");

            // The flag is written only when baseItem was non-null. The item itself travels through
            // the application object, not the bundle, and that slot is cleared once taken so it is
            // handed over only once.
            if (savedInstanceState.containsKey("state_saved")) {
                if (savedInstanceState.getBoolean("state_saved", false) == true) {
                    baseItem = AppApplication.app.aboutState;
                    AppApplication.app.aboutState = null;
                }
            }
        }

        // With no restored item a load starts; otherwise the views are rebuilt from the restored
        // item without a request.
        if (baseItem == null) {
            loadData();
        } else {
            addItems(baseItem);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (menuId != null)
            outState.putString("menuId", menuId);

        if (baseItem != null) {
            outState.putBoolean("state_saved", true);
            AppApplication.app.aboutState = baseItem;
        }
    }

    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.homepage: {
                // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK; the
                // url is the webpage field of the current config.
                NavigationUtils.create().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setContext(AppApplication.app).addData("url", ConfigManager.getInstance().getConfig(AppApplication.app).webpage).addData("title", getString(R.string.IKV_Homepage)).setAction("com.synelin.ikv.WEBVIEW").navigate();
            }
            break;
        }
    }

    public void loadData() {
        showLoading();

        // Online results arrive later in requestCallback, while the offline branch reads and binds
        // synchronously.
        if (!AppApplication.app.isOfflineMode()) {
            RequestManager.getMenu(menuId, getString(R.string.lang), getActivity(), null).run(AppApplication.app, requestCallback);
        } else {
            hideLoading();

            String menuContentName = "menu_" + contentId;
            String menuContent = AppGlobals.ReadMessage(getActivity(), menuContentName);

            // Starts as an empty object, so unreadable or unparsable offline content still reaches
            // BaseItem as {} after the stack trace is printed.
            JSONObject menuJson = new JSONObject();
            try {
                menuJson = new JSONObject(menuContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Offline items are not stored in baseItem, so they are not saved with the instance
            // state and are read again after recreation.
            addItems(new BaseItem(contentType, menuJson));
        }
    }

    /**
     * Binds an item to the views; reached from the network callback, the offline path and state
     * restore.
     */
    private void addItems(BaseItem item) {
        //noinspection ConstantConditions
        if (!menuId.equals("impressum")) {
            imageLL.setVisibility(View.VISIBLE);
            // Only the medium version of the first image is loaded; with no images the header
            // stays visible but nothing is downloaded.
            if (item.images != null && item.images.size() > 0) {
                image.downloadImage(item.images.get(0).medium);
            }
        } else {
            imageLL.setVisibility(View.GONE);
        }

        setNiceImageTitle(title, item.title);

        if (item.description != null && !item.description.isEmpty()) {
            // Entities are unescaped before formatHtml so it sees real tags, e.g.
            // "&lt;ul&gt;&lt;li&gt;A&lt;li&gt;B" becomes "<ul><li>A<li>B" and then a green "• A",
            // a break and "• B", which is then wrapped in a styled span.
            final String text = formatHtml(Parser.unescapeEntities(item.description, false));
            String txtToShow = "<html><span style=\"display: inline-block; margin-left: 40px; margin-right: 40px; font-family: Poppins-Regular; font-size: 32; color: #585858;\">" + text + "</span></html>";
            // The one-argument Html.fromHtml is deprecated from API 24; FROM_HTML_MODE_LEGACY
            // keeps the older parsing there. Trimming removes trailing newlines that block tags
            // leave behind.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                description.setText(trimTrailingWhitespace(Html.fromHtml(txtToShow, Html.FROM_HTML_MODE_LEGACY)));
            } else {
                description.setText(trimTrailingWhitespace(Html.fromHtml(txtToShow)));
            }
        }

        // The colour lookup needs the activity, so rows are filled only while the fragment is
        // attached.
        if (item.properties != null && item.properties.size() > 0 && getActivity() != null) {
            // Index i picks the matching fixed row; the title is coloured green and becomes the
            // value the row's click acts on.
            for (int i = 0; i < item.properties.size(); i++) {
                if (i == 0) {
                    BaseTextView propertiesSubtitle = propertiesInc1.findViewById(R.id.propertiesName);
                    BaseTextView propertiesTitle = propertiesInc1.findViewById(R.id.propertiesTitle);
                    propertiesTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.readMoreGreen));
                    propertiesSubtitle.setText(item.properties.get(0).name);
                    propertiesTitle.setText(item.properties.get(0).title);
                    setOnClickListener(propertiesInc1, item.properties.get(0).type, item.properties.get(0).title);
                } else if (i == 1) {
                    BaseTextView propertiesSubtitle = propertiesInc2.findViewById(R.id.propertiesName);
                    BaseTextView propertiesTitle = propertiesInc2.findViewById(R.id.propertiesTitle);
                    propertiesTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.readMoreGreen));
                    propertiesSubtitle.setText(item.properties.get(1).name);
                    propertiesTitle.setText(item.properties.get(1).title);
                    setOnClickListener(propertiesInc2, item.properties.get(1).type, item.properties.get(1).title);
                } else if (i == 2) {
                    BaseTextView propertiesSubtitle = propertiesInc3.findViewById(R.id.propertiesName);
                    BaseTextView propertiesTitle = propertiesInc3.findViewById(R.id.propertiesTitle);
                    propertiesTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.readMoreGreen));
                    propertiesSubtitle.setText(item.properties.get(2).name);
                    propertiesTitle.setText(item.properties.get(2).title);
                    setOnClickListener(propertiesInc3, item.properties.get(2).type, item.properties.get(2).title);

                }
            }
        } else {
            // Reached when there are no properties or no activity; all three rows are hidden.
            propertiesInc1.setVisibility(View.GONE);
            propertiesInc2.setVisibility(View.GONE);
            propertiesInc3.setVisibility(View.GONE);
        }

        // Tags are only written to the debug log and are not displayed.
        if (item.tags != null && item.tags.size() > 0) {
            Log.d("lol", "tags: " + Arrays.toString(item.tags.toArray()));
        }


        // Hides the loading indicator whichever caller reached here, including state restore,
        // which never showed it.
        hideLoading();
    }

    /**
     * A type of "phone" opens the dialer with value as the number, and "email" opens a chooser for
     * a mailto intent; any other type does nothing. resolveActivity checks that some app can
     * handle the intent, and otherwise a toast is shown. type must be non-null.
     */
    private void setOnClickListener(View view, final String type, final String value) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager packageManager = getContext().getPackageManager();
                if (type.equals("phone")) {
                    Intent dial = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", value, null));
                    if (dial.resolveActivity(packageManager) != null) {
                        getContext().startActivity(dial);
                    } else {
                        Toast.makeText(getContext(), R.string.no_app_to_handle_action, Toast.LENGTH_LONG).show();
                    }
                } else if (type.equals("email")) {
                    Intent dial = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", value, null));
                    if (dial.resolveActivity(packageManager) != null) {
                        getContext().startActivity(Intent.createChooser(dial, "Send email..."));
                    } else {
                        Toast.makeText(getContext(), R.string.no_app_to_handle_action, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    /**
     * Returns the sequence without its trailing whitespace, as decided by
     * {@link Character#isWhitespace(char)}; null gives an empty string.
     */
    public static CharSequence trimTrailingWhitespace(CharSequence source) {

        if (source == null)
            return "";

        // For "ab \n", i steps from 4 to 3 ('\n') and 2 (' '), stops at 1 ('b') and returns
        // subSequence(0, 2) = "ab"; all-whitespace input ends with i = -1 and yields an empty
        // sequence.
        int i = source.length();

        // loop back to the first non-whitespace character
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }

        return source.subSequence(0, i + 1);
    }

    /**
     * The first item after <ul> gets no line break, while each later <li> starts a new line;
     * closing tags are left for Html.fromHtml.
     */
    private String formatHtml(String desc) {
        String desccc = desc.replace("<ul><li>", "<font color=\"#00ab5b\">\u2022</font> ");
        desccc = desccc.replace("<li>", "<br/><font color=\"#00ab5b\">\u2022</font> ");
        return desccc;
    }

    /**
     * On success the item is kept in baseItem so it can be saved across recreation. On failure the
     * application shows an error whose retry hides it and calls loadData again.
     */
    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onSuccess(RequestSuccessResult result) {
            hideLoading();
            baseItem = new BaseItem(contentType, result.getJsonObjectData());

            addItems(baseItem);
        }

        @Override
        public void onFail(RequestFailResult result) {
            AppApplication.app.handleError(AboutFragment.this, null, result.toString(), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideError();
                    loadData();
                }
            });
        }
    };

}
