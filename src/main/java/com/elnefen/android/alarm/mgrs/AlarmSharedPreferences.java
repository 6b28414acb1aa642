/*
 * Reads and writes alarm settings as key-value pairs in one private SharedPreferences file,
 * reached through the application context. Each key has a static getter and setter pair: saved
 * alarms as one JSON string, a flag for whether stored alarms moved to JSON, a flag for whether
 * the force-close warning was shown, the keep-screen-on choice, and a flag for whether default
 * alarms were made. Every method opens the same file by name, so the class holds no state of its
 * own, and a value written by a setter is what the next getter reads.
 */
package com.elnefen.android.alarm.mgrs;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnefen.android.alarm.HTVApplication;

public class AlarmSharedPreferences {

    /**
     * Every method opens this same file name, so changing it would hide all values already saved
     * under the old name.
     */
    private static final String SHARED_PREFS_FILENAME       = "HB_AlarmPreferences";
    private static final String SAVEDALARMS_JSON            = "SAVEDALARMS_JSON";
    private static final String SWITCHEDTO_JSON             = "SWITCHEDTO_JSON";
    private static final String FORCECLOSE_WARNED           = "FORCECLOSE_WARNED";
    private static final String KEEPSCREEN_ON               = "KEEPSCREEN_ON";
    private static final String DEFAULTALARMS_CREATED       = "DEFAULTALARMS_CREATED";
    /************************/
    /*      SAVE ALARM      */
    /************************/

    /*
    Saved alarms in JSON format
     */
    public static String getAlarmJson() {
        SharedPreferences settings = HTVApplication.appContext().getSharedPreferences(SHARED_PREFS_FILENAME,Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no alarms were ever saved.
        return settings.getString(SAVEDALARMS_JSON, "");
    }

    public static void setAlarmJson(String json) {
        SharedPreferences settings = HTVApplication.appContext().getSharedPreferences(SHARED_PREFS_FILENAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SAVEDALARMS_JSON, json);
        // commit writes to disk before returning; its boolean result is not checked.
        editor.commit();
    }

    /*
    Whether saved alarms have been switched to JSON
     */
    public static boolean getSwitchedToJson() {
        SharedPreferences settings = HTVApplication.appContext().getSharedPreferences(SHARED_PREFS_FILENAME,Context.MODE_PRIVATE);
        // False until setSwitchedToJson(true) is called, so a fresh install reports that alarms
        // have not been switched.
        return settings.getBoolean(SWITCHEDTO_JSON, false);
    }

    public static void setSwitchedToJson(boolean switched) {
        SharedPreferences settings = HTVApplication.appContext().getSharedPreferences(SHARED_PREFS_FILENAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(SWITCHEDTO_JSON, switched);
        editor.commit();
    }

    /*
    Whether the force-close warning has been shown
     */
    public static boolean getForceCloseWarning() {
        SharedPreferences settings = HTVApplication.appContext().getSharedPreferences(SHARED_PREFS_FILENAME,Context.MODE_PRIVATE);
        // False until the warning is recorded as shown.
        return settings.getBoolean(FORCECLOSE_WARNED, false);
    }

    public static void setForceCloseWarning(boolean warned) {
        SharedPreferences settings = HTVApplication.appContext().getSharedPreferences(SHARED_PREFS_FILENAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(FORCECLOSE_WARNED, warned);
        editor.commit();
    }

    /*
    Did they set the keep screen on or off
     */
    public static boolean getKeepScreenOn()
    {
        SharedPreferences settings = HTVApplication.appContext().getSharedPreferences(SHARED_PREFS_FILENAME,Context.MODE_PRIVATE);
        // Defaults to true, so the screen is kept on unless the user has turned it off.
        return settings.getBoolean(KEEPSCREEN_ON, true);
    }

    public static void setKeepScreenOn(boolean preference)
    {
        SharedPreferences settings = HTVApplication.appContext().getSharedPreferences(SHARED_PREFS_FILENAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(KEEPSCREEN_ON, preference);
        editor.commit();
    }

    public static boolean getDefaultAlarmsCreated()
    {
        SharedPreferences settings = HTVApplication.appContext().getSharedPreferences(SHARED_PREFS_FILENAME,Context.MODE_PRIVATE);
        // False on a fresh install, which signals that the default alarms have not been made yet.
        return settings.getBoolean(DEFAULTALARMS_CREATED, false);
    }

    public static void setDefaultAlarmsCreated(boolean created)
    {
        SharedPreferences settings = HTVApplication.appContext().getSharedPreferences(SHARED_PREFS_FILENAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(DEFAULTALARMS_CREATED, created);
        editor.commit();
    }
}
