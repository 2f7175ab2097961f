/*
 * Renders the day header rows of the list: for each DateType it parses date_start, formats it as a
 * weekday followed by day.month.year in the app's current language, and writes the result into the
 * title view. Parse or resource errors are caught and only logged, so the recycled title keeps
 * whatever text it had before.
 */
package com.synelin.proximity.programs.beans;

import android.util.Log;
import android.view.View;

import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ResourceUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class DateBinder extends ViewBinder<DateType, DateBinder.ViewHolder> {
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(StickyHeaderViewAdapter adapter, ViewHolder holder, int position, DateType type) {
        try {
            // date_start must follow this pattern, a date followed by a 24-hour time with seconds;
            // any other shape makes parse throw, and the catch below skips the bind.
            SimpleDateFormat parseSf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // "%@" is replaced with the localized weekday name
            SimpleDateFormat mFormat = new SimpleDateFormat("%@, dd.MM.yyyy", new Locale(AppApplication.app.getCurrentLanguage()));
            Date d = parseSf.parse(type.getDate_start());

            String _text = (mFormat.format(d));
            // Date.getDay gives 0 for Sunday through 6 for Saturday, so the string resource looked
            // up is named weekday_0 to weekday_6 and its text replaces the "%@" placeholder.
            _text = _text.replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + (d.getDay()), AppApplication.app)));
            holder.title.setText(_text);
        } catch (Exception e) {
            Log.d("lol", "parseEx 8: " + e.getMessage());
        }

    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.pp_date_fav_header;
    }

    static class ViewHolder extends ViewBinder.ViewHolder {
        BaseTextView title;

        public ViewHolder(View rootView) {
            super(rootView);
            title = (BaseTextView) rootView.findViewById(R.id.title);
        }
    }
}
