/*
 * Reads and writes the app's settings and per-measure state in one private SharedPreferences file,
 * opened lazily through pref(). Every setter goes through put, which picks the typed editor call
 * from the value's runtime class and commits with apply. Getters supply defaults for unset keys,
 * such as unit index "0", red line colour, map type 1 and "Distance". A user profile is stored as
 * one JSON string under a key the caller chooses, and it is rebuilt field by field when read.
 */
package geo.gpsfence.mapster.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import geo.gpsfence.mapster.model.ProfileModel;

/**
 * The app's settings and state in SharedPreferences. The preferences are opened on first use, so a
 * PrefManager may be built before its Context is attached (a service's field initialiser).
 */
public class PrefManager {
    /**
     * Name of the preferences file. Values saved under another name would not be read, so changing
     * it starts every user from the defaults.
     */
    private static final String PREF_NAME = "GeoFencePref";

    private final Context context;
    /**
     * Stays null until pref() first runs, then caches the instance so getSharedPreferences is
     * called once per PrefManager.
     */
    private SharedPreferences pref;

    public PrefManager(Context context) {
        this.context = context;
    }

    /**
     * Every accessor calls this rather than reading the field, because the field is null until
     * this first call.
     */
    private SharedPreferences pref() {
        if (pref == null) {
            pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return pref;
    }

    /**
     * Anything that is not a Boolean or an Integer falls to the String branch. A null value goes
     * there too, since instanceof is false for null. A Long or Float would fail the String cast
     * with ClassCastException.
     */
    private void put(String key, Object value) {
        SharedPreferences.Editor editor = pref().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory map at once and writes to disk in the background, so callers
        // do not block, and a getter called right after sees the new value.
        editor.apply();
    }

    /** Index in R.array.mesureTypeDistance of the unit for lengths, as text. */
    public String measureTypeDistance() { return pref().getString("measureTypeDistance", "0"); }
    /**
     * The index is kept as text: for example "2" is the third entry of the array, and the default
     * "0" is its first.
     */
    public void setMeasureTypeDistance(String index) { put("measureTypeDistance", index); }

    /** Index in R.array.mesureTypeDistance of the unit for areas, as text. */
    public String measureTypeArea() { return pref().getString("measureTypeArea", "0"); }
    /**
     * Uses the same unit array as lengths, so an index here means that unit squared, matching how
     * Utils.measureArea divides by metersPerUnit squared.
     */
    public void setMeasureTypeArea(String index) { put("measureTypeArea", index); }

    public String getDefaultLineColor() { return pref().getString("defaultLineColor", "#FF0000"); }
    /**
     * Defaults to red "#FF0000". HomeEditTest reads the stored value back with Color.parseColor,
     * so it is kept in a form that parser accepts.
     */
    public void setDefaultLineColor(String color) { put("defaultLineColor", color); }

    /** 1 normal, 2 satellite, 3 terrain, 4 hybrid. */
    public int getMapType() { return pref().getInt("mapType", 1); }
    /**
     * Any int is stored; no check keeps it within 1 to 4.
     */
    public void setMapType(int mapType) { put("mapType", mapType); }

    public int getMapShape() { return pref().getInt("mapShape", 0); }
    public void setMapShape(int mapShape) { put("mapShape", mapShape); }

    /** "Distance" or "Area". */
    public String getMapCurrentShape() { return pref().getString("mapCurrentShape", "Distance"); }
    public void setMapCurrentShape(String shape) { put("mapCurrentShape", shape); }

    public boolean getShowDistance() { return pref().getBoolean("showDistance", true); }
    public void setShowDistance(boolean show) { put("showDistance", show); }

    public boolean isGpsServiceEnable() { return pref().getBoolean("gpsServiceEnable", false); }
    /**
     * Same key and default as isGpsServiceEnable, so both names read one value.
     */
    public boolean getGpsServiceEnable() { return isGpsServiceEnable(); }
    public void setGpsServiceEnable(boolean enable) { put("gpsServiceEnable", enable); }

    /** Records whether GPS recording runs. */
    public void setRunning(boolean running) { put("isRunning", running); }

    public boolean getFabState() { return pref().getBoolean("fabState", false); }
    public void setFabState(boolean stopShown) { put("fabState", stopShown); }

    public boolean isUserLoggedin() { return pref().getBoolean("isUserLoggedin", false); }
    public void setUserLoggedin(boolean loggedIn) { put("isUserLoggedin", loggedIn); }

    public void setUserEmailId(String email) { put("userEmailId", email); }

    public boolean isUserSubscribed() { return pref().getBoolean("isUserSubscribed", false); }
    public void setUserSubscribed(boolean subscribed) { put("isUserSubscribed", subscribed); }

    /**
     * Both subscription dates read as the empty string until they are set.
     */
    public String getSub_ExpiryDate() { return pref().getString("sub_ExpiryDate", ""); }
    public void setSub_ExpiryDate(String date) { put("sub_ExpiryDate", date); }
    public String getSub_CurrentDate() { return pref().getString("sub_CurrentDate", ""); }
    public void setSub_CurrentDate(String date) { put("sub_CurrentDate", date); }

    public boolean isMediaPermissionGranted() { return pref().getBoolean("mediaPermissionGranted", false); }
    public void setMediaPermissionGranted(boolean granted) { put("mediaPermissionGranted", granted); }

    public boolean isAlarmSettings() { return pref().getBoolean("alarmSettings", false); }
    public void setAlarmSettings(boolean allowed) { put("alarmSettings", allowed); }

    public void setFCMDeviceToken(String token) { put("fcmDeviceToken", token); }

    /** The total text shown for a saved measure, e.g. "Line: 1.20 km". */
    public String getDistance(String pointId) { return pref().getString("distance_" + pointId, ""); }
    /**
     * The key is "distance_" plus the point id, so each measure keeps its own text. For example,
     * "p1" uses "distance_p1". Saving again overwrites the text, and a measure never saved reads
     * as "".
     */
    public void saveDistance(String pointId, String text) { put("distance_" + pointId, text); }

    /**
     * Writes all eight profile fields into one JSON object string under key, so one put replaces
     * the whole profile at once.
     */
    public void setUserProfile(Context context, String key, ProfileModel profile) {
        JSONObject json = new JSONObject();
        try {
            json.put("Fname", profile.getFname());
            json.put("Lname", profile.getLname());
            json.put("User_id", profile.getUser_id());
            json.put("UserId", profile.getUserId());
            json.put("PhoneNumber", profile.getPhoneNumber());
            json.put("CompanyName", profile.getCompanyName());
            json.put("Reference", profile.getReference());
            json.put("AboutMe", profile.getAboutMe());
        } catch (JSONException e) {
            // With fixed property names and non-numeric values this is not expected to throw, so
            // any failure is rethrown unchecked rather than declared.
            throw new IllegalStateException(e);
        }
        put(key, json.toString());
    }

    /** The profile setUserProfile stored under key; an empty one when none is. */
    public ProfileModel getUserProfile(Context context, String key) {
        // Starts from an empty ProfileModel, so a missing key still returns an object and never
        // null.
        ProfileModel profile = new ProfileModel();
        try {
            // A missing key reads as "{}", which parses to an empty object. Only stored text that
            // is not a JSON object reaches the catch.
            JSONObject json = new JSONObject(pref().getString(key, "{}"));
            // optString returns "" for an absent property. A field that was null when saved is
            // dropped by JSONObject.put and therefore comes back as "".
            profile.setFname(json.optString("Fname"));
            profile.setLname(json.optString("Lname"));
            profile.setUser_id(json.optString("User_id"));
            profile.setUserId(json.optString("UserId"));
            profile.setPhoneNumber(json.optString("PhoneNumber"));
            profile.setCompanyName(json.optString("CompanyName"));
            profile.setReference(json.optString("Reference"));
            profile.setAboutMe(json.optString("AboutMe"));
        } catch (JSONException e) {
            // Stored text that cannot be parsed fails as IllegalStateException instead of
            // returning an empty profile.
            throw new IllegalStateException(e);
        }
        return profile;
    }
}
