/*
 * Binds one BaseItem to an event list row and wires the row's ticket, favorite and item clicks.
 * fill sets colors, texts and visibility. Lectures and items without images show the title as a
 * description line and hide the image; other items show the first image. The favorite button
 * toggles the local favorites database, swaps its icon, calls subscribeEventForNotification to
 * subscribe or unsubscribe the device on the server, and publishes an RxBus event. Adding a
 * favorite also posts a "favourite" log request. Item clicks go to EventsItemCallbacks after a 300
 * ms debounce whose timestamp is static and so shared by every holder.
 */
package com.synelin.proximity.events.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.Request;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.GeneralUtils;
import com.synelin.proximity.R;
import com.synelin.proximity.db.EventFavoritesDbHandler;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.notification.MessagingService;
import com.synelin.proximity.rx.AddedToFavoritesEvent;
import com.synelin.proximity.rx.RemovedFromFavoritesEvent;
import com.synelin.proximity.rx.RxBus;
import com.synelin.proximity.utils.NoInternetAlert;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventsItemViewHolder extends BaseRecyclerViewHolder {

    private BaseImageView image;
    private View line;
    private ImageView favorite;
    private ImageView ticket;
    private BaseTextView tvEventType;
    private BaseTextView tvDate;
    private BaseTextView tvTitle;
    private BaseTextView tvDesc1;
    private BaseTextView tvDesc2;
    private BaseTextView tvLoc;
    private Group arrowGroup;
    private Group locGroup;
    private BaseTextView tvSpeakers;
    private ConstraintLayout clTop;

    private BaseItem event;

    private EventsItemCallbacks eventsItemCallbacks;

    /**
     * Minimum gap in milliseconds between two accepted item clicks.
     */
    private static final long CLICK_TIME_INTERVAL = 300;
    /**
     * Static, so a click accepted in one row also blocks clicks in every other row for the
     * interval. It starts at class-load time, so clicks in the first 300 ms after loading are
     * ignored.
     */
    private static long lastClickTime = System.currentTimeMillis();;

    public EventsItemViewHolder(View view) {
        super(view);
        image = ButterKnife.findById(view, R.id.image);
        line = ButterKnife.findById(view, R.id.line);
        favorite = ButterKnife.findById(view, R.id.favorite);
        ticket = ButterKnife.findById(view, R.id.ticket);
        tvEventType = ButterKnife.findById(view, R.id.tvEventType);
        tvDate = ButterKnife.findById(view, R.id.tvDate);
        tvTitle = ButterKnife.findById(view, R.id.tvTitle);
        tvDesc1 = ButterKnife.findById(view, R.id.tvDesc1);
        tvDesc2 = ButterKnife.findById(view, R.id.tvDesc2);
        tvLoc = ButterKnife.findById(view, R.id.tvLoc);
        arrowGroup = ButterKnife.findById(view, R.id.arrowGroup);
        locGroup = ButterKnife.findById(view, R.id.locGroup);
        tvSpeakers = ButterKnife.findById(view, R.id.tvSpeakers);
        clTop = ButterKnife.findById(view, R.id.clTop);
    }

    public void setEventsItemCallbacks(EventsItemCallbacks eventsItemCallbacks) {
        this.eventsItemCallbacks = eventsItemCallbacks;
    }

    @Override
    public void fill(int poistion, Object item) {
        // The listeners set below read this field when they fire, so a recycled holder acts on the
        // item from its latest fill. A non-BaseItem item throws ClassCastException. A null item
        // leaves every view as the previous binding left it.
        event = (BaseItem) item;

        if (event != null) {

            tvDate.setText(event.getEventDateForNavigationDrawer());

            // Colors are stored without the leading '#'. For example, "1A2B3C" becomes "#1A2B3C".
            // If parseColor throws on a malformed value, the default header color from resources
            // is used.
            if (event.horizontal_color != null && !event.horizontal_color.isEmpty()) {
                try {
                    int color = Color.parseColor("#" + event.horizontal_color);
                    clTop.setBackgroundColor(color);
                } catch (Exception e) {
                    clTop.setBackgroundColor(ContextCompat.getColor(clTop.getContext(), R.color.event_item_header));
                }
            } else {
                clTop.setBackgroundColor(ContextCompat.getColor(clTop.getContext(), R.color.event_item_header));
            }

            // The speakers line appears only for lectures that have non-empty speaker text.
            if (BaseItem.EventType.isLecture(event)) {
                String speakers = event.getSpeakers();
                if (speakers != null && speakers.length() > 0) {
                    tvSpeakers.setVisibility(View.VISIBLE);
                    tvSpeakers.setText(speakers);
                } else {
                    tvSpeakers.setVisibility(View.GONE);
                }
            } else {
                tvSpeakers.setVisibility(View.GONE);
            }

            // A non-empty event_type_title wins over the resource-based type name. A resource id
            // of 0 means there is no name, so the text stays empty.
            String eventTypeText = "";
            if (event.event_type_title != null && event.event_type_title.length() > 0) {
                eventTypeText = event.event_type_title;
            } else {
                int resId = event.getEventTypeResId();
                if (resId != 0) {
                    eventTypeText = tvEventType.getContext().getString(resId);
                }
            }

            // The announcement suffix is appended even when the type text is empty, so the text
            // then starts with the separator.
            if (event.announcement) {
                eventTypeText += " - " + tvEventType.getContext().getString(R.string.announcement);
            }

            if (event.password != null) {
                event.password.isEmpty();
            }

            tvEventType.setText(eventTypeText);

            // This visibility may be overridden below: tvTitle is hidden again whenever the image
            // is hidden.
            if (event.title != null && !event.title.isEmpty()) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(event.title);
            } else {
                tvTitle.setVisibility(View.GONE);
                tvTitle.setText("");
            }

            // When there is no image area (a lecture, or an empty or null image list), the title
            // moves into tvDesc1. The block at the image step hides tvTitle under the same
            // condition, so the title shows in only one of the two views.
            if (BaseItem.EventType.isLecture(event) || event.images == null || event.images.size() <= 0) {
                tvDesc1.setVisibility(View.VISIBLE);
                tvDesc1.setText(event.title);
            } else {
                tvDesc1.setVisibility(View.GONE);
            }

            if (event.subtitle != null && !event.subtitle.isEmpty()) {
                tvDesc2.setVisibility(View.VISIBLE);
                tvDesc2.setText(event.subtitle);
            } else {
                tvDesc2.setVisibility(View.GONE);
                tvDesc2.setText("");
            }

            // The accent line defaults to white. A null color, or a string that parseColor rejects
            // (including an empty one, which yields just "#"), keeps white.
            int color = Color.WHITE;
            if (event.color != null) {
                try {
                    color = Color.parseColor("#" + event.color);
                } catch (Exception e) { }
            }
            line.setBackgroundColor(color);

            if (BaseItem.EventType.isLecture(event) || event.images == null || event.images.size() <= 0) {
                image.setVisibility(View.GONE);
                tvTitle.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                // Only the first image is loaded, with the placeholder drawable shown until it
                // arrives.
                image.downloadImage(event.images.get(0).getImage(), R.drawable.placeholder);
            }

            // Tapping the ticket opens the URL with ACTION_VIEW. Any exception, such as no
            // installed app able to handle the link, is swallowed silently.
            if (event.ticket_url != null && !event.ticket_url.isEmpty()) {
                ticket.setVisibility(View.VISIBLE);
                ticket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(event.ticket_url));
                            getContext().startActivity(intent);
                        } catch (Exception e) { }
                    }
                });
            } else {
                ticket.setVisibility(View.GONE);
            }

            // Favorite state is keyed by the event id as a string, which is the same key the click
            // handler uses for lookup and delete.
            if (EventFavoritesDbHandler.isFavorite(favorite.getContext(), String.valueOf(event.id))) {
                favorite.setImageResource(R.drawable.ic_saved_green);
            } else {
                favorite.setImageResource(R.drawable.ic_unsaved_green);
            }
            favorite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Offline taps only show an alert and change nothing. Online taps re-read the
                    // database instead of trusting the icon, because the favorite may have changed
                    // elsewhere since fill.
                    if (GeneralUtils.isOnline(favorite.getContext())) {
                        if (EventFavoritesDbHandler.isFavorite(favorite.getContext(), String.valueOf(event.id))) {
                            // Order: local database first, then icon, then server subscription,
                            // then the bus event, so subscribers see the database already updated.
                            EventFavoritesDbHandler.deleteFavorite(favorite.getContext(), String.valueOf(event.id));
                            favorite.setImageResource(R.drawable.ic_unsaved_green);
                            subscribeEventForNotification(false, event.id, view.getContext());
                            RxBus.publish(new RemovedFromFavoritesEvent(event));
                        } else {
                            EventFavoritesDbHandler.addFavorite(favorite.getContext(), event);
                            favorite.setImageResource(R.drawable.ic_saved_green);
                            subscribeEventForNotification(true, event.id, view.getContext());
                            RxBus.publish(new AddedToFavoritesEvent(event));

                            // Send Event log
                            try {
                                // The event id is sent under both "id" and "event_id".
                                Map<String, String> data = new HashMap<>();
                                data.put("type", "events");
                                data.put("id", String.valueOf(event.id));
                                data.put("event_id", String.valueOf(event.id));

                                // PostEvent may return null, in which case nothing is sent. The
                                // request runs with no callback, so its result is not observed.
                                Request request = RequestManager.PostEvent("favourite", getContext(), data);
                                if (request != null) {
                                    request.run(getContext(), null);
                                }
                            } catch (Exception e) {
                                Log.d("IZEEE", "Event log exception", e);
                            }
                        }
                    } else {
                        NoInternetAlert.noInternetConnectionAlert(favorite.getContext());
                    }
                }
            });

            // A click is ignored unless at least 300 ms have passed since the last accepted one.
            // For example, with the last click at 1000, a click at 1250 is ignored (1300 > 1250),
            // while a click at 1300 is accepted and becomes the new mark.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    long te = System.currentTimeMillis();
                    if(lastClickTime  + CLICK_TIME_INTERVAL>te ){
                        return;
                    }
                    lastClickTime = te;

                    // Lecture rows never notify the callback, even though the click still updates
                    // the debounce timestamp.
                    if (!BaseItem.EventType.isLecture(event) && eventsItemCallbacks != null) {
                        eventsItemCallbacks.onItemClick(event);
                    }
                }
            });

            // Lectures trade the navigation arrow for a location line, which shows only when an
            // address exists. Other items show the arrow and never the location.
            if (BaseItem.EventType.isLecture(event)) {
                arrowGroup.setVisibility(View.GONE);
                String loc = event.getAddressForInfo();
                if (loc != null && !loc.isEmpty()) {
                    tvLoc.setText(loc);
                    locGroup.setVisibility(View.VISIBLE);
                } else {
                    locGroup.setVisibility(View.GONE);
                }
            } else {
                arrowGroup.setVisibility(View.VISIBLE);
                locGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks either the subscribe or the unsubscribe request for the event. Both are built from the
     * language string read through the passed context and the messaging token. The network request
     * is created and run on every favorite toggle.
     */
    private void subscribeEventForNotification(boolean subscribe, int eventId, Context activity) {
        Request req = null;
        if (subscribe) {
            req = RequestManager.subscribeEventForNotification(eventId, activity.getString(R.string.lang), MessagingService.getToken_2(getContext()), getContext());
        } else {
            req = RequestManager.unsubscribeEventForNotification(eventId, activity.getString(R.string.lang), MessagingService.getToken_2(getContext()), getContext());
        }

        req.run(this.getContext(), new RequestCallback() {
            @Override
            public void onSuccess(RequestSuccessResult result) {
                JSONObject data = result.getJsonObjectData();
                if (data.has("status")) {
                    data.optBoolean("status", false);
                }
            }

            @Override
            public void onFail(RequestFailResult result) {

            }
        });
    }

    /**
     * Implemented by the list's host and set through EventsAdapter. It receives only debounced
     * clicks on non-lecture rows.
     */
    public interface EventsItemCallbacks {
        void onItemClick(BaseItem item);
    }
}
