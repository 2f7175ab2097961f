/*
 * Builds one general-purpose item (event, speaker, tour, topic, session and so on) from a JSON
 * object and formats its dates and tags for display. The JSON constructor first hands the whole
 * object to ModelParser.mapAll. It then parses nested blocks by hand, decodes text fields, and
 * builds child BaseItems for related lists and for the keyed items map, which calls the same
 * constructor again. The date methods share one path: getLimitDates picks the earliest date_from
 * and latest date_to among programs, and each method formats them with SimpleDateFormat. In that
 * output "%@" is replaced by a localized weekday resource and "@%" by DateUtils.replaceShortMonth.
 * The tag methods treat notified as the subscribed subset of tags.
 */
package com.synelin.proximity.models;

import android.text.Html;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.torroro.framework.util.ResourceUtils;
import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;
import com.synelin.navi.model.CommonObjectModel;
import com.synelin.navi.model.ImageModel;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.object.InHouseContent;
import com.synelin.proximity.models.object.ObjectAnswersItem;
import com.synelin.proximity.models.object.ObjectEventDay;
import com.synelin.proximity.models.object.ObjectImageItem;
import com.synelin.proximity.models.object.ObjectPropertiesItem;
import com.synelin.proximity.utils.DateUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseItem implements ModelClass, Serializable, Cloneable {

	/**
	 * Fixed serial version, so a stored form written before a field change can still be read back
	 * while this number stays the same.
	 */
	private static final long serialVersionUID = 1011L;

	/**
	 * Returns a copy made by Object.clone, which this class does not override, so the copy is
	 * field by field. Lists, maps and nested items stay shared with the original, and changing one
	 * of them changes both. The exception is swallowed and null is returned.
	 */
	public BaseItem copy() {
		try {
			return (BaseItem) this.clone();
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Known event types: each ties the JSON value of event_type to a string resource that shows
	 * its label. LECTURE maps to R.string.empty, so it gets no visible label.
	 */
	public enum EventType {
		COLLOQUIUM(R.string.event_type_colloquium, "colloquium"), SYMPOSIUM(R.string.event_type_symposium, "symposium"), LECTURE(R.string.empty, "lecture");

		public String type;

		public int stringRes;

		EventType(int stringRes, String type) {
			this.stringRes = stringRes;
			this.type = type;
		}

		/**
		 * Linear search by JSON value. It returns null for an unknown value and for null, because
		 * a null type never equals any constant's non-null type.
		 */
		public static EventType get(String type) {
			for (EventType eventType : EventType.values()) {
				if (eventType.type.equals(type)) {
					return eventType;
				}
			}
			return null;
		}

		/**
		 * True only when the event exists, its event_type matches a known constant, and that
		 * constant is LECTURE. Several date and address methods switch to single-date or location
		 * output on this result.
		 */
		public static boolean isLecture(BaseItem event) {
			if (event != null && event.event_type != null) {
				EventType type = BaseItem.EventType.get(event.event_type);

				if (type == null) {
					return false;
				}

				if (type.equals(EventType.LECTURE)) {
					return true;
				}
			}

			return false;
		}
	};

	// basic item- and content-data

	public Integer customProviderId = null;
	/**
	 * -1 marks an item without an id; the JSON constructor puts it back to -1 whenever the object
	 * has no "id" key.
	 */
	public int id = -1;
	public ArrayList<ObjectImageItem> images = null;
	public String icon = null;
	public String day = null;
	public String title = null;
	public String company = null;
	public String address = null;
	public ArrayList<String> documents = null;
	public String position = null;
	public String academic_title = null;
	public String subtitle = null;
	public String location = null;
	public String description = null;
	public String description_by_tour = null;
	public String program_type = null;
	public String satellite = null;
	public String audio_by_tour = null;
	/**
	 * Holds the tag given to the constructor, not a JSON value, because the constructor overwrites
	 * it after mapping.
	 */
	public String type = null;
	public String list_style = null;
	public ArrayList<ObjectPropertiesItem> properties = null;
	public ArrayList<ObjectAnswersItem> answer = null;
	public ArrayList<String> audios = null;
	public ArrayList<String> videos = null;
	public ArrayList<String> tags = null;
	/**
	 * Subset of tags; the tag methods below read and change it as the subscription state.
	 */
	public ArrayList<String> notified = null; // Informs, which tags are subscribed for app
	/**
	 * Left at the int default 0 unless the JSON mapping sets it.
	 */
	public int has_inhouse_content;
	public InHouseContent inhouse_content = null;
	public String password = null;
	public String document_password = null;
	/**
	 * Program days; the event date methods, getAddress, getProgramId and the month methods all
	 * read date_from, date_to, address and id from these entries.
	 */
	public ArrayList<ObjectEventDay> programs = null;
	public String event_type = null;
	public String event_type_title = null;
	public BaseItemAddress event_address = null;
	public String ticket_url = null;
	public String color = null;
	public String horizontal_color = null;
	public String text_color = null;
	public String phone = null;
	public String bus_plan = null;
	/**
	 * Built by the constructor from either a JSON array or a single string, so it can hold one or
	 * more entries.
	 */
	public List<String> part_doc = null;
	/**
	 * Set only when the JSON value of "announcement" reads as "1".
	 */
	public boolean announcement = false;
	public String hall = null;
	/**
	 * Private and read through isAutoSubscribe, which treats only "1" as true.
	 */
	private String auto_subscribe = null;

	public String event_top_address = null;
	public ArrayList<String> showDates = null;
	public String under_id = null;
	public String under_type = null;
	public String vhs_type = null;
	public String vip_weight = null;
	public String childrenType = null;
	/**
	 * Expected as "yyyy-MM-dd HH:mm:ss"; the date methods fall back to it when programs is null or
	 * empty.
	 */
	public String date_start = null;
	public String inherited_date_start = null;
	public String date_end = null;

	public String duration = null;
	public String time = null;
	public String email = null;
	public String first_name = null;
	public String last_name = null;

	// map things
	public String map_x = null;
	public String map_y = null;
	public String map_lat = null;
	public String map_lng = null;
	public String map_level = null;
	/**
	 * toCommonObjectModel copies this floor value, not map_level, into the common model's
	 * map_level.
	 */
	public String map_floor = null;

	// others
	public String img_cut_style = null;
	public boolean hideAppMarker = false;
	public boolean showMarkerAsTitleLabel = false;

	public boolean isDetailed = false;
	public int parentID = -1;
	public int eventID = -1;
	public String config_variable = null;
	public boolean tagsEnabled = true;
	public String spec_url = null;

	public String menu_id = null;
	public String parameter = null;
	public String webView = null;

	// specials:

	public List<MenuItem> submenu = null;

	public ArrayList<String> tourTitles = null;

	private String rating_url;

	public List<BaseItem> contact_person;
	public List<BaseItem> speakers;
	public List<BaseItem> exhibitors;
	public List<BaseItem> tours;
	public List<BaseItem> event_related;
	public List<BaseItem> topics;
	public List<PropertyModel> booking;

	/**
	 * Filled from the JSON object "childrenNames" with every key mapped to its string value, in
	 * the order the keys are read.
	 */
	public LinkedHashMap<String, String> childrenNames;

	// Additional information for session elements
	public BaseItem session;
	/**
	 * One RecommandedModel per element of the JSON array "recommanded"; getRecommendedSessions
	 * returns this list.
	 */
	public List<RecommandedModel> recommanded;

	// Dynamic items which can be for example sub-objects of sessions
	public LinkedHashMap<String, ArrayList<BaseItem>> items;
	/**
	 * Renames child tags: when a key under "objects" appears here, its child items are built with
	 * the mapped name as their tag, while the items map still uses the JSON key.
	 */
	public LinkedHashMap<String, String> aliasOverrides;

	public BaseItem() {

	}

	/**
	 * Shortcut for the full constructor with the description still to be decoded.
	 */
	public BaseItem(String tag, JSONObject j) {
		this(tag, j, false);
	}

	/**
	 * When descriptionDecoded is true, description is kept exactly as mapped; the other text
	 * fields are still decoded.
	 */
	public BaseItem(String tag, JSONObject j, boolean descriptionDecoded) {

		// Runs first so that the manual steps below can override or post-process whatever it set.
		ModelParser.mapAll(this, j);

		// Assigned after mapping, so the caller's tag wins over any mapped "type" value.
		type = tag;

		// Resets id in case the instance was given another value while the object has no "id" key.
		if (!j.has("id")) {
			id = -1;
		}

		// Built by hand from up to three keys; coordinates are read as doubles and narrowed to
		// float. Any failure leaves event_address null.
		if (j.has("event_address")) {
			try {
				JSONObject j_adr = j.getJSONObject("event_address");
				BaseItemAddress adr = new BaseItemAddress();

				if (j_adr.has("title")) {
					adr.title = j_adr.getString("title");
				}

				if (j_adr.has("map_lat")) {
					adr.map_lat = (float) j_adr.getDouble("map_lat");
				}

				if (j_adr.has("map_lng")) {
					adr.map_lng = (float) j_adr.getDouble("map_lng");
				}

				event_address = adr;

			} catch (Exception e) {
			}
		}

		// Both flags keep their false defaults unless the "markers" object carries them. A
		// JSONException is printed and the flags already set stay set.
		if (j.has("markers")) {
			try {
				JSONObject j_markers = j.getJSONObject("markers");

				if (j_markers.has("hideAppMarker"))
					hideAppMarker = j_markers.getBoolean("hideAppMarker");

				if (j_markers.has("showMarkerAsTitleLabel")) {
					showMarkerAsTitleLabel = j_markers.getBoolean("showMarkerAsTitleLabel");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Only the first element of the array is kept; an empty array or a non-array value leaves
		// bus_plan null.
		if (j.has("bus_plan")) {
			try {
				JSONArray j_bus_plan = j.getJSONArray("bus_plan");

				if (j_bus_plan.length() > 0) {
					bus_plan = j_bus_plan.getString(0);
				}
			} catch (Exception e) {
			}
		}

		// HTML-Stuff

		if (title != null) {
			// Line breaks in every form ("\n\r" and "\r\n" before the single characters, so a pair
			// yields one <br> rather than two) become <br>, then the text is URL-decoded. A
			// malformed escape throws and is printed, and title keeps its <br> form.
			try {
				title = title.replaceAll("\n\r", "<br>");
				title = title.replaceAll("\r\n", "<br>");
				title = title.replaceAll("\n", "<br>");
				title = title.replaceAll("\r", "<br>");

				title = URLDecoder.decode(title, "utf-8");
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// Html.fromHtml turns markup and entities into plain text, so the <br> tags added
			// above come back as line breaks in the stored title.
			try {
				title = Html.fromHtml(title).toString();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// The list is created only for a non-empty array, so it stays null for an empty one. Each
		// element becomes a child built with the tag "contact".
		if (j.has("contact_person")) {
			try {
				JSONArray j_contact_person = j.getJSONArray("contact_person");

				if (j_contact_person != null && j_contact_person.length() > 0) {
					contact_person = new ArrayList<BaseItem>();
				}

				for (int i = 0; i < j_contact_person.length(); i++) {
					JSONObject j_obj = j_contact_person.getJSONObject(i);
					contact_person.add(new BaseItem("contact", j_obj));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Accepts either a plain array under "speakers" or an object with the array under
		// speakers.objects.speakers. The list is created on the first element only, so it stays
		// null when there are none.
		if (j.has("speakers")) {
			try {
				JSONArray j_speakers;

				if (j.optJSONArray("speakers") != null) {
					j_speakers = j.getJSONArray("speakers");
				} else {
					j_speakers = j.getJSONObject("speakers").getJSONObject("objects").getJSONArray("speakers");
				}

				for (int i = 0; i < j_speakers.length(); i++) {
					if (speakers == null) {
						speakers = new ArrayList<BaseItem>();
					}

					speakers.add(new BaseItem("speakers", j_speakers.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Only the nested form exhibitors.objects.exhibitors is read. A plain array makes
		// getJSONObject throw, which is printed, and exhibitors stays null.
		if (j.has("exhibitors")) {
			try {
				JSONArray j_exhibitors = j.getJSONObject("exhibitors").getJSONObject("objects").getJSONArray("exhibitors");

				for (int i = 0; i < j_exhibitors.length(); i++) {
					if (exhibitors == null) {
						exhibitors = new ArrayList<BaseItem>();
					}

					exhibitors.add(new BaseItem("exhibitors", j_exhibitors.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Children here get the tag "tours", and getTourTitles later reads their titles.
		if (j.has("tours")) {
			try {
				JSONArray j_tours = j.getJSONArray("tours");

				for (int i = 0; i < j_tours.length(); i++) {
					if (tours == null) {
						tours = new ArrayList<BaseItem>();
					}

					tours.add(new BaseItem("tours", j_tours.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Related events are built with the tag "events".
		if (j.has("event_related")) {
			try {
				JSONArray j_event_related = j.getJSONArray("event_related");

				for (int i = 0; i < j_event_related.length(); i++) {

					if (event_related == null) {
						event_related = new ArrayList<BaseItem>();
					}
					event_related.add(new BaseItem("events", j_event_related.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Each topic child gets the tag "topic"; as above, the list stays null without elements.
		if (j.has("topics")) {
			try {
				JSONArray j_topics = j.getJSONArray("topics");
				for (int i = 0; i < j_topics.length(); i++) {
					if (topics == null) {
						topics = new ArrayList<BaseItem>();
					}

					topics.add(new BaseItem("topic", j_topics.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Android's org.json getString coerces non-string values to text, so both the number 1 and
		// the string "1" turn announcement on.
		if (j.has("announcement")) {
			try {
				if (j.getString("announcement").equals("1")) {
					announcement = true;
				}
			} catch (Exception e) {
			}
		}

		// An array gives one entry per element and any other value gives a single entry. If
		// reading fails part way, the entries read so far are still stored.
		if (j.has("part_doc")) {
			List<String> docs = new ArrayList<String>();
			try {
				JSONArray jDocs = j.optJSONArray("part_doc");
				if (jDocs != null) {
					for (int i = 0; i < jDocs.length(); i++) {
						docs.add(jDocs.getString(i));
					}
				} else {
					docs.add(j.getString("part_doc"));
				}
			} catch (Exception e) {
			}
			part_doc = docs;
		}

		// Here the order is reverse to title's: decode first, then turn line breaks into <br>, so
		// encoded breaks such as %0A also end up as <br> before Html.fromHtml makes the text
		// plain.
		if (description != null && !descriptionDecoded) {
			try {
				description = URLDecoder.decode(description, "utf-8");
			} catch (Throwable e) {
				e.printStackTrace();
			}

			try {
				description = description.replaceAll("\n\r", "<br>");
				description = description.replaceAll("\r\n", "<br>");
				description = description.replaceAll("\n", "<br>");
				description = description.replaceAll("\r", "<br>");

				description = Html.fromHtml(description).toString();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// Same decode, replace and fromHtml sequence as description, but always applied, whatever
		// descriptionDecoded says.
		if (description_by_tour != null) {
			try {
				description_by_tour = URLDecoder.decode(description_by_tour, "utf-8");
			} catch (Throwable e) {
				e.printStackTrace();
			}

			try {
				description_by_tour = description_by_tour.replaceAll("\n\r", "<br>");
				description_by_tour = description_by_tour.replaceAll("\r\n", "<br>");
				description_by_tour = description_by_tour.replaceAll("\n", "<br>");
				description_by_tour = description_by_tour.replaceAll("\r", "<br>");

				description_by_tour = Html.fromHtml(description_by_tour).toString();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// Only URL-decoded and made plain; no line-break replacement is done for the subtitle.
		if (subtitle != null) {
			try {
				subtitle = URLDecoder.decode(subtitle, "utf-8");
			} catch (Throwable e) {
				e.printStackTrace();
			}

			try {
				subtitle = Html.fromHtml(subtitle).toString();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// One try covers properties, documents, tags, notified and childrenNames, so an exception
		// in one of them skips every later one in this block.
		try {

			// Each property needs "name", since get throws when it is missing. "id", "ct" and "v"
			// are optional, but "v" must be a JSON integer for the cast to hold.
			if (j.has("properties") && !j.isNull("properties")) {
				JSONArray j_properties = j.getJSONArray("properties");

				if (j_properties.length() > 0) {
					properties = new ArrayList<ObjectPropertiesItem>();
					for (int i = 0; i < j_properties.length(); i++) {
						JSONObject j_property = (JSONObject) j_properties.get(i);

						ObjectPropertiesItem property = new ObjectPropertiesItem();
						if (j_property.has("id")) {
							property.id = (String) j_property.get("id");
						}
						if (j_property.has("ct")) {
							property.ct = (String) j_property.get("ct");
						}
						if (j_property.has("v")) {
							property.v = (Integer) j_property.get("v");
						}
						property.name = (String) j_property.get("name");

						// "title" is either a plain string or an object whose "dn" gives the title
						// and "du" the link. Any other type leaves both fields unset.
						if (j_property.get("title") instanceof String) {
							property.title = (String) j_property.get("title");
						} else if (j_property.get("title") instanceof JSONObject) {
							JSONObject j_object = (JSONObject) j_property.get("title");
							Object title = j_object.get("dn");
							Object url = j_object.get("du");

							if (title != null && title instanceof String) {
								property.title = (String) title;
							}

							if (url != null && url instanceof String) {
								property.url = (String) url;
							}
						}

						if (j_property.get("type") instanceof String) {
							property.type = (String) j_property.get("type");
						}

						properties.add(property);
					}
				}
			}

			// Documents, tags and notified follow one pattern: the list is created only for a
			// non-empty array, so it stays null for an absent, null or empty value.
			if (j.has("documents") && !j.isNull("documents")) {
				JSONArray j_documents = j.getJSONArray("documents");

				if (j_documents.length() > 0) {
					documents = new ArrayList<String>();
					for (int i = 0; i < j_documents.length(); i++) {
						String document = j_documents.getString(i);
						documents.add(document);
					}
				}
			}

			if (j.has("tags") && !j.isNull("tags")) {
				JSONArray j_tags = j.getJSONArray("tags");

				if (j_tags.length() > 0) {
					tags = new ArrayList<String>();
					for (int i = 0; i < j_tags.length(); i++) {
						String tag_name = j_tags.getString(i);
						tags.add(tag_name);
					}
				}
			}

			if (j.has("notified") && !j.isNull("notified")) {
				JSONArray j_notified = j.getJSONArray("notified");
				if (j_notified.length() > 0) {
					notified = new ArrayList<String>();
					for (int i = 0; i < j_notified.length(); i++) {
						String tag_name = j_notified.getString(i);
						notified.add(tag_name);
					}
				}
			}

			// optJSONObject is null when the value is not an object, which skips the block instead
			// of throwing in getJSONObject.
			if (j.has("childrenNames") && j.optJSONObject("childrenNames") != null) {
				childrenNames = new LinkedHashMap<>();
				JSONObject j_children = j.getJSONObject("childrenNames");
				Iterator<String> iterator = j_children.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					childrenNames.put(key, j_children.getString(key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Parsed in its own try and before "session" and "objects", because both of those loops
		// look up aliasOverrides to choose child tags.
		try {
			if (j.has("ct_alias_override") && j.optJSONObject("ct_alias_override") != null) {
				aliasOverrides = new LinkedHashMap<>();
				JSONObject j_children = j.getJSONObject("ct_alias_override");
				Iterator<String> iterator = j_children.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					aliasOverrides.put(key, j_children.getString(key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// We already get a session property
			if (j.has("session") && j.optJSONObject("session") != null) {
				// The session item is filled field by field, not through this constructor, so its
				// title and description are not decoded. An "id" that does not parse as an integer
				// throws, and the catch below then leaves session null.
				JSONObject j_session = j.getJSONObject("session");
				BaseItem sessionItem = new BaseItem();
				if (j_session.has("id")) {
					sessionItem.id = Integer.parseInt(j_session.getString("id"));
				}
				if (j_session.has("title")) {
					sessionItem.title = j_session.getString("title");
				}
				if (j_session.has("subtitle")) {
					sessionItem.subtitle = j_session.getString("subtitle");
				}
				if (j_session.has("description")) {
					sessionItem.description = j_session.getString("description");
				}
				// The session's children use the same alias rule as the item's own "objects"
				// below. Keys whose value is not an array are skipped.
				if (j_session.has("objects") && j_session.optJSONObject("objects") != null) {
					sessionItem.items = new LinkedHashMap<>();
					JSONObject j_objects = j_session.getJSONObject("objects");
					Iterator<String> keys = j_objects.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						JSONArray item = j_objects.optJSONArray(key);
						if (item != null) {
							ArrayList<BaseItem> baseItems = new ArrayList<>();
							String overriddenName = key;
							if (aliasOverrides != null && aliasOverrides.size() > 0 && aliasOverrides.containsKey(key)) {
								overriddenName = aliasOverrides.get(key);
							}
							for (int i = 0; i < item.length(); i++) {
								// Each child goes through the full constructor with the possibly
								// renamed tag, so its own nested blocks are parsed too.
								BaseItem parsedObject = new BaseItem(overriddenName, item.getJSONObject(i));
								baseItems.add(parsedObject);
							}
							sessionItem.items.put(key, baseItems);
						}
					}
				}
				session = sessionItem;
			}
		} catch (Exception e) {
			Log.d("lol", "session baseitem Ex: " + e.getMessage());
		}
		try {
			// Each element must be an object; the first one that is not ends the loop through the
			// catch, and the elements already added stay in the list.
			if (j.has("recommanded")) {
				JSONArray j_recommanded = j.getJSONArray("recommanded");
				if (j_recommanded != null && j_recommanded.length() > 0) {
					recommanded = new ArrayList<>();
					for (int i = 0; i < j_recommanded.length(); i++) {
						recommanded.add(new RecommandedModel(j_recommanded.getJSONObject(i)));
					}
				}
			}
		} catch (Exception e) {
			Log.d("lol", "session baseitem Ex: " + e.getMessage());
		}
		try {
			// Fills items with one list per array-valued key, in the order keys() returns them.
			// The key stays the JSON name even when the children's tag comes from aliasOverrides.
			if (j.has("objects") && j.optJSONObject("objects") != null) {
				items = new LinkedHashMap<>();
				JSONObject j_objects = j.getJSONObject("objects");
				Iterator<String> keys = j_objects.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					JSONArray item = j_objects.optJSONArray(key);
					if (item != null) {
						ArrayList<BaseItem> baseItems = new ArrayList<>();
						String overriddenName = key;
						if (aliasOverrides != null && aliasOverrides.size() > 0 && aliasOverrides.containsKey(key)) {
							overriddenName = aliasOverrides.get(key);
						}
						for (int i = 0; i < item.length(); i++) {
							BaseItem parsedObject = new BaseItem(overriddenName, item.getJSONObject(i));
							baseItems.add(parsedObject);
						}
						items.put(key, baseItems);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the map and navigation model with id as a string, copies each image's three sizes,
	 * and sets a region when both coordinates are present.
	 */
	public CommonObjectModel toCommonObjectModel() {
		CommonObjectModel common = new CommonObjectModel();

		common.id = String.valueOf(id);
		common.icon = icon;
		common.title = title;
		common.map_lat = map_lat;
		common.map_lng = map_lng;
		common.map_level = map_floor;

		// Always a non-null list, empty when the item has no images.
		common.images = new ArrayList<ImageModel>();
		if (images != null && images.size() > 0) {
			for (ObjectImageItem image : images) {
				ImageModel imageMode = new ImageModel();
				imageMode.medium = image.medium;
				imageMode.thumb = image.thumb;
				imageMode.large = image.large;
				common.images.add(imageMode);
			}
		}

		// get region information
		if (map_lat != null && map_lng != null) {
			// Both strings must be numeric here, since a NumberFormatException from parseDouble is
			// not caught in this method.
			common.region = ConfigManager.getInstance().getConfig(AppApplication.app).getRegionFromLatLng(new LatLng(Double.parseDouble(map_lat), Double.parseDouble(map_lng)));
		}

		return common;
	}

	/**
	 * Returns the children read from the "questions" key of "objects", or null when there is no
	 * items map or no such key.
	 */
	public List<BaseItem> getQuestions() {
		if (items == null) {
			return null;
		}
	
		return items.get("questions");
	}

	/**
	 * Builds each element with a null tag. Elements that are not objects or fail to parse are
	 * dropped, so the result can be shorter than the array.
	 */
	public ArrayList<BaseItem> getArray(JSONArray array) {
		ArrayList<BaseItem> baseItems = new ArrayList<>();
		array.length();
		for (int i = 0; i < array.length(); i++) {
			try {
				BaseItem object = new BaseItem(null, array.getJSONObject(i));
				baseItems.add(object);
			} catch (Exception e) {
			}
		}
		return baseItems;
	}

	public List<RecommandedModel> getRecommendedSessions() {
		return recommanded;
	}

	/**
	 * Same range text as getEventDate, with the year appended in the branches that allow it.
	 */
	public String getEventDateForMenu() {
		return getEventDate(true);
	}

	public String getEventDateForEventItem() {
		return getEventDate();
	}

	public String getEventDateForInfo() {
		return getEventDate();
	}

	/**
	 * Appends the start year from getLimitDates to getEventDate's text. If getEventDate already
	 * chose the year branch, the year appears twice. Any failure returns getEventDate alone.
	 */
	public String getEventDateForMyEventsWithYear() {
		SimpleDateFormat dateFormatEvents = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		Date date_start;
		try {
			// calculate min and max date of programs
			if (programs == null || programs.isEmpty()) {
				return getEventDate();
			}

			String[] limitDates = getLimitDates();
			if (limitDates == null) {
				return "";
			}
			date_start = dateFormatEvents.parse(limitDates[0]);
			String year = yearFormat.format(date_start);

			return getEventDate() + " " + year;

		} catch (Exception ex) {
			return getEventDate();
		}
	}

	/**
	 * Shows only weekday and day number, for example "%@ dd." formats to "%@ 05." and then becomes
	 * the weekday_N text followed by " 05.". A range is produced only when min and max fall on
	 * different calendar days.
	 */
	public String getEventDateForMyEvents() {
		SimpleDateFormat dateFormatEvents = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// calculate min and max date of programs
		if (programs != null && !programs.isEmpty()) {
			final String dateFormatDate = "%@ dd.";

			// Unlike getEventDate, no fallback to the last program's date_from happens here, so a
			// missing latest date_to returns "".
			String[] limitDates = getLimitDates();
			if (limitDates == null) {
				return "";
			}

			String minDate = limitDates[0];
			String maxDate = limitDates[1];

			if (minDate == null || minDate.isEmpty() || maxDate == null || maxDate.isEmpty()) {
				return "";
			}

			try {
				Date min = dateFormatEvents.parse(minDate);
				Date max = dateFormatEvents.parse(maxDate);

				// The deprecated Date getters compare year, month and day of month; equal on all
				// three means a single day is shown.
				if (min.getYear() != max.getYear() || min.getMonth() != max.getMonth() || min.getDate() != max.getDate()) {
					SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatDate, new Locale(AppApplication.app.getCurrentLanguage()));
					// SimpleDateFormat copies '%' and '@' through as literal text. Date.getDay
					// gives 0 for Sunday up to 6 for Saturday, which picks the resource weekday_0
					// to weekday_6.
					return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app))) + " - " + dateFormat.format(max).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + max.getDay(), AppApplication.app)));
				} else {
					SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatDate, new Locale(AppApplication.app.getCurrentLanguage()));
					return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app)));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else if (date_start != null && !date_start.isEmpty()) {

			SimpleDateFormat dateFormat = new SimpleDateFormat("%@ dd.", new Locale(AppApplication.app.getCurrentLanguage()));
			try {
				Date startDate = dateFormatEvents.parse(date_start);
				return dateFormat.format(startDate).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + startDate.getDay(), AppApplication.app)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	public String getEventDate() {
		return getEventDate(false);
	}

	/**
	 * Returns "" when nothing can be formatted: no programs and no date_start, limit dates
	 * missing, or parse failures.
	 */
	public String getEventDate(boolean showYear) {
		SimpleDateFormat dateFormatEvents = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// calculate min and max date of programs
		if (programs != null && !programs.isEmpty()) {

			// Returns null only when no program had a usable date_from, so a non-null result
			// always has a start; the end can still be null.
			String[] limitDates = getLimitDates();
			if (limitDates == null) {
				return "";
			}

			// If the date selected is a lecture, show full date with day and month
			if (EventType.isLecture(this)) {
				// A lecture shows only its start, as weekday, day, month and time. For a start at
				// 14:30 the pattern gives "%@ dd. @% - 14.30 ". The weekday is filled in,
				// R.string.hour is appended, and then the month. If parsing fails, the range logic
				// below runs instead.
				SimpleDateFormat sdf = new SimpleDateFormat("%@ dd. @% - HH.mm ", new Locale(AppApplication.app.getCurrentLanguage()));
				Date startDate;
				try {
					startDate = dateFormatEvents.parse(limitDates[0]);
					String formattedDate = sdf.format(startDate).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + startDate.getDay(), AppApplication.app))) + AppApplication.app.getString(R.string.hour);
					// Replace short month
					formattedDate = DateUtils.replaceShortMonth(AppApplication.app, startDate, formattedDate, "@%");
					return (formattedDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

			String minDate = limitDates[0];
			String maxDate = limitDates[1];

			// With no date_to on any program, the last program's date_from is used as the end,
			// which is later only if programs are stored in order.
			if (maxDate == null || maxDate.isEmpty()) {
				maxDate = programs.get(programs.size() - 1).date_from;
			}

			if (minDate == null || minDate.isEmpty() || maxDate == null || maxDate.isEmpty()) {
				return "";
			}

			String dayString;

			try {
				Date min = dateFormatEvents.parse(minDate);
				Date max = dateFormatEvents.parse(maxDate);

				// currentYear comes from the start date, so a range across a year change is
				// labeled with the year it starts in.
				Calendar c = GregorianCalendar.getInstance();
				c.setTime(min);
				int currentYear = c.get(Calendar.YEAR);

				// Four cases, from widest to narrowest. With different years, both ends get
				// weekday, day and month, and then the start year follows. With different months,
				// both ends get the same form and the year is optional. With the same month, two
				// days are shown and the month once at the end. With the same day, a single date
				// is shown. Example: days 3 and 5 of one month give "weekday_3-text 03. -
				// weekday_5-text 05. Month".
				if (min.getYear() != max.getYear()) {

					SimpleDateFormat dateFormat = new SimpleDateFormat("%@ dd. @%", new Locale(AppApplication.app.getCurrentLanguage()));
					SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", new Locale(AppApplication.app.getCurrentLanguage()));
					String textFrom = dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app)));

					textFrom = DateUtils.replaceShortMonth(AppApplication.app, min, textFrom, "@%");

					String textTo = dateFormat.format(max).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + max.getDay(), AppApplication.app)));

					textTo = DateUtils.replaceShortMonth(AppApplication.app, max, textTo, "@%");

					// the start year is always shown when the range spans years
					dayString = textFrom + " - " + textTo + " " + sdfYear.format(min);

				} else if (min.getMonth() != max.getMonth()) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("%@ dd. @%", new Locale(AppApplication.app.getCurrentLanguage()));

					String textFrom = dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app)));

					textFrom = DateUtils.replaceShortMonth(AppApplication.app, min, textFrom, "@%");

					String textTo = dateFormat.format(max).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + max.getDay(), AppApplication.app)));

					textTo = DateUtils.replaceShortMonth(AppApplication.app, max, textTo, "@%");

					dayString = textFrom + " - " + textTo;
					if (showYear) {
						dayString += " " + currentYear;
					}

				} else {
					if (min.getDate() != max.getDate()) {

						SimpleDateFormat sdfDay = new SimpleDateFormat("%@ dd.", new Locale(AppApplication.app.getCurrentLanguage()));

						SimpleDateFormat sdfMonth = new SimpleDateFormat("@%", new Locale(AppApplication.app.getCurrentLanguage()));

						String month = DateUtils.replaceShortMonth(AppApplication.app, min, sdfMonth.format(min), "@%");

						String textFrom = sdfDay.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app)));

						String textTo = sdfDay.format(max).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + max.getDay(), AppApplication.app)));

						dayString = textFrom + " - " + textTo + " " + month;
						if (showYear) {
							dayString += " " + currentYear;
						}
					} else {
						SimpleDateFormat sdf = new SimpleDateFormat("%@ dd. @%", new Locale(AppApplication.app.getCurrentLanguage()));

						dayString = sdf.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app)));

						dayString = DateUtils.replaceShortMonth(AppApplication.app, min, dayString, "@%");

						if (showYear) {
							dayString += " " + currentYear;
						}
					}
				}
				return dayString;
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else if (date_start != null && !date_start.isEmpty()) {
			// Without programs, the item's own date_start is shown like a lecture start, with time
			// and the hour suffix.
			SimpleDateFormat sdf = new SimpleDateFormat("%@ dd. @% - HH.mm ", new Locale(AppApplication.app.getCurrentLanguage()));

			Date startDate;

			try {
				startDate = dateFormatEvents.parse(date_start);
				String formattedDate = sdf.format(startDate).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + startDate.getDay(), AppApplication.app)));

				formattedDate = DateUtils.replaceShortMonth(AppApplication.app, startDate, formattedDate, "@%");

				formattedDate += AppApplication.app.getString(R.string.hour);

				return (formattedDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		return "";
	}

	// String for events used in related event
	public String getEventDateForRelatedEvent() {
		// Delegates, so related events and event info always show the same text.
		return getEventDateForEventInfoAndRelatedEvents();
	}

	/**
	 * Every range branch uses the full pattern with the year on both ends, so years, months and
	 * days that differ all give the same "Wd, dd.MM.yyyy - Wd, dd.MM.yyyy". Only a single day
	 * gives one date.
	 */
	public String getEventDateForNavigationDrawer() {
		SimpleDateFormat dateFormatEvents = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// calculate min and max date of programs
		if ((programs != null) && (!programs.isEmpty())) {
			final String dateFormatDate = "%@, dd.MM.yyyy";

			String[] limitDates = getLimitDates();
			if (limitDates == null) {
				return "";
			}

			String minDate = limitDates[0];
			String maxDate = limitDates[1];
			if ((maxDate == null) || (maxDate.isEmpty())) {
				maxDate = programs.get(programs.size() - 1).date_from;
			}

			if ((minDate == null) || (minDate.isEmpty()) || (maxDate == null) || (maxDate.isEmpty())) {
				return "";
			}
			try {
				Date min = dateFormatEvents.parse(minDate);
				Date max = dateFormatEvents.parse(maxDate);

				Calendar c = GregorianCalendar.getInstance();
				c.setTime(min);
				int currentYear = c.get(Calendar.YEAR);

				if (min.getYear() != max.getYear()) {
					SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatDate, new Locale(AppApplication.app.getCurrentLanguage()));
					return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app))) + " - " + dateFormat.format(max).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + max.getDay(), AppApplication.app)));
				} else if (min.getMonth() != max.getMonth()) {
					SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatDate, new Locale(AppApplication.app.getCurrentLanguage()));
					return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app))) + " - " + dateFormat.format(max).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + max.getDay(), AppApplication.app)));
				} else if (min.getDate() != max.getDate()) {
					SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatDate, new Locale(AppApplication.app.getCurrentLanguage()));
					return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app))) + " - " + dateFormat.format(max).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + max.getDay(), AppApplication.app)));
				} else {
					SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatDate, new Locale(AppApplication.app.getCurrentLanguage()));
					return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app)));
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else if ((date_start != null) && (!date_start.isEmpty())) {

			SimpleDateFormat dateFormat = new SimpleDateFormat("%@, dd.MM.yyyy", new Locale(AppApplication.app.getCurrentLanguage()));

			try {
				Date startDate = dateFormatEvents.parse(date_start);
				return dateFormat.format(startDate).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + startDate.getDay(), AppApplication.app)));
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return "";
	}

	public String getProgramDate() {
		return getProgramDate(true);
	}

	// String for the program date, optionally with time
	public String getProgramDate(boolean time) {
		// Reads date_start alone, not programs. A null or unparsable date_start throws inside the
		// try, which is caught, and "" is returned.
		final String dateFormat = time ? "%@, dd.MM.yyyy - HH.mm " : "%@, dd.MM.yyyy ";
		SimpleDateFormat dateFormatEvents = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, new Locale(AppApplication.app.getCurrentLanguage()));

		try {
			Date startDate = dateFormatEvents.parse(date_start);
			return sdf.format(startDate).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + startDate.getDay(), AppApplication.app)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	// String for event info and related events
	public String getEventDateForEventInfoAndRelatedEvents() {

		// Same shape as getEventDateForNavigationDrawer, with the full "%@, dd.MM.yyyy" on both
		// ends for any range and one date for a single day.
		SimpleDateFormat dateFormatEvents = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// calculate min and max date of programs
		if (programs != null && !programs.isEmpty()) {

			String dateFormatDate = "%@, dd.MM.yyyy";

			String[] limitDates = getLimitDates();
			if (limitDates == null) {
				return "";
			}

			String minDate = limitDates[0];
			String maxDate = limitDates[1];

			if (maxDate == null || maxDate.isEmpty()) {
				maxDate = programs.get(programs.size() - 1).date_from;
			}

			if (minDate == null || minDate.isEmpty() || maxDate == null || maxDate.isEmpty()) {
				return "";
			}

			try {
				Date min = dateFormatEvents.parse(minDate);
				Date max = dateFormatEvents.parse(maxDate);

				Calendar c = GregorianCalendar.getInstance();
				c.setTime(min);
				int currentYear = c.get(Calendar.YEAR);

				if (min.getYear() != max.getYear()) {

					SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatDate, new Locale(AppApplication.app.getCurrentLanguage()));
					return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app))) + " - " + dateFormat.format(max).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + max.getDay(), AppApplication.app)));
				} else if (min.getMonth() != max.getMonth()) {
					SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatDate, new Locale(AppApplication.app.getCurrentLanguage()));
					return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app))) + " - " + dateFormat.format(max).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + max.getDay(), AppApplication.app)));

				} else {
					if (min.getDate() != max.getDate()) {
						SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatDate, new Locale(AppApplication.app.getCurrentLanguage()));
						return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app))) + " - " + dateFormat.format(max).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + max.getDay(), AppApplication.app)));
					} else {
						SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatDate, new Locale(AppApplication.app.getCurrentLanguage()));
						return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app)));
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else if (date_start != null && !date_start.isEmpty()) {

			SimpleDateFormat sdf = new SimpleDateFormat("%@, dd.MM.yyyy", new Locale(AppApplication.app.getCurrentLanguage()));

			try {
				Date startDate = dateFormatEvents.parse(date_start);
				return sdf.format(startDate).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + startDate.getDay(), AppApplication.app)));
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return "";

	}

	// String for the event calendar
	public String getEventDateForEventCalendar() {
		// Calendar text omits the year ("%@, dd.MM."). Lectures and items with only date_start
		// show the start time with the hour suffix, and ranges show day and month on both ends.
		SimpleDateFormat dateFormatEvents = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// calculate min and max date of programs
		if (programs != null && !programs.isEmpty()) {

			String[] limitDates = getLimitDates();
			if (limitDates == null) {
				return "";
			}

			// If the date selected is a lecture, show full date
			if (EventType.isLecture(this)) {
				SimpleDateFormat sdf = new SimpleDateFormat("%@, dd.MM. - HH.mm ", new Locale(AppApplication.app.getCurrentLanguage()));
				Date startDate;
				try {
					startDate = dateFormatEvents.parse(limitDates[0]);
					return sdf.format(startDate).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + startDate.getDay(), AppApplication.app))) + AppApplication.app.getString(R.string.hour);
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

			String minDate = limitDates[0];
			String maxDate = limitDates[1];

			if ((maxDate == null) || (maxDate.isEmpty())) {
				maxDate = programs.get(programs.size() - 1).date_from;
			}

			if ((minDate == null) || (minDate.isEmpty()) || (maxDate == null) || (maxDate.isEmpty())) {
				return "";
			}

			try {
				Date min = dateFormatEvents.parse(minDate);
				Date max = dateFormatEvents.parse(maxDate);

				Calendar c = GregorianCalendar.getInstance();
				c.setTime(min);
				int currentYear = c.get(Calendar.YEAR);

				if (min.getYear() != max.getYear()) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("%@, dd.MM.", new Locale(AppApplication.app.getCurrentLanguage()));
					return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app))) + " - " + dateFormat.format(max).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + max.getDay(), AppApplication.app)));
				} else if (min.getMonth() != max.getMonth()) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("%@, dd.MM.", new Locale(AppApplication.app.getCurrentLanguage()));
					return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app))) + " - " + dateFormat.format(max).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + max.getDay(), AppApplication.app)));
				} else {
					if (min.getDate() != max.getDate()) {
						SimpleDateFormat dateFormat = new SimpleDateFormat("%@, dd.MM.", new Locale(AppApplication.app.getCurrentLanguage()));
						return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app))) + " - " + dateFormat.format(max).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + max.getDay(), AppApplication.app)));
					} else {
						SimpleDateFormat dateFormat = new SimpleDateFormat("%@, dd.MM.", new Locale(AppApplication.app.getCurrentLanguage()));
						return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app)));
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else if ((date_start != null) && (!date_start.isEmpty())) {

			SimpleDateFormat sdf = new SimpleDateFormat("%@, dd.MM. - HH.mm ", new Locale(AppApplication.app.getCurrentLanguage()));

			Date startDate;
			try {
				startDate = dateFormatEvents.parse(date_start);
				return sdf.format(startDate).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + startDate.getDay(), AppApplication.app))) + AppApplication.app.getString(R.string.hour);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		return "";
	}

	// String for myEvents and event-search results
	public String getEventDateForMyEventsAndEventSearchResult() {
		// Shortest form, weekday and day only ("%@, dd."). A lecture shows just its start day,
		// even across several program days.
		SimpleDateFormat dateFormatEvents = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// calculate min and max date of programs
		if (programs != null && !programs.isEmpty()) {

			String[] limitDates = getLimitDates();
			if (limitDates == null) {
				return "";
			}

			// If the date selected is a lecture, show only its start day
			if (EventType.isLecture(this)) {
				SimpleDateFormat sdf = new SimpleDateFormat("%@, dd.", new Locale(AppApplication.app.getCurrentLanguage()));
				Date startDate;
				try {

					startDate = dateFormatEvents.parse(limitDates[0]);
					return sdf.format(startDate).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + startDate.getDay(), AppApplication.app)));
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

			String minDate = limitDates[0];
			String maxDate = limitDates[1];

			if ((maxDate == null) || (maxDate.isEmpty())) {
				maxDate = programs.get(programs.size() - 1).date_from;
			}

			if ((minDate == null) || (minDate.isEmpty()) || (maxDate == null) || (maxDate.isEmpty())) {
				return "";
			}

			try {
				Date min = dateFormatEvents.parse(minDate);
				Date max = dateFormatEvents.parse(maxDate);

				Calendar c = GregorianCalendar.getInstance();
				c.setTime(min);
				int currentYear = c.get(Calendar.YEAR);

				if (min.getYear() != max.getYear()) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("%@, dd.", new Locale(AppApplication.app.getCurrentLanguage()));
					return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app))) + " - " + dateFormat.format(max).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + max.getDay(), AppApplication.app)));
				} else if (min.getMonth() != max.getMonth()) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("%@, dd.", new Locale(AppApplication.app.getCurrentLanguage()));
					return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app))) + " - " + dateFormat.format(max).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + max.getDay(), AppApplication.app)));
				} else {
					if (min.getDate() != max.getDate()) {
						SimpleDateFormat dateFormat = new SimpleDateFormat("%@, dd.", new Locale(AppApplication.app.getCurrentLanguage()));
						return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app))) + " - " + dateFormat.format(max).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + max.getDay(), AppApplication.app)));
					} else {
						SimpleDateFormat dateFormat = new SimpleDateFormat("%@, dd.", new Locale(AppApplication.app.getCurrentLanguage()));
						return dateFormat.format(min).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + min.getDay(), AppApplication.app)));
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else if ((date_start != null) && (!date_start.isEmpty())) {

			SimpleDateFormat sdf = new SimpleDateFormat("%@, dd.", new Locale(AppApplication.app.getCurrentLanguage()));

			Date startDate;
			try {
				startDate = dateFormatEvents.parse(date_start);
				return sdf.format(startDate).replace("%@", AppApplication.app.getString(ResourceUtils.getStringId("weekday_" + startDate.getDay(), AppApplication.app)));

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		return "";
	}

	/**
	 * Calls get twice with the same input; unknown or null event_type falls back to
	 * R.string.empty.
	 */
	public int getEventTypeResId() {
		if (EventType.get(event_type) != null) {
			return EventType.get(event_type).stringRes;
		} else {
			return R.string.empty;
		}
	}

	/**
	 * Returns [earliest date_from, latest date_to] as the original strings, or null when there are
	 * no programs or none has a usable date_from. The second slot can be null.
	 */
	public String[] getLimitDates() {
		String[] limitDates = new String[2];
		// calculate min and max date of programs
		if (programs == null || programs.isEmpty()) {
			return null;
		}
		String minDate = null;
		String maxDate = null;
		SimpleDateFormat dateFormatEvents = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date min = null;
		Date max = null;
		for (ObjectEventDay event : programs) {
			try {
				// Parsed values are compared, not strings. When date_from is null, the
				// NullPointerException is caught and the running minimum stays as it was.
				if ((min == null && event.date_from != null) || (min.after(dateFormatEvents.parse(event.date_from)))) {
					minDate = event.date_from;
					min = dateFormatEvents.parse(event.date_from);
				}
			} catch (Exception e) {

			}
			try {
				// Mirrors the minimum search on date_to, so the end comes from date_to only, never
				// from date_from.
				if ((max == null && event.date_to != null) || (max.before(dateFormatEvents.parse(event.date_to)))) {
					maxDate = event.date_to;
					max = dateFormatEvents.parse(event.date_to);
				}
			} catch (Exception e) {

			}
		}

		if (minDate == null) {
			return null;
		}

		limitDates[0] = minDate;
		limitDates[1] = maxDate;

		return limitDates;
	}

	/**
	 * One calendar month touched by an item; month counts from 1 because Calendar.MONTH is shifted
	 * by one.
	 */
	public static class Month {
		public Month(int year, int month, int firstDayInMonth) {
			this.year = year;
			this.month = month;
			this.firstDayInMonth = firstDayInMonth;
		}

		public int year;
		public int month;
		public int firstDayInMonth;
	}

	/**
	 * Linear scan, so each call costs one pass over the months found so far.
	 */
	private static boolean containsMonth(int year, int month, ArrayList<Month> months) {

		for (int i = 0; i < months.size(); i++) {
			Month current = months.get(i);
			if (current.year == year) {
				if (current.month == month) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Collects distinct months from the date_start of each item, in input order, not sorted. The
	 * first month found keeps its real start day, and every later one starts at day 1. Items with
	 * no or unparsable date_start are skipped.
	 */
	public static ArrayList<Month> getAffectedProgramMonths(List<BaseItem> programs) {
		ArrayList<Month> months = new ArrayList<Month>();

		// Uses "hh", the 1 to 12 hour field, unlike the "HH" used by the formatting methods above.
		SimpleDateFormat dateFormatEvents = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

		if (programs == null) {
			return months;
		}

		for (BaseItem item : programs) {

			String date_start = item.date_start;

			if (date_start == null) {
				continue;
			}

			Calendar today = GregorianCalendar.getInstance();

			try {
				Date dateStart = dateFormatEvents.parse(date_start);
				today.setTime(dateStart);

				int year = today.get(Calendar.YEAR);
				int month = today.get(Calendar.MONTH) + 1;
				if (!containsMonth(year, month, months)) {
					if (months.isEmpty()) {
						months.add(new Month(year, month, today.get(Calendar.DAY_OF_MONTH)));
					} else {
						months.add(new Month(year, month, 1));
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return months;
	}

	/**
	 * Same month collection as getAffectedProgramMonths, but from programs, using date_from and
	 * then date_to when date_from is missing.
	 */
	public ArrayList<Month> getAffectedMonths() {
		ArrayList<Month> months = new ArrayList<Month>();

		SimpleDateFormat dateFormatEvents = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

		if (programs != null) {
			for (ObjectEventDay day : programs) {
				String date_from = day.date_from;

				if (date_from == null) {
					date_from = day.date_to;
				}

				if (date_from == null) {
					continue;
				}

				Calendar today = GregorianCalendar.getInstance();

				try {
					Date dateStart = dateFormatEvents.parse(date_from);
					today.setTime(dateStart);

					int year = today.get(Calendar.YEAR);
					int month = today.get(Calendar.MONTH) + 1;
					if (!containsMonth(year, month, months)) {
						if (months.isEmpty()) {
							months.add(new Month(year, month, today.get(Calendar.DAY_OF_MONTH)));
						} else {
							months.add(new Month(year, month, 1));
						}
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		// For a lecture, the month is also taken from date_start
		if (EventType.isLecture(this)) {
			// For a lecture, the month of date_start is added with its actual day even when other
			// months exist, but only if that month is not listed yet.
			if (date_start == null || date_start.isEmpty()) {
				return months;
			}

			try {
				Calendar today = GregorianCalendar.getInstance();
				Date dateStart = dateFormatEvents.parse(date_start);
				today.setTime(dateStart);

				int year = today.get(Calendar.YEAR);
				int month = today.get(Calendar.MONTH) + 1;
				if (!containsMonth(year, month, months)) {
					months.add(new Month(year, month, today.get(Calendar.DAY_OF_MONTH)));
				}
			} catch (Exception e) {
			}

		}

		return months;
	}

	/**
	 * Keeps the first program entry for each calendar day (yyyy-MM-dd), in list order. Entries
	 * whose date cannot be read are dropped. The field programs must not be null, since it is
	 * iterated directly.
	 */
	public ArrayList<ObjectEventDay> getProgramsWithDifferentDates() {

		// This local list shadows the field with the same name; this.programs above is the source.
		ArrayList<ObjectEventDay> programs = new ArrayList<ObjectEventDay>();
		Set<String> daysForEvents = new HashSet<String>();

		for (ObjectEventDay day : this.programs) {

			String date = day.date_from;

			if (date == null) {
				date = day.date_to;
			}

			SimpleDateFormat dateDifferentDatesInputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			SimpleDateFormat dateDifferentDatesOutputFormat = new SimpleDateFormat("yyyy-MM-dd");

			try {
				Date d = dateDifferentDatesInputFormat.parse(date);

				String outputDate = dateDifferentDatesOutputFormat.format(d);

				if (outputDate == null) {
					continue;
				}

				// The date test inside is already met by any entry that parsed, so it never
				// rejects one that reached this point.
				if (!daysForEvents.contains(outputDate)) {
					// there is not yet a date in daysForEvents, which is equal to the actual one
					if ((day.date_from != null && !day.date_from.isEmpty()) || (day.date_to != null && !day.date_to.isEmpty())) {
						programs.add(day);
						daysForEvents.add(outputDate);
					}
				}

			} catch (Exception e) {
			}

		}

		return programs;
	}

	/*
	 * tours!
	 */

	public ArrayList<String> getTourTitles() {

		// Keeps the first occurrence of each tour title in order and returns null, not an empty
		// list, when there are none.
		ArrayList<String> tourTitles = new ArrayList<String>();

		if (tours != null && !tours.isEmpty()) {
			for (BaseItem tour : tours) {
				if (!tourTitles.contains(tour.title)) { // only add the title, when it is not already in tourTitles
					tourTitles.add(tour.title);
				}
			}
		}

		if (tourTitles.isEmpty()) {
			return null;
		}

		return tourTitles;
	}

	/**
	 * A lecture uses its location and ignores program addresses. Other items use the first program
	 * day with a non-null address, or null.
	 */
	public String getAddress() {
		if (EventType.isLecture(this)) {
			if (location != null) {
				return location;
			}
			return null;
		}

		String address = null;
		if (programs != null && !programs.isEmpty()) {
			for (ObjectEventDay day : programs) {
				if (day.address != null) {
					address = day.address;
					break;
				}
			}
		}
		return address;
	}

	/**
	 * Returns the raw event_top_address, with no fallback to getAddress.
	 */
	public String getAddressForInfo() {
		return event_top_address;
	}

	/**
	 * One line per speaker as "First Last (Position)", with the separators added only between the
	 * parts present. Lines are joined with "\n" and there is none after the last. Example: first
	 * name X, no last name, position Z gives "X (Z)".
	 */
	public String getSpeakers() {
		StringBuilder speakerString = new StringBuilder();
		if (speakers != null) {
			for (int i = 0; i < speakers.size(); i++) {
				BaseItem speaker = speakers.get(i);
				StringBuilder sb = new StringBuilder();
				if (speaker.first_name != null && !speaker.first_name.isEmpty()) {
					sb.append(speaker.first_name);
				}
				if (speaker.last_name != null && !speaker.last_name.isEmpty()) {
					if (sb.length() > 0) {
						sb.append(" ");
					}
					sb.append(speaker.last_name);
				}
				if (speaker.position != null && !speaker.position.isEmpty()) {
					if (sb.length() > 0) {
						sb.append(" (");
					}
					sb.append(speaker.position);
					sb.append(")");
				}
				if (i != speakers.size() - 1) {
					sb.append("\n");
				}
				speakerString.append(sb.toString());
			}
		}
		return speakerString.toString();
	}

	/**
	 * Id of the first program entry as text, or "" when there are none.
	 */
	public String getProgramId() {

		if (programs == null || programs.isEmpty()) {
			return "";
		}

		return String.valueOf(programs.get(0).id);
	}

	public boolean underTypeIsSession() {
		// Case-insensitive match against "session" using toLowerCase with the default locale.
		if ((under_type != null) && (under_type.toLowerCase().equals("session"))) {
			return true;
		}

		return false;
	}

	/**
	 * Position, as a string, of the first submenu entry whose type equals the argument, or "-1"
	 * when there is none or submenu is null.
	 */
	public String getSubmenuIndex(String type) {
		if (this.submenu != null) {
			for (int i = 0; i < this.submenu.size(); i++) {
				MenuItem item = this.submenu.get(i);
				if (item.type != null && item.type.equals(type)) {
					return String.valueOf(i);
				}
			}
		}
		return "-1";
	}

	/**
	 * Treats an empty URL the same as a missing one and returns null for both.
	 */
	public String getRatingUrl() {
		if (rating_url != null && !rating_url.isEmpty()) {
			return rating_url;
		} else {
			return null;
		}
	}

	public boolean isAutoSubscribe() {
		if (auto_subscribe != null && auto_subscribe.equals("1")) {
			return true;
		}
		return false;
	}

	/**
	 * Accepts the raw value; only "1" later reads as subscribed.
	 */
	public void setAutoSubscribe(String newAutoSubscribe) {
		auto_subscribe = newAutoSubscribe;
	}

	/**
	 * Returns the live notified list, so changes by the caller change the item's subscription
	 * state.
	 */
	public ArrayList<String> getSubscribedTagsForEvent() {
		return notified;
	}

	public void clearActiveTags() {
		if (notified != null) {
			notified.clear();
		}
	}

	/**
	 * Appends every tag without checking what notified already holds; calling clearActiveTags
	 * first gives a list equal to tags.
	 */
	public void activateAllTag() {
		if (tags != null) {
			if (notified == null) {
				notified = new ArrayList<String>();
			}
			notified.addAll(tags);
		}
	}

	public boolean isTagActive(String tag) {
		ArrayList<String> tags = getSubscribedTagsForEvent();
		return (tags != null && tags.contains(tag));
	}

	/**
	 * Tags minus the subscribed ones, in tag order. It never returns null, and with no
	 * subscriptions it returns a copy of every tag.
	 */
	public ArrayList<String> getEventTagsWithoutNotificationSubscription() {
		ArrayList<String> tags = new ArrayList<String>();

		ArrayList<String> notificationTags = getSubscribedTagsForEvent();

		if (this.tags != null) {
			for (String tag : this.tags) {
				if (notificationTags != null && notificationTags.contains(tag)) {
					continue;
				}
				tags.add(tag);
			}
		}

		return tags;
	}

	/**
	 * Always returns an array, empty when nothing is subscribed.
	 */
	public JSONArray getEventTagsWithSubscriptionJsonArray() {
		JSONArray tagsJsonArray = new JSONArray();
		ArrayList<String> tags = getSubscribedTagsForEvent();
		if (tags != null) {
			for (String tag : tags) {
				tagsJsonArray.put(tag);
			}
		}

		return tagsJsonArray;
	}

	public JSONArray getEventTagsWithoutSubscriptionJsonArray() {
		JSONArray tagsJsonArray = new JSONArray();
		ArrayList<String> tags = getEventTagsWithoutNotificationSubscription();
		if (tags != null) {
			for (String tag : tags) {
				tagsJsonArray.put(tag);
			}
		}
		return tagsJsonArray;
	}

	/**
	 * True as soon as any keyed list holds at least one child; keys with empty lists alone give
	 * false.
	 */
	public boolean hasItems() {
		boolean hasItems = false;

		if (items != null && !items.isEmpty()) {
			for (String itemKey : items.keySet()) {
				ArrayList<BaseItem> baseItems = items.get(itemKey);
				if (!baseItems.isEmpty()) {
					hasItems = true;
				}
			}
		}
		return hasItems;
	}

}
