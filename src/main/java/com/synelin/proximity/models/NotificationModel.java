/*
 * Push notification model read from a JSON payload. It turns that payload into display text:
 * getTitle picks a localized headline from mode, type and the program fields, and getDescription
 * returns the alert. getFormattedStartDate renders start_date as "today", "yesterday" or a weekday
 * plus date. equals compares the payload fields, so two objects built from the same payload are
 * equal.
 */
package com.synelin.proximity.models;

import android.content.Context;

import com.torroro.framework.util.ResourceUtils;
import com.torroro.framework.util.model.ModelClass;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class NotificationModel implements ModelClass, Serializable
{
    /**
     * event, program and notificationId are not filled by the JSON constructor and are ignored by
     * equals.
     */
    public BaseItem event;
    public int notificationId;
    public BaseItem program;

    public String alert;

    public String event_id;
    public String program_id;
    public String program_type;

    public int badge;
    public String sound;

    public String type;
    public String mode;
    public String body;
    public String start_date;
    public String send_date;

    /**
     * Compares alert, event_id, program_id, program_type, sound, type, mode, body and badge. For
     * each string, two nulls count as equal and a null against a non-null does not. start_date,
     * send_date, event, program and notificationId are not compared.
     */
    @Override
    public boolean equals(Object o)
    {
        if(o!=null && o instanceof NotificationModel)
        {
            NotificationModel not = ((NotificationModel)o);
            if (not.alert == null && alert != null
            || not.alert != null && alert == null) {
               return false;
            }
            if (not.alert != null && alert != null && !not.alert.equals(alert)) {
                return false;

            }
            if (not.event_id == null && event_id != null
               || not.event_id != null && event_id == null) {
               return false;
           }
            if (not.event_id != null && event_id != null && !not.event_id.equals(event_id) ) {
                return false;

           }
            if (not.program_id == null && program_id != null
               || not.program_id != null && program_id == null) {
               return false;
           }
            if (not.program_id != null && program_id != null && !not.program_id.equals(program_id)) {
                return false;
            }
            if (not.program_type == null && program_type != null
               || not.program_type != null && program_type == null){
                return false;
            }
            if (not.program_type != null && program_type != null && !not.program_type.equals(program_type)) {
                return false;
            }
            if (not.sound == null && sound != null
                || not.sound != null && sound == null){
                return false;
            }
            if ( not.sound != null && sound != null && !not.sound.equals(sound)) {
                return false;
            }
            if (not.type == null && type != null
                || not.type != null && type == null){
                return false;
            }
            if (not.type != null && type != null && !not.type.equals(type)) {
                return false;
            }
            if (not.mode == null && mode != null
                || not.mode != null && mode == null){
                return false;
            }
            if (not.mode != null && mode != null && !not.mode.equals(mode))
            {
                return false;
            }
            if (not.body == null && body != null
                || not.body != null && body == null){
                return false;
            }
            if (not.body != null && body != null && !not.body.equals(body)) {
                return false;
            }
            if (not.badge != badge) {
                return false;
            }

            return true;
        }
        return false;

    }

    public NotificationModel()
    {
    }

    /**
     * Each key is copied only when present. Any exception stops parsing silently, so the fields
     * after the failing key keep their defaults (null or 0).
     */
    public NotificationModel(JSONObject object)
    {
        try
        {
            if (object.has("alert"))
                this.alert = object.getString("alert");
            if (object.has("event_id"))
                this.event_id = object.getString("event_id");
            if (object.has("program_id"))
                this.program_id = object.getString("program_id");
            if (object.has("program_type"))
                this.program_type = object.getString("program_type");
            if (object.has("badge"))
                this.badge = object.getInt("badge");
            if (object.has("sound"))
                this.sound = object.getString("sound");
            if (object.has("type"))
                this.type = object.getString("type");
            if (object.has("mode"))
                this.mode = object.getString("mode");
            if (object.has("body"))
                this.body = object.getString("body");
            if (object.has("start_date"))
                this.start_date = object.getString("start_date");
            if (object.has("send_date"))
                this.send_date = object.getString("send_date");

        }
        catch (Exception e){}
    }

    /**
     * A mode other than "a" shows the body as the headline, or "" without one. Otherwise the type
     * picks the string: "upcoming", "reminder" or "rating" use the program-specific variant when
     * both program_type and program_id are set. A null or unknown type gives "".
     */
    public String getTitle(Context context)
    {
        if (mode != null && !mode.equals("a"))
        {
            if (body != null) return body;
            return "";
        }
        if (type != null)
        {
            if (type.equals("upcoming"))
            {
                if (program_type != null && program_id != null)
                    return context.getString(R.string.push_upcoming_program);
                return context.getString(R.string.push_upcoming);
            }
            else if (type.equals("reminder"))
            {
                if (program_type != null && program_id != null)
                    return context.getString(R.string.push_reminder_program);
                return context.getString(R.string.push_reminder);
            }
            else if (type.equals("rating"))
            {
                if (program_type != null && program_id != null)
                    return context.getString(R.string.push_rate_program);
                return context.getString(R.string.push_rate_event);
            }
        }
        return "";
    }

    /**
     * Returns null when start_date is null, empty, or does not parse as dd.MM.yyyy. Otherwise it
     * returns the localized "today" or "yesterday" string, or a weekday name plus the date.
     */
    public String getFormattedStartDate(Context context)
    {
        String res = null;

        if (start_date != null && !start_date.isEmpty())
        {
            try
            {
                SimpleDateFormat dt = new SimpleDateFormat("dd.MM.yyyy");

                Calendar cal = GregorianCalendar.getInstance();

                Calendar calV = GregorianCalendar.getInstance();

                calV.setTime(dt.parse(start_date));

                // Compares year, month and day against the current time, so the time of day plays
                // no part.
                if (  calV.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                   && calV.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                   && calV.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH))
                {
                    res = context.getString(R.string.today);
                }
                else
                {
                    // Moves the reference calendar back one day; the month and year roll over as
                    // needed, so the first of a month is checked against the last day of the month
                    // before.
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    if (  calV.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                       && calV.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                       && calV.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH))
                    {
                        res = context.getString(R.string.yesterday);

                    }
                    else
                    {
                        // In the pattern, '%' and '@' are not pattern letters, so they pass
                        // through unchanged. The result "%@, dd.MM.yyyy" then has "%@" replaced by
                        // the string resource named weekday_N, where N is Date.getDay(): 0 for
                        // Sunday up to 6 for Saturday.
                        res = new SimpleDateFormat("%@, dd.MM.yyyy").format(calV.getTime()).replace(
                            "%@",
                            AppApplication.app.getString(
                                ResourceUtils.getStringId("weekday_" + calV.getTime().getDay(),
                                    AppApplication.app)));

                    }
                }
            }
            catch (Exception e)
            {
                //Unable to format date
            }

        }

        return res;
    }

    /**
     * Returns the alert text, or "" when there is none.
     */
    public String getDescription(Context context)
    {
        if (alert != null) return alert;
        return "";
    }

}
