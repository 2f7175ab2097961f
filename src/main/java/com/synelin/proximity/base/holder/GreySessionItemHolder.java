/*
 * Binds a BaseItem to a session row that shows its title, its location and a short formatted start
 * time. The start string is parsed with a fixed pattern, and the resulting Calendar is handed to
 * CalendarUtils for display.
 */
package com.synelin.proximity.base.holder;

import android.util.Log;
import android.view.View;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.utils.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GreySessionItemHolder extends BaseRecyclerViewHolder {

    private BaseTextView title;
    private BaseTextView location;
    private BaseTextView subtitle;

    private boolean isFavourite;

    private SimpleDateFormat sdf;

    public GreySessionItemHolder(View itemView) {
        super(itemView);
        // date_start must match this pattern exactly, four-digit year first and 24-hour time, or
        // parsing fails.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        ViewFinder.findAll(this, itemView, 2);
    }

    public void fill(int position, Object _item) {
        BaseItem item = (BaseItem) _item;

        title.setText(item.title);
        subtitle.setText(getTime(item));
        location.setText(item.location);
    }

    /**
     * If date_start is null or does not parse, the exception is only logged and the Calendar keeps
     * the current time, so the row shows the present moment instead of an error.
     */
    private String getTime(BaseItem session) {
        Calendar c = Calendar.getInstance();
        try {
            Date d = sdf.parse(session.date_start);
            c.setTime(d);
        } catch (Exception ex) {
            Log.d("lol", "parseEx 3: " + ex.getMessage());
        }

        return CalendarUtils.getFormattedDate(c, CalendarUtils.KIND_SHORT);
    }
}
