/*
 * Holds a user's profile data for Jackson and keeps its string properties as typed values split by
 * prefix. sm- keys go to smProps and nav- keys to navProps, decoded against Settings by
 * setSettings, and undecodable ones are kept as raw strings in the orphan maps. Jackson fills
 * properties through setProperties, and setSettings must run afterwards for the typed maps to hold
 * them. On output, getProperties flattens all four maps back into one string map, and routes is
 * written as raw JSON.
 */
package com.mirivex.indoor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonRawValue;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfile {

	public static final String TYPE = "USERPROFILE";
	public static final String KEY_BUILDING ="building";
	public static final String KEY_DEVICE = "device";
	public static final String KEY_FLOOR ="floor";
	public static final String KEY_ROUTES = "routes";
	public static final String JSON_ROUTES_COUNT = "routesCount";
	public static final String JSON_ROUTES_ARRAY = "routesArray";
	private static final String KEY_ID = "id";
    public static final String KEY_APPNAME = "appName";

	private static final String KEY_PROPERTIES = "properties";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_TYPE = "type";
	private static final String KEY_SETTINGS = "settings";
    private static final String PROP_PREFIX_SM = "sm-";
    private static final String PROP_PREFIX_NAV = "nav-";

	@JsonProperty(KEY_BUILDING)
	private String building;
	@JsonProperty(KEY_DEVICE)
	private String device;
	@JsonProperty(KEY_FLOOR)
	private String floor;
	@JsonProperty(KEY_ID)
	String id;
	@JsonProperty(KEY_LATITUDE)
	private double latitude;
	@JsonProperty(KEY_LONGITUDE)
	private double longitude;

    @JsonProperty("appName")
    public String appName;


     /**
      * Raw properties as read from JSON; getProperties replaces it with a rebuilt map on every
      * call.
      */
     private 	HashMap<String,String>properties = new HashMap<>();
    @JsonIgnore
    @JsonProperty(KEY_SETTINGS)
    private Settings settings;

	@JsonIgnore
    private HashMap<String, Values.Settings.UserValue> smProps = new HashMap<>();

    @JsonIgnore
    private HashMap<String, Values.Settings.UserValue> navProps = new HashMap<>();
	


    /* When a marker is not found in settings, we keep it there like this */
    @JsonIgnore
    private HashMap<String, String> smPropsOrphan = new HashMap<>();
    @JsonIgnore
    private HashMap<String, String> navPropsOrphan = new HashMap<>();

	/**
	 * JSON text, written unquoted through the raw-value getter.
	 */
	@JsonProperty(KEY_ROUTES)
	String routes;
	
	@JsonCreator
	private UserProfile(){ }

	
	/**
	 * setRoutes(null) fails on null and so sets routes to the default object, with routesCount 0
	 * and an empty routesArray.
	 */
	UserProfile(String appName,String device) {
        this.appName=appName;
        this.device=device;
		this.setRoutes(null);
	}


	/**
	 * Map keys keep their prefix: sm-age is decoded by looking up age in settings.users and is
	 * stored as sm-age, and nav- keys use settings.edges. Keys with neither prefix go into no map.
	 * Then each users and edges definition with no value yet is added as a default, with the
	 * definition object from settings itself being stored.
	 */
	@JsonIgnore
	void setSettings(Settings settings) {
		// spans properties to decode :
        for(Map.Entry<String,String> entry :this.properties.entrySet()){
            if (entry.getKey().startsWith(PROP_PREFIX_SM)) {
                Values.Settings.UserValue v=settings.decodeEntry(entry, Settings.Type.USERS,PROP_PREFIX_SM);
                if (v != null)
                    smProps.put(entry.getKey(),v);
                else
                    smPropsOrphan.put(entry.getKey(), entry.getValue());
            }
            else if (entry.getKey().startsWith(PROP_PREFIX_NAV)) {
                Values.Settings.UserValue v=settings.decodeEntry(entry, Settings.Type.EDGES,PROP_PREFIX_NAV);
                if (v != null)
                    navProps.put(entry.getKey(),v);
                else
                    navPropsOrphan.put(entry.getKey(), entry.getValue());
            }
        }
        
        // add non existing props for users from settings
        for (Map.Entry<String, Values.Settings.UserValue> entry : settings.users.entrySet())
            if (!this.smProps.containsKey(PROP_PREFIX_SM+entry.getKey())){
                this.smProps.put(PROP_PREFIX_SM+entry.getKey(), entry.getValue());
            }
        
        // add non existing props for edges from settings
        for (Map.Entry<String, Values.Settings.UserValue> entry : settings.edges.entrySet())
            if (!this.navProps.containsKey(PROP_PREFIX_NAV+entry.getKey()))
                this.navProps.put(PROP_PREFIX_NAV+entry.getKey(), entry.getValue());


	}

	/**
	 * Unlike setSettings, overwrites any value already held under the same prefixed key; places
	 * and notifications are not used.
	 */
	void addSettings(Settings settingsPlus) {
		for (Map.Entry<String,Values.Settings.UserValue> m:settingsPlus.users.entrySet()){
            this.smProps.put(PROP_PREFIX_SM+m.getKey(),m.getValue());
        }
		for (Map.Entry<String,Values.Settings.UserValue> m:settingsPlus.edges.entrySet()){
            this.navProps.put(PROP_PREFIX_NAV+m.getKey(),m.getValue());
        }
	}
	
	
    @JsonRawValue
	private 	String getRoutes(){
    	return routes;
    }
	
    /**
     * Any exception from toString, including a null node, resets routes to the default object; its
     * literal keys match JSON_ROUTES_COUNT and JSON_ROUTES_ARRAY.
     */
    @JsonRawValue
    private void setRoutes(JsonNode jsonNode) {
               try {
             	   this.routes = jsonNode.toString();
                } catch (Exception e) {
                  JSONObject j=new JSONObject();
                  JSONArray ja=new JSONArray();
                try {
                	j.put("routesCount", 0);
					j.put("routesArray", ja);
                	this.routes=j.toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				} 
                }
    		}
    

     /**
      * Order matters on equal keys, as later puts win. A failed decode of sm-age leaves it in
      * smPropsOrphan while setSettings also adds a default sm-age to smProps, and the orphan's raw
      * text is what gets written. Only keys held in the four maps appear.
      */
     @JsonProperty(KEY_PROPERTIES)
    private HashMap<String, String> getProperties() {

        properties = new HashMap<>();

        for (Map.Entry<String, Values.Settings.UserValue> entry : this.smProps.entrySet()){
            properties.put(entry.getKey(), entry.getValue().toString());
        }

        for (Map.Entry<String, Values.Settings.UserValue> entry : this.navProps.entrySet()){
            properties.put(entry.getKey(), entry.getValue().toString());
        }


        for (Map.Entry<String, String> entry : smPropsOrphan.entrySet()){
            properties.put(entry.getKey(),entry.getValue());
        }

        for (Map.Entry<String, String> entry : navPropsOrphan.entrySet()){
            properties.put(entry.getKey(),entry.getValue());
        }

		return properties;
    }

    /**
     * Stored undecoded; typed access needs setSettings afterwards.
     */
    @JsonProperty(KEY_PROPERTIES)
    private void setProperties(HashMap<String,String>properties){
        this.properties=properties;
    }


	void updateLive(double latitude, double longitude, String device) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	/**
	 * Position goes through the shorter overload, which sets latitude and longitude.
	 */
	void updateLive(double latitude, double longitude, String device,String building,String floor) {
		this.updateLive(latitude, longitude, device);
		this.building=building;
		this.floor=floor;
	}

	/* for stats properties */

    void putStatsProp(String key, Values.Settings.UserValue v){
        // Takes a bare key and adds sm-, so putStatsProp(age, v) writes the same entry that
        // setSettings decodes from sm-age.
        this.smProps.put(PROP_PREFIX_SM+key,v);
    }

    Values.Settings.UserValue getStatsProp(String key){
        return this.smProps.get(PROP_PREFIX_SM+key);
    }

    void removeStatsProp(String key){
        this.smProps.remove(PROP_PREFIX_SM + key);
    }


    @JsonIgnore
    HashMap<String,String>getAllStatsProp(){
        // Returns a new map of string forms with prefixed keys, so changes to it do not reach
        // smProps.
        HashMap<String,String> m = new HashMap<String,String>(smProps.size());
        for(Map.Entry<String,Values.Settings.UserValue> entry:smProps.entrySet()) {
            m.put(entry.getKey(), entry.getValue().toString());
        }
        return m;
    }

    @JsonIgnore
    ArrayList<String> getStatsKeys(){
        ArrayList<String> statsKeys = new ArrayList<String>();
        // Keys carry the sm- prefix, while the get, put and remove methods add it themselves;
        // passing sm-age back to getStatsProp looks up sm-sm-age.
        statsKeys.addAll(smProps.keySet());
        return statsKeys;
    }


    /* for nav properties */

    void putNavProp(String key, Values.Settings.UserValue v){
        // Same bare-key convention as the stats methods, with nav- as the prefix.
        this.navProps.put(PROP_PREFIX_NAV+key,v);
    }

    Values.Settings.UserValue getNavProp(String key){
        return this.navProps.get(PROP_PREFIX_NAV+key);
    }

    void removeNavProp(String key){
        this.navProps.remove(PROP_PREFIX_NAV + key);
    }


    @JsonIgnore
    HashMap<String,String>getAllNavProp(){
        // New map of string forms with nav- keys; edits to it do not reach navProps.
        HashMap<String,String> m = new HashMap<String,String>(navProps.size());
        for(Map.Entry<String,Values.Settings.UserValue> entry:navProps.entrySet()) {
            m.put(entry.getKey(), entry.getValue().toString());
        }
        return m;
    }

    @JsonIgnore
    ArrayList<String> getNavKeys(){
        // Keys keep the nav- prefix, so it must be stripped before a key is passed to getNavProp
        // or removeNavProp.
        ArrayList<String> navKeys = new ArrayList<String>();
        navKeys.addAll(navProps.keySet());
        return navKeys;
    }
}
