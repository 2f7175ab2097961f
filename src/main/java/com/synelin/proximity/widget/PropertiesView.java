/*
 * Builds a vertical list of title and value rows from BaseItem entries, with light grey separators
 * between them. setProperties inflates one row per item and appends it followed by a separator,
 * and can add an extra separator before the first row. Rows whose type passes
 * PropertyModel.Type.isAmongTypes become clickable and launch a dialer, browser or email chooser
 * for the value text. A toast is shown when no app can handle the intent.
 */
package com.synelin.proximity.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.PropertyModel;

import java.util.List;

import org.jsoup.parser.Parser;

public class PropertiesView extends LinearLayout {

    /**
     * When true, a separator is drawn above the first row as well. It is read only while
     * setProperties runs, so set it beforehand.
     */
    private boolean needDividerFirst = false;
    private List<BaseItem> properties;

    public PropertiesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PropertiesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public PropertiesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public PropertiesView(Context context, boolean needDividerFirst) {
        super(context);
        this.needDividerFirst = needDividerFirst;
        init(context, null);
    }

    /**
     * attrs is not read. init only sets vertical stacking, which the row-and-separator layout
     * relies on.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
    }

    public void setNeedDividerFirst(boolean needDivider) {
        this.needDividerFirst = needDivider;
    }

    /**
     * Appends without removing existing children, so repeated calls add more rows. With
     * needDividerFirst and two items, the children are separator, row, separator, row, separator.
     * A null or empty list adds nothing.
     */
    public void setProperties(List<BaseItem> properties, int color) {
        this.properties = properties;
        int countProperties = properties != null ? properties.size() : 0;
        boolean hasFirst = false;
        for (int i=0 ; i<countProperties ; i++) {
            if (!hasFirst && needDividerFirst) addView(getSeparator());
            hasFirst = true;
            View propItemView = getPropertyView(properties.get(i), color);
            addView(propItemView);
            View separator = getSeparator();
            addView(separator);
        }
    }

    private View getPropertyView(final BaseItem property, int color) {
        // Inflated against this view for its layout params but not attached; setProperties adds
        // it.
        View propItemView = LayoutInflater.from(getContext()).inflate(R.layout.view_properties, this, false);
        BaseTextView titleView = (BaseTextView) propItemView.findViewById(R.id.title);
        BaseTextView valueView = (BaseTextView) propItemView.findViewById(R.id.value);

        // Forces left-to-right layout on the value so phone numbers, addresses and links keep
        // their order under right-to-left locales.
        valueView.setLayoutDirection(LAYOUT_DIRECTION_LTR);

        // jsoup turns HTML entities such as &amp; into &. The false argument treats the text as
        // body content rather than an attribute value.
        if (property.title != null) titleView.setText(Parser.unescapeEntities(property.title, false));
        if (property.description != null) valueView.setText(Parser.unescapeEntities(property.description, false));
        titleView.setTextColor(ContextCompat.getColor(titleView.getContext(),R.color.light_grey));
        valueView.setTextColor(ContextCompat.getColor(valueView.getContext(),R.color.grey));
        // This replaces the grey set just above, so the value shows the caller's color.
        valueView.setTextColor(color);
        if (PropertyModel.Type.isAmongTypes(property.type)) {
            propItemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent propertyIntent = null;
                    // A null type ends the click, since switching on a null enum would throw.
                    if (PropertyModel.Type.getType(property.type) == null) {
                        return;
                    }
                    PackageManager packageManager = null;
                    try {
                        packageManager = getContext().getPackageManager();
                    } catch (Exception ex) {
                        Toast.makeText(getContext(), R.string.no_app_to_handle_action, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        switch (PropertyModel.Type.getType(property.type)) {
                            // Each case builds an intent from the value text and starts it only
                            // when resolveActivity finds a handler; otherwise a long toast is
                            // shown. ACTION_DIAL opens the dialer with the number filled in and
                            // does not place the call.
                            case PHONE:
                                propertyIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", property.description, null));
                                if (propertyIntent.resolveActivity(packageManager) != null) {
                                    getContext().startActivity(propertyIntent);
                                } else {
                                    Toast.makeText(getContext(), R.string.no_app_to_handle_action, Toast.LENGTH_LONG).show();
                                }
                                break;
                            case URL:
                                propertyIntent = new Intent(Intent.ACTION_VIEW);
                                propertyIntent.setData(Uri.parse(property.description));
                                if (propertyIntent.resolveActivity(packageManager) != null) {
                                    getContext().startActivity(propertyIntent);
                                } else {
                                    Toast.makeText(getContext(), R.string.no_app_to_handle_action, Toast.LENGTH_LONG).show();
                                }
                                break;
                            case EMAIL:
                                propertyIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", property.description, null));
                                if (propertyIntent.resolveActivity(packageManager) != null) {
                                    // The handler check runs on the raw mailto intent; the chooser
                                    // wrapper then lets the user pick a mail app each time.
                                    getContext().startActivity(Intent.createChooser(propertyIntent, "Send email..."));
                                } else {
                                    Toast.makeText(getContext(), R.string.no_app_to_handle_action, Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        }
        return propItemView;
    }

    /**
     * Builds a full-width divider 2 pixels high, since LayoutParams sizes are raw pixels, filled
     * with the light grey color.
     */
    private View getSeparator() {
        View separator = new View(getContext());
        LayoutParams lp =  new LayoutParams(LayoutParams.MATCH_PARENT, 2);
        separator.setLayoutParams(lp);
        separator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_grey));

        return separator;
    }
}
