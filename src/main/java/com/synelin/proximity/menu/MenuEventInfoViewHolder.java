/*
 * Binds the event header row of the menu: it shows the event title, its navigation-drawer date and
 * a type line. Its close icon sends an EventsActivity host back to the event selector.
 */
package com.synelin.proximity.menu;

import android.view.View;
import android.widget.ImageView;

import com.torroro.framework.base.listview.BaseListViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;
import com.synelin.proximity.events.EventsActivity;
import com.synelin.proximity.models.BaseItem;

public class MenuEventInfoViewHolder extends BaseListViewHolder {

    private BaseTextView tvTitle;

    private BaseTextView tvEventType;

    private BaseTextView tvDate;

    private ImageView ivClose;

    @Override
    public void fill(final int position, Object o) {
        BaseItem item = (BaseItem) o;

        String date = (item.getEventDateForNavigationDrawer());

        tvDate.setText(date);

        String title = item.title;
        tvTitle.setText(title);
        String eventType = "";

        // A non-empty event_type_title wins. Otherwise the type comes from a string resource, and
        // a resource id of 0 leaves it empty.
        if(item.event_type_title != null && item.event_type_title.length() > 0) {
            eventType = item.event_type_title;
        } else {
            int eventTypeResId = item.getEventTypeResId();
            if (eventTypeResId != 0) {
                eventType = tvEventType.getContext().getString(eventTypeResId);
            }
        }
        // Suffixes are appended in order, giving "<type> - <announcement> - <for members>"; with
        // no type the line starts with " - ".
        if(item.announcement) {
            eventType += " - " + tvEventType.getContext().getString(R.string.announcement);
        }

        if (item.password != null && !item.password.isEmpty()) {
            eventType += " - " + tvEventType.getContext().getString(R.string.for_members);
        }

        tvEventType.setText(eventType);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In any other host the close icon does nothing.
                if(getContext() instanceof EventsActivity) {
                    ((EventsActivity)getContext()).openEventSelector();
                }
            }
        });
    }
}
