/*
 * Shows the detail screen for one event inside EventsActivity. On creation it either takes the
 * event saved on the application object across a state save or fetches it by eventId. fill() then
 * binds every section: header, description, favorites, ticket, notifications, slideshow, tags,
 * contact, booking, related events, speakers, program days, topics, exhibitors and documents. The
 * loaded event sits in the event field and is mirrored into AppApplication.app.selectedEvent, and
 * every set... helper reads it, so fill() must only run once event is non-null. Tag subscription
 * requests update the event's tag flags on success, then redraw the notification button and the
 * tag chips.
 */
package com.synelin.proximity.info;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.Request;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.Prefs;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.adapter.AutoPagerAdapter;
import com.synelin.proximity.base.decoration.HorizontalSpaceItemDecoration;
import com.synelin.proximity.base.holder.AppItemHorizontalHolder;
import com.synelin.proximity.common.components.FlowLayout;
import com.synelin.proximity.db.EventFavoritesDbHandler;
import com.synelin.proximity.downloader.DownloadTask;
import com.synelin.proximity.events.EventsActivity;
import com.synelin.proximity.events.PasswordDialog;
import com.synelin.proximity.home.data.FurtherSeminarAdapter;
import com.synelin.proximity.info.data.FurtherSeminarItemViewHolder;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.MenuItem;
import com.synelin.proximity.models.PropertyModel;
import com.synelin.proximity.models.object.ObjectEventDay;
import com.synelin.proximity.models.object.ObjectImageItem;
import com.synelin.proximity.modules.autoscrollviewpager.AutoScrollViewPager;
import com.synelin.proximity.modules.pageindicator.CirclePageIndicator;
import com.synelin.proximity.notification.MessagingService;
import com.synelin.proximity.share.Share;
import com.synelin.proximity.utils.DateUtils;
import com.synelin.proximity.utils.NoInternetAlert;
import com.synelin.proximity.widget.PropertiesView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.parser.Parser;

/**
 * The layout is chosen in the constructor through layoutId. All section binding happens in fill()
 * after the event is available.
 */
public class InfoFragment extends AppFragment {

    /**
     * Server id of the event to load. It is also the key, as a string, for the favorites database
     * checks.
     */
    private int eventId = 0;
    /**
     * Null until loadData succeeds or a saved instance restores it. fill() and every set... helper
     * dereference it without a null check.
     */
    private BaseItem event = null;

    private BaseTextView tvTitle, tvPlace, tvDate, tvDesc, tvEventType, tvKeyTopicsAll, tvExhibitionsAll, tvSpeakersAll;
    private ImageView ivNotification, ivDownload;
    private BaseTextView tvNotification, tvDownload;
    private View line;
    private BaseTextView ticket;
    private BaseTextView tvKeyTopics;
    private BaseTextView tvExhibitions;
    private FlowLayout flowLayout;
    private BaseTextView tvReadMore;
    /**
     * False while the description is clamped to 8 lines; flipped by each tap on the read-more
     * label.
     */
    private boolean descriptionExtended = false;
    private RecyclerView listFurtherSeminar, listSpeakers, listKeyTopics, listExhibitions;
    private AutoScrollViewPager autoScrollViewPager;
    private CirclePageIndicator circlePageIndicator;
    private BaseTextView save;
    private BaseTextView share;
    private LinearLayout programScrollContent;
    /**
     * Two PropertiesView widgets, one for the contact person's rows and one for the booking rows.
     */
    private PropertiesView contactProperties, bookingProperties;
    private ConstraintLayout clTags, clNotification, clDownload;
    /**
     * ConstraintLayout groups that show or hide a section's heading and its list together, so
     * hiding a section takes one visibility call.
     */
    private Group keyTopicsGroup, exhibitionsGroup, speakersGroup, programsGroup, bookingGroup, contactGroup, furtherSeminarGroup;
    private ScrollView scrollView;

    /**
     * Sets eventId on a fresh instance so that loadData knows which event to request.
     */
    public static InfoFragment newInstance(int event_id) {
        InfoFragment fragment = new InfoFragment();
        fragment.eventId = event_id;
        return fragment;
    }

    /**
     * The layout resource is set here, before any lifecycle callback, so it is in place when the
     * view is created.
     */
    public InfoFragment() {
        layoutId = R.layout.fragment_info;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The slideshow interval comes from the app config and is applied before any adapter is
        // set.
        autoScrollViewPager.setInterval(ConfigManager.getInstance().getConfig(AppApplication.app).slideShowDelay);

        // The bundle carries only a flag. The event object itself is parked on
        // AppApplication.app.infoEventItem by onSaveInstanceState, so both must be present for a
        // restore.
        if (savedInstanceState != null && savedInstanceState.containsKey("saved") && savedInstanceState.getBoolean("saved", false)) {
            event = AppApplication.app.infoEventItem;
        }
        // With no event, fetch it; the request's success path publishes it and calls fill(). With
        // a restored event, publish and bind at once without a network call.
        if (event == null) {
            loadData();
        } else {
            AppApplication.app.selectedEvent = event;
            fill();
        }

        save.setVisibility(View.VISIBLE);
        share.setVisibility(View.VISIBLE);

        // The shared id comes from the application's selectedEventId, not from this fragment's
        // eventId field.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Share.Builder()
                        .eventId((long) AppApplication.app.selectedEventId)
                        .build()
                        .share(getContext());
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is written only once an event has loaded. A state save during loading therefore
        // leads to a fresh request on restore.
        if (event != null) {
            AppApplication.app.infoEventItem = event;
            outState.putBoolean("saved", true);
        }
    }

    /**
     * Fetches the event in the app's language, passing the messaging token. On success it builds a
     * BaseItem, publishes it as the selected event, rebuilds the host activity's menu from it with
     * "info" selected, and titles the toolbar after that menu item. It then calls fill().
     */
    public void loadData() {
        showLoading();

        RequestManager.getEvent(getString(R.string.lang), eventId, MessagingService.getToken_2(getContext()), getContext()).run(AppApplication.app, new RequestCallback() {
            @Override
            public void onSuccess(RequestSuccessResult result) {
                hideLoading();
                event = new BaseItem("event", result.getJsonObjectData(), true);
                AppApplication.app.selectedEvent = event;
                // The response can arrive after the fragment has left its activity. The menu and
                // toolbar updates are skipped then, but fill() still runs.
                if (getActivity() != null) {
                    ((EventsActivity) getActivity()).menuView.createMenu(event);
                    ((EventsActivity) getActivity()).menuView.setItemSelectedByType("info", false);
                    // The toolbar title is changed only when the rebuilt menu actually contains an
                    // "info" item.
                    MenuItem item = ((EventsActivity) getActivity()).menuView.findItemById("info");
                    if (item != null) {
                        ((EventsActivity) getActivity()).setToolBarTitle(item.getTitle(getContext()), true);
                    }
                }
                fill();
            }

            @Override
            public void onFail(RequestFailResult result) {
                // The error view's retry button hides the error and calls loadData again, so every
                // retry shows the loading state anew.
                AppApplication.app.handleError(InfoFragment.this, null, result.toString(), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideError();
                        loadData();
                    }
                });
            }
        });
    }

    /**
     * Binds all sections from event. Everything runs inside one try, so an exception in any step
     * is logged and every later step in this method is skipped. For example, a failure in the
     * description means the slideshow, lists and download button are never set up.
     */
    public void fill() {
        try {
            // Section headings default to string resources and are replaced by the title of a
            // matching submenu item. If several items share a type, the last one wins.
            if (event.submenu != null) {
                String keyTopicsTitle = getString(R.string.key_topics);
                for (MenuItem item : event.submenu) {
                    if (item.type.equals("topics")) {
                        keyTopicsTitle = item.getTitle(getContext());
                    }
                }
                tvKeyTopics.setText(keyTopicsTitle);

                String exibitorsTitle = getString(R.string.exhibitors);
                for (MenuItem item : event.submenu) {
                    if (item.type.equals("exhibitors")) {
                        exibitorsTitle = item.getTitle(getContext());
                    }
                }
                tvExhibitions.setText(exibitorsTitle);
            }

            setNotificationBtn();
            // For auto-subscribe events, tags not yet subscribed are subscribed automatically.
            // This happens only until the user taps the notification button, which records a
            // change in Prefs, and only when some tags still lack a subscription.
            if (event.isAutoSubscribe() && !Prefs.getInstance(getContext()).eventNotificationSubscriptionChanged(event.id)) {
                ArrayList<String> tagsWithoutSubscription = event.getEventTagsWithoutNotificationSubscription();
                if (tagsWithoutSubscription != null && !tagsWithoutSubscription.isEmpty())
                    subscribeTags(false);
            }

            // Without a ticket URL the ticket view keeps its layout default visibility and gets no
            // click handler.
            if (event.ticket_url != null && !event.ticket_url.isEmpty()) {
                ticket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Starting the view intent can fail, for example when no app handles the
                        // URL. Such failures are swallowed, so the tap then does nothing.
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(event.ticket_url));
                            getContext().startActivity(i);
                        } catch (Exception ignore) {
                        }
                    }
                });
                ticket.setVisibility(View.VISIBLE);
            }

            // Turns on loading vector drawables from resources, which the
            // AppCompatResources.getDrawable calls below use for the save icons.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            if (getContext() != null) {
                // The save button's initial icon and label reflect whether eventId is stored in
                // the favorites database.
                if (EventFavoritesDbHandler.isFavorite(getContext(), String.valueOf(eventId))) {
                    save.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_saved_bottom), null, null);
                    save.setText(R.string.Remove);
                } else {
                    save.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_unsaved_bottom), null, null);
                    save.setText(R.string.Save);
                }
            }

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline, only the no-internet alert is shown and nothing changes.
                    // Removing a favorite also unsubscribes the event from notifications. Adding
                    // one stores the whole event, subscribes it and posts a "favourite" record to
                    // the server.
                    if (GeneralUtils.isOnline(getContext())) {
                        if (EventFavoritesDbHandler.isFavorite(getContext(), String.valueOf(eventId))) {
                            EventFavoritesDbHandler.deleteFavorite(getContext(), String.valueOf(eventId));
                            save.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_unsaved_bottom), null, null);
                            save.setText(R.string.Save);
                            subscribeEventForNotification(false);
                        } else {
                            EventFavoritesDbHandler.addFavorite(getContext(), event);
                            save.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_saved_bottom), null, null);
                            save.setText(R.string.Remove);
                            subscribeEventForNotification(true);
                            try {
                                Map<String, String> body = new HashMap<String, String>();
                                body.put("type", "events");
                                body.put("id", String.valueOf(event.id));
                                body.put("event_id", String.valueOf(event.id));
                                Request request = RequestManager.PostEvent("favourite", getContext(), body);
                                // PostEvent may return null, in which case nothing is sent. The
                                // request runs with no callback, so its result is not observed.
                                if (request != null) {
                                    request.run(getContext(), null);
                                }
                            } catch (Exception e) {
                                Log.d("IZEEE", "Event log exception", e);
                            }

                        }
                    } else {
                        NoInternetAlert.noInternetConnectionAlert(getContext());
                    }
                }
            });

            tvDate.setText(event.getEventDateForEventInfoAndRelatedEvents());
            String addressForInfo = event.getAddressForInfo();
            // Only a null address hides the place line; an empty string would still show it.
            if (addressForInfo != null) {
                tvPlace.setText(addressForInfo);
                tvPlace.setVisibility(View.VISIBLE);
            } else {
                tvPlace.setVisibility(View.GONE);
            }

            // The description may arrive entity-escaped. jsoup unescapes it, formatHtml turns list
            // items into green bullets, and the result is wrapped in a styled span before being
            // parsed into a Spanned. Trailing whitespace, such as from final line breaks, is cut
            // off the parsed text.
            if (event.description != null && !event.description.isEmpty()) {
                String desc = "<html><span style=\"display: inline-block; margin-left: 40px; margin-right: 40px; font-family: Poppins-Regular; font-size: 32; color: #585858;\">"
                        + formatHtml(Parser.unescapeEntities(event.description, false)) + "</span></html>";
                // From API 24 (N) Html.fromHtml takes a mode flag; older releases only have the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvDesc.setText(trimTrailingWhitespace(Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY)));
                } else {
                    tvDesc.setText(trimTrailingWhitespace(Html.fromHtml(desc)));
                }
                tvDesc.setVisibility(View.VISIBLE);
            } else {
                tvDesc.setVisibility(View.GONE);
            }

            // The event-type line prefers the server's type title, then a string resource for the
            // type, then empty text. Suffixes follow for announcements and for password-protected
            // events. With type "Seminar", announcement true and a non-empty password it reads
            // "Seminar - <announcement> - <for members>". With no type it starts with " - ".
            String desc = (event.event_type_title != null && event.event_type_title.length() > 0) ? event.event_type_title : (event.getEventTypeResId() != 0) ? getString(event.getEventTypeResId()) : "";
            if (event.announcement)
                desc += " - " + getString(R.string.announcement);
            if (event.password != null && !event.password.isEmpty())
                desc += " - " + tvEventType.getContext().getString(R.string.for_members);
            tvEventType.setText(desc);

            if (event.title != null) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(event.title);
            } else {
                tvTitle.setVisibility(View.GONE);
                tvTitle.setText("");
            }

            // The server sends the color without '#'. For example "00ab5b" parses as "#00ab5b". A
            // null or unparsable value leaves the accent line white.
            int color = Color.WHITE;
            if (event.color != null) {
                try {
                    color = Color.parseColor("#" + event.color);
                } catch (Exception ignore) {
                }
            }
            line.setBackgroundColor(color);

            // Posting defers the ellipsis check until the text view has been laid out with its
            // current text. The read-more label is shown only when the text is cut.
            tvDesc.post(new Runnable() {
                @Override
                public void run() {
                    if (tvDesc.isEllipsized()) {
                        tvReadMore.setVisibility(View.VISIBLE);
                    } else {
                        tvReadMore.setVisibility(View.GONE);
                    }
                }
            });

            tvReadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Expanding lifts the line limit. Collapsing restores 8 lines and scrolls to
                    // the top of the tags area, so the view does not stay scrolled past the now
                    // shorter text.
                    descriptionExtended = !descriptionExtended;
                    if (descriptionExtended) {
                        tvReadMore.setText(R.string.Less);
                        tvDesc.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        tvReadMore.setText(R.string.Read_more);
                        tvDesc.setMaxLines(8);
                        scrollView.scrollTo(0, (int) clTags.getY());
                    }
                }
            });

            // Each helper reads event and decides its own section's visibility. They run in this
            // order after the header is bound.
            setAutoScrollView();
            setTags();
            setContactProperties();
            setBookingProperties();
            setFurtherSeminarList();
            setSpeakersList();
            setProgramPlan();
            setKeyTopicsList();
            setExhibitionsList();
            setDownloadButton();
        } catch (Exception ex) {
            Log.d("IZEEE", "InfoFragment exception", ex);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attach and detach callbacks only log; they do not change any state.
        Log.d("IZEEE", "Attached");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("IZEEE", "Detach");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 101 matches the requestPermissions call in the download flow. Documents
            // download only when no entry in grantResults is a denial.
            case 101: {
                if (grantResults != null) {
                    boolean isGranted = true;
                    for (int g : grantResults) {
                        if (g != PackageManager.PERMISSION_GRANTED) {
                            isGranted = false;
                            break;
                        }
                    }
                    if (isGranted) {
                        downloadDocs();
                    }
                }
                return;
            }
        }
    }

    /**
     * Posts a "download" record with the event id, the type "events" and the document URL. It uses
     * the application context, so the request does not depend on this fragment still being
     * attached.
     */
    private void logDownload(String uri) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("id", String.valueOf(event.id));
        body.put("type", "events");
        body.put("url", uri);

        Request request = RequestManager.PostEvent("download", AppApplication.app, body);
        if (request != null)
            request.run(AppApplication.app, null);

    }

    /**
     * The document button is active only when the event lists documents. A tap opens a password
     * dialog for the event's document password. When the password is correct, the download goes
     * ahead, after the storage permission check on Android M and later.
     */
    private void setDownloadButton() {
        if (event.part_doc != null && !event.part_doc.isEmpty()) {
            clDownload.setBackgroundResource(R.drawable.info_notification_btn_bg);
            ivDownload.setVisibility(View.VISIBLE);
            clDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PasswordDialog.newInstance(true, true, event, event.document_password, getString(R.string.title_download_password), getString(R.string.download_password), new PasswordDialog.PasswordCallback() {
                        @Override
                        public void onPasswordCorrect(BaseItem event, boolean haveAccess) {
                            if (!haveAccess) {
                                // When the dialog reports no prior access, the entered document
                                // password is saved to Prefs under the event id with the
                                // "event_doc_pass" kind.
                                Prefs.getInstance(getContext()).saveEventPassword(new Prefs.EventPassword(String.valueOf(event.id), event.document_password, "event_doc_pass"));
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    // Once the user has already denied the permission, the
                                    // rationale case applies. The code then sends the user to the
                                    // app's system settings page instead of asking again;
                                    // otherwise it asks and continues in
                                    // onRequestPermissionsResult.
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                                .setTitle(R.string.grant_permission_to_download)
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent();
                                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                                        intent.setData(uri);
                                                        startActivity(intent);
                                                    }
                                                })
                                                .setNegativeButton(R.string.cancel, null)
                                                .create();
                                        alertDialog.show();
                                    } else {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                                    }
                                } else {
                                    downloadDocs();
                                }
                            } else {
                                downloadDocs();
                            }
                        }

                        @Override
                        public void onPasswordWrong(BaseItem event) {
                            // A wrong password only shows an alert; the dialog callback does not
                            // retry.
                            new AlertDialog.Builder(getContext())
                                    .setMessage(R.string.wrong_password)
                                    .setPositiveButton(R.string.ok, null)
                                    .create()
                                    .show();
                        }
                    }).show(getChildFragmentManager(), "PASSWORD");
                }
            });

            tvDownload.setText(R.string.conference_document);
        } else {
            // Without documents the button gets the inactive background, hides its icon, gets no
            // click handler and shows the not-available text.
            clDownload.setBackgroundResource(R.drawable.info_notification_btn_bg_inactive);
            ivDownload.setVisibility(View.GONE);
            tvDownload.setText(R.string.conference_document_not_avalable);
        }
    }

    /**
     * Each document URL is logged to the server and then given its own DownloadTask. A URL listed
     * twice is therefore logged and downloaded twice.
     */
    private void downloadDocs() {
        if (event.part_doc != null) {
            for (String i : event.part_doc) {
                logDownload(i);
                new DownloadTask(getContext(), i).execute(i);
            }
        }
    }

    /**
     * Only the first contact person is shown, as up to three rows: name, phone and email. The name
     * joins first and last names with a space only when both exist, so "Ada" with no last name
     * stays "Ada". The section is hidden when no row results.
     */
    private void setContactProperties() {
        if (event.contact_person != null && !event.contact_person.isEmpty()) {
            BaseItem person = event.contact_person.get(0);
            contactGroup.setVisibility(View.VISIBLE);
            ArrayList<BaseItem> items = new ArrayList<>();

            String name = "";
            if (person.first_name != null) {
                name += person.first_name;
            }
            if (person.last_name != null) {
                if (!name.isEmpty()) {
                    name += " ";
                }
                name += person.last_name;
            }

            if (!name.isEmpty()) {
                BaseItem nameIt = new BaseItem();
                nameIt.title = getString(R.string.contact_person_name);
                nameIt.description = name;
                items.add(nameIt);
            }
            if (person.phone != null && !person.phone.isEmpty()) {
                BaseItem phoneIt = new BaseItem();
                phoneIt.title = getString(R.string.contact_person_phone);
                phoneIt.description = person.phone;
                // Phone and email rows carry a PropertyModel type, which sets them apart from the
                // plain name row inside PropertiesView.
                phoneIt.type = PropertyModel.Type.PHONE.type;
                items.add(phoneIt);
            }
            if (person.email != null && !person.email.isEmpty()) {
                BaseItem emailIt = new BaseItem();
                emailIt.title = getString(R.string.contact_person_email);
                emailIt.description = person.email;
                emailIt.type = PropertyModel.Type.EMAIL.type;
                items.add(emailIt);
            }
            if (items.isEmpty()) {
                contactGroup.setVisibility(View.GONE);
            } else {
                contactProperties.setProperties(items, ContextCompat.getColor(getContext(), R.color.attributeset_green));
            }
        } else {
            contactGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Each booking PropertyModel becomes one row, with title and description resolved through the
     * model's getString. A non-null but empty booking list still ends with the section hidden.
     */
    private void setBookingProperties() {
        if (event.booking != null) {
            bookingGroup.setVisibility(View.VISIBLE);
            ArrayList<BaseItem> properties = new ArrayList<>();
            for (PropertyModel model : event.booking) {
                BaseItem property = new BaseItem();
                property.title = model.getString(model.title);
                property.description = model.getString(model.description);
                property.type = model.type;
                properties.add(property);
            }
            if (properties.isEmpty()) {
                bookingGroup.setVisibility(View.GONE);
            } else {
                bookingProperties.setProperties(properties, ContextCompat.getColor(getContext(), R.color.attributeset_green));
            }
        } else {
            bookingGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The slideshow adapter gets a copy of event.images and starts at index 1, which pagerListener
     * treats as the first real page. The indicator is hidden when the adapter has fewer than two
     * pages.
     */
    private void setAutoScrollView() {
        autoScrollViewPager.setActivity((EventsActivity) getActivity());
        autoScrollViewPager.addOnPageChangeListener(pagerListener);
        // Only create the adapter while the fragment is attached
        if (isAdded()) {
            Log.d("IZEEE", "Set autoscroll");
            // Copying the list means later changes to event.images do not reach the adapter.
            ArrayList<ObjectImageItem> objectImageItems = new ArrayList<>(event.images);
            AutoPagerAdapter adapter = new AutoPagerAdapter((EventsActivity) getActivity(), getChildFragmentManager(), objectImageItems);
            autoScrollViewPager.setAdapter(adapter);
            autoScrollViewPager.setCurrentItem(1);  // Used the 1st as the main page
            autoScrollViewPager.startAutoScroll();
            autoScrollViewPager.setAutoScrollViewPagerListener(new AutoScrollViewPager.AutoScrollViewPagerListener() {
                @Override
                public void onClicked() {
                }
            });
            circlePageIndicator.setViewPager(autoScrollViewPager);
            if (adapter.getCount() < 2) {
                circlePageIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the slideshow loop. Selecting the last index jumps without animation to index 1, and
     * selecting index 0 jumps to index count-2. With an adapter count of 5, position 4 becomes 1
     * and position 0 becomes 3.
     */
    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            try {
                if (position == autoScrollViewPager.getAdapter().getCount() - 1) {
                    autoScrollViewPager.setCurrentItem(1, false);
                } else if (position == 0) {
                    autoScrollViewPager.setCurrentItem(autoScrollViewPager.getAdapter().getCount() - 2, false);
                }
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Related events are shown as a horizontal list with fixed pixel spacing, except for
     * announcements. Tapping one asks the host EventsActivity to switch to that event, so the
     * context must be an EventsActivity.
     */
    private void setFurtherSeminarList() {
        if (!event.announcement && event.event_related != null && !event.event_related.isEmpty()) {
            furtherSeminarGroup.setVisibility(View.VISIBLE);

            listFurtherSeminar.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            final int spacing = getContext().getResources().getDimensionPixelSize(R.dimen.further_seminar_list_divider);
            listFurtherSeminar.addItemDecoration(new HorizontalSpaceItemDecoration(spacing));
            ArrayList<BaseItem> itemArrayList = new ArrayList<>();
            itemArrayList.addAll(event.event_related);
            FurtherSeminarAdapter furtherSeminarAdapter = new FurtherSeminarAdapter(itemArrayList, new FurtherSeminarItemViewHolder.EventsItemCallbacks() {
                @Override
                public void onItemClick(BaseItem event) {
                    ((EventsActivity) getContext()).selectEvent(event);
                }
            });
            listFurtherSeminar.setAdapter(furtherSeminarAdapter);
        } else {
            furtherSeminarGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The speakers strip is hidden for announcements and when there are no speakers. "All"
     * switches the activity to its speakers menu entry. Tapping a speaker with a non-zero id opens
     * the speaker screen via an intent action, passing contentType and contentId as strings.
     */
    private void setSpeakersList() {
        if (!event.announcement && event.speakers != null && !event.speakers.isEmpty()) {
            tvSpeakersAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EventsActivity) getContext()).selectMenuItem("speakers");
                }
            });
            speakersGroup.setVisibility(View.VISIBLE);
            BaseRecyclerViewHolderAdapter speakersListAdapter = new BaseRecyclerViewHolderAdapter(getContext(), R.layout.view_base_image_item_layout, AppItemHorizontalHolder.class);
            speakersListAdapter.setRecyclerView(listSpeakers);
            // A one-row horizontal GridLayoutManager lays the items out as a single scrolling
            // strip.
            GridLayoutManager spk = new GridLayoutManager(getContext(), 1, LinearLayoutManager.HORIZONTAL, false);
            listSpeakers.setLayoutManager(spk);
            listSpeakers.setAdapter(speakersListAdapter);
            speakersListAdapter.setItems(event.speakers);
            speakersListAdapter.setOnItemClickListener(new BaseRecyclerViewHolderAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(Object data) {
                    if (data instanceof BaseItem) {
                        BaseItem it = (BaseItem) data;
                        if (it.id != 0) {
                            NavigationUtils.create()
                                    .setActivity(getActivity())
                                    .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .setAction(AppGlobals.SPEAKER_ACTION)
                                    .addData("contentType", "speakers")
                                    .addData("contentId", it.id + "")
                                    .navigate();
                        }
                    }
                }
            });
        } else {
            speakersGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Works like the speakers strip, but for topics. "All" selects the "topics" menu entry, and
     * items open the category action.
     */
    private void setKeyTopicsList() {
        if (!event.announcement && event.topics != null && !event.topics.isEmpty()) {
            tvKeyTopicsAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EventsActivity) getContext()).selectMenuItem("topics");
                }
            });
            keyTopicsGroup.setVisibility(View.VISIBLE);
            BaseRecyclerViewHolderAdapter speakersListAdapter = new BaseRecyclerViewHolderAdapter(getContext(), R.layout.view_base_image_item_layout, AppItemHorizontalHolder.class);
            speakersListAdapter.setRecyclerView(listKeyTopics);
            GridLayoutManager spk = new GridLayoutManager(getContext(), 1, LinearLayoutManager.HORIZONTAL, false);
            listKeyTopics.setLayoutManager(spk);
            listKeyTopics.setAdapter(speakersListAdapter);
            speakersListAdapter.setItems(event.topics);
            speakersListAdapter.setOnItemClickListener(new BaseRecyclerViewHolderAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(Object data) {
                    if (data instanceof BaseItem) {
                        BaseItem it = (BaseItem) data;
                        if (it.id != 0) {
                            NavigationUtils.create()
                                    .setActivity(getActivity())
                                    .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .setAction(AppGlobals.CATEGORY_ACTION)
                                    .addData("contentType", "topics")
                                    .addData("contentId", it.id + "")
                                    .navigate();
                        }
                    }
                }
            });
        } else {
            keyTopicsGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Exhibitor items whose type is "exhibitors" open the exhibitor screen whatever their id. Any
     * other item opens the category action, and only when its id is non-zero.
     */
    private void setExhibitionsList() {
        if (!event.announcement && event.exhibitors != null && !event.exhibitors.isEmpty()) {
            tvExhibitionsAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EventsActivity) getContext()).selectMenuItem("exhibitors");
                }
            });
            exhibitionsGroup.setVisibility(View.VISIBLE);
            BaseRecyclerViewHolderAdapter speakersListAdapter = new BaseRecyclerViewHolderAdapter(getContext(), R.layout.view_base_image_item_layout, AppItemHorizontalHolder.class);
            speakersListAdapter.setRecyclerView(listExhibitions);
            GridLayoutManager spk = new GridLayoutManager(getContext(), 1, LinearLayoutManager.HORIZONTAL, false);
            listExhibitions.setLayoutManager(spk);
            listExhibitions.setAdapter(speakersListAdapter);
            speakersListAdapter.setItems(event.exhibitors);
            speakersListAdapter.setOnItemClickListener(new BaseRecyclerViewHolderAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(Object data) {
                    if (data instanceof BaseItem) {
                        BaseItem it = (BaseItem) data;
                        if (it.type.equals("exhibitors")) {
                            NavigationUtils.create()
                                    .setActivity(getActivity())
                                    .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .setAction(AppGlobals.EXHIBITOR_ACTION)
                                    .addData("contentType", "exhibitors")
                                    .addData("contentId", it.id + "")
                                    .navigate();
                        } else {
                            if (it.id != 0) {
                                NavigationUtils.create()
                                        .setActivity(getActivity())
                                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .setAction(AppGlobals.CATEGORY_ACTION)
                                        .addData("contentType", "exhibitors")
                                        .addData("contentId", it.id + "")
                                        .navigate();
                            }
                        }
                    }
                }
            });
        } else {
            exhibitionsGroup.setVisibility(View.GONE);
        }
    }

    /**
     * One card per distinct program date, in the sort order of ObjectEventDay. Tapping a card
     * stores its index as the selected program day and switches to the programs menu entry.
     */
    private void setProgramPlan() {
        if (!event.announcement && event.programs != null && !event.programs.isEmpty()) {
            programsGroup.setVisibility(View.VISIBLE);
            // Earlier cards are removed first, so binding again does not duplicate them.
            programScrollContent.removeAllViews();
            final ArrayList<ObjectEventDay> eventDays = event.getProgramsWithDifferentDates();
            Collections.sort(eventDays);
            final int size = eventDays.size();
            final int height = getResources().getDimensionPixelSize(R.dimen.info_program_plan_list_height);
            final int totalWidth = GeneralUtils.getScreenSize(getContext())[0];
            final int marginBetweenItems = getResources().getDimensionPixelSize(R.dimen.info_program_plan_margin_between_items);

            final int startMargin = getResources().getDimensionPixelSize(R.dimen.info_horizontal_list_padding_start);
            // The end margin uses the same dimension as the start margin, which keeps the cards
            // symmetric.
            final int endMargin = getResources().getDimensionPixelSize(R.dimen.info_horizontal_list_padding_start);

            for (int i = 0; i < size; i++) {
                View programView = LayoutInflater.from(getContext()).inflate(R.layout.view_program, programScrollContent, false);
                final BaseTextView day = programView.findViewById(R.id.tvDay);
                final BaseTextView date = programView.findViewById(R.id.tvDate);
                // A day without a start date falls back to its end date. Both are parsed as
                // "yyyy-MM-dd HH:mm:ss".
                String d = eventDays.get(i).date_from;
                if (d == null) {
                    d = eventDays.get(i).date_to;
                }
                day.setText(DateUtils.getDay(getContext(), d, "yyyy-MM-dd HH:mm:ss"));
                date.setText(DateUtils.getDayAndMonth(getContext(), d, "yyyy-MM-dd HH:mm:ss"));

                programView.setTag(i);
                programView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppApplication.app.programPlanSelectedDay = (Integer) v.getTag();
                        ((EventsActivity) InfoFragment.this.getContext()).selectMenuItem("programs");
                    }
                });

                // A single card spans the screen width minus both side margins. With several cards
                // each is half of (width - gap - side margins), so two fit on screen and the rest
                // scroll. With width 1080, side margins 48 and gap 24: one card is 984 px wide,
                // several are 480 px each.
                LinearLayout.LayoutParams layoutParams = null;
                if (size == 1) {
                    layoutParams = new LinearLayout.LayoutParams(totalWidth - (startMargin + endMargin), height);
                    layoutParams.setMargins(startMargin, 0, endMargin, 0);
                } else if (size > 1) {
                    layoutParams = new LinearLayout.LayoutParams(((totalWidth - marginBetweenItems) - (startMargin + endMargin)) / 2, height);
                    layoutParams.setMargins(startMargin, 0, endMargin, 0);
                    // The first card keeps the outer start margin, the last card the outer end
                    // margin, and each inner side gets half the gap, so neighbors end up one full
                    // gap apart.
                    if (i == 0) {
                        layoutParams.setMargins(layoutParams.leftMargin, 0, marginBetweenItems / 2, 0);
                    } else if (i == size - 1) {
                        layoutParams.setMargins(marginBetweenItems / 2, 0, layoutParams.rightMargin, 0);
                    } else {
                        layoutParams.setMargins(marginBetweenItems / 2, 0, marginBetweenItems / 2, 0);
                    }
                }
                programView.setLayoutParams(layoutParams);
                programScrollContent.addView(programView);
            }
        } else {
            programsGroup.setVisibility(View.GONE);
        }
    }

    private void setTags() {
        // Old chips are cleared before the detach check, so a re-render after a subscription
        // change does not duplicate them. The method returns early when the fragment is no longer
        // attached.
        flowLayout.removeAllViews();
        if (getContext() == null) {
            return;
        }
        if (event.tags != null && !event.tags.isEmpty()) {
            flowLayout.setVisibility(View.VISIBLE);
            for (String s : event.tags) {
                BaseTextView textView = (BaseTextView) LayoutInflater.from(getContext()).inflate(R.layout.notification_tag_view, flowLayout, false);
                textView.setText(s);
                // Tags the event marks as active get the green chip with white text; the rest get
                // the grey chip.
                if (event.isTagActive(s)) {
                    textView.setBackgroundResource(R.drawable.notification_tag_rounded_bg_green);
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else {
                    textView.setBackgroundResource(R.drawable.notification_tag_rounded_bg_grey);
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.notification_tag_text_color));
                }
                flowLayout.addView(textView);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a chip opens the search screen through the SEARCH intent action,
                        // with the chip's text as "data".
                        Intent search = new Intent(AppGlobals.SEARCH);
                        search.putExtra("data", ((BaseTextView) view).getText());
                        startActivity(search);
                    }
                });
            }
        } else {
            flowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The first item of a list gets a green bullet with no line break; every later item gets a
     * line break and then the bullet. "<ul><li>A</li><li>B</li></ul>" becomes bullet A, break,
     * bullet B. The closing tags are left for Html.fromHtml.
     */
    private String formatHtml(String desc) {
        return desc.replace("<ul><li>", "<font color=\"#00ab5b\">\u2022</font> ")
                .replace("<li>", "<br/><font color=\"#00ab5b\">\u2022</font> ");
    }

    /**
     * Walks back from the end past whitespace and returns the prefix up to the last other
     * character. "ab \n" (length 4) stops at 'b', index 1, and returns "ab". An all-whitespace
     * input returns an empty sequence, and null returns "".
     */
    public static CharSequence trimTrailingWhitespace(CharSequence source) {
        if (source == null)
            return "";
        int i = source.length();
        // loop back to the first non-whitespace character
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }
        return source.subSequence(0, i + 1);
    }

    /**
     * Subscribes the whole event (true) or unsubscribes it (false) for notifications under the app
     * language and messaging token. The save button calls it whenever a favorite is added or
     * removed.
     */
    private void subscribeEventForNotification(final boolean status) {
        Request request = status ? RequestManager.subscribeEventForNotification(eventId, getString(R.string.lang), MessagingService.getToken_2(getContext()), getContext()) :
                RequestManager.unsubscribeEventForNotification(eventId, getString(R.string.lang), MessagingService.getToken_2(getContext()), getContext());
        request.run(getContext(), new RequestCallback() {
            @Override
            public void onSuccess(RequestSuccessResult result) {
                JSONObject response = result.getJsonObjectData();
                if (response.has("status")) {
                    response.optBoolean("status", false);
                }
            }

            @Override
            public void onFail(RequestFailResult result) {

            }
        });
    }

    /**
     * The notification button is hidden entirely for events without tags. It shows "on" when at
     * least one of the event's tags is subscribed. The state is captured into the click listener
     * when it is bound, which is why subscribeTags rebinds it after each success.
     */
    private void setNotificationBtn() {
        if (event.tags != null && !event.tags.isEmpty()) {
            final ArrayList<String> eventTagsWithSubscription = event.getSubscribedTagsForEvent();
            final boolean notificationActive = eventTagsWithSubscription != null && !eventTagsWithSubscription.isEmpty();
            if (notificationActive) {
                tvNotification.setText(R.string.receive_notifications);
                ivNotification.setImageResource(R.drawable.ic_notification_on);
            } else {
                tvNotification.setText(R.string.not_receive_notifications);
                ivNotification.setImageResource(R.drawable.ic_notification_off);
            }

            clNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GeneralUtils.isOnline(getContext())) {
                        // Recording the manual change stops fill() from auto-subscribing this
                        // event's tags again later.
                        if (event.isAutoSubscribe()) {
                            Prefs.getInstance(getContext()).saveEventNotificationSubscribeChange(event.id);
                        }
                        subscribeTags(notificationActive);
                    } else {
                        NoInternetAlert.noInternetConnectionAlert(getContext());
                    }
                }
            });
        } else {
            clNotification.setVisibility(View.GONE);
        }
    }

    /**
     * With true, the tags that currently have a subscription are unsubscribed; with false, the
     * remaining ones are subscribed. On success the event's local tag flags are cleared or all
     * set, and the button and chips are redrawn. On failure the screen stays as it was.
     */
    private void subscribeTags(final boolean notificationActive) {
        Request request = notificationActive ?
                RequestManager.unsubscribeTagsForNotification(getString(R.string.lang), MessagingService.getToken_2(getContext()), event.getEventTagsWithSubscriptionJsonArray(), getContext()) :
                RequestManager.subscribeTagsForNotification(getString(R.string.lang), MessagingService.getToken_2(getContext()), event.getEventTagsWithoutSubscriptionJsonArray(), getContext());

        request.run(getContext(), new RequestCallback() {
            @Override
            public void onSuccess(RequestSuccessResult result) {
                if (notificationActive) {
                    event.clearActiveTags();
                } else {
                    event.activateAllTag();
                }
                setNotificationBtn();
                setTags();
            }

            @Override
            public void onFail(RequestFailResult result) {

            }
        });
    }
}
