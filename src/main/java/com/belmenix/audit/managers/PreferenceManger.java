/*
 * Wraps one private preferences file so callers can read and write single string, long, int and
 * boolean values by key. getInstance creates the instance once but replaces the static context on
 * every call, so every method uses the context passed most recently. Each getter and setter
 * reopens the file from that context. With no context, getters return their defaults and setters
 * write nothing. Writes use commit, which blocks the calling thread until the value is saved.
 */
package com.belmenix.audit.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton wrapper for SharedPreferences CRUD
 *
 */
public class PreferenceManger {
    /**
     * Name of the preferences file; it is opened with MODE_PRIVATE, so only this app can access
     * it.
     */
    public static final String MyPREFERENCES = "com.belmenix.prefs";

    /**
     * Holds whichever preferences object a method opened last; every method reassigns it before
     * use.
     */
    SharedPreferences sharedpreferences;
    private static Context ctx;
    private static PreferenceManger mInstancse;
    public static PreferenceManger getInstance(Context _ctx)
    {
        // The context is overwritten even when the instance already exists, so later calls change
        // the context used by earlier holders of the instance.
        ctx = _ctx;
        if (mInstancse == null )
        {
            mInstancse = new PreferenceManger();
        }

        return mInstancse;
    }

    // getter
    public String getStringPreference(String value){
        // An absent key and a missing context both yield an empty string, so callers cannot tell a
        // stored empty value from none.
        String response = "";
        if (ctx != null) {
            sharedpreferences = ctx.getSharedPreferences(MyPREFERENCES,
                    Context.MODE_PRIVATE);
            response = sharedpreferences.getString(value, "");

        }
        return response;

    }
    public void putStringPreference(String key, String value){

        if (ctx != null) {
            sharedpreferences = ctx.getSharedPreferences(MyPREFERENCES,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(key, value);
            // commit writes before returning, so a getter called right afterwards sees the new
            // value.
            editor.commit();
        }

    }

    public long getLongPreference(String value){
        // A result of 0 means either a stored zero or an absent key.
        long response = 0;
        if (ctx != null) {
            sharedpreferences = ctx.getSharedPreferences(MyPREFERENCES,
                    Context.MODE_PRIVATE);
            response = sharedpreferences.getLong(value, 0);

        }
        return response;

    }
    public void putLongPreference(String key, long value){

        if (ctx != null) {
            sharedpreferences = ctx.getSharedPreferences(MyPREFERENCES,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }

    }
    public int getIntPreference(String value){
        // As with longs, 0 stands for both a stored zero and a missing key or context.
        int response = 0;
        if (ctx != null) {
            sharedpreferences = ctx.getSharedPreferences(MyPREFERENCES,
                    Context.MODE_PRIVATE);
            response = sharedpreferences.getInt(value, 0);

        }
        return response;

    }
    public void putIntPreference(String key, int value){

        if (ctx != null) {
            sharedpreferences = ctx.getSharedPreferences(MyPREFERENCES,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }

    }

    public boolean getBooleanPreference(String value){
        boolean response = false;
        if (ctx != null) {
            sharedpreferences = ctx.getSharedPreferences(MyPREFERENCES,
                    Context.MODE_PRIVATE);
            response = sharedpreferences.getBoolean(value, false);

        }
        return response;

    }
    /**
     * Same lookup as getBooleanPreference, but an absent key or missing context yields true, for
     * settings that start out enabled.
     */
    public boolean getBooleanPreferenceDefautlTrue(String value){
        boolean response = true;
        if (ctx != null) {
            sharedpreferences = ctx.getSharedPreferences(MyPREFERENCES,
                    Context.MODE_PRIVATE);
            response = sharedpreferences.getBoolean(value, true);

        }
        return response;

    }
    public void putBooleanPreference(String key, boolean value){

        if (ctx != null) {
            sharedpreferences = ctx.getSharedPreferences(MyPREFERENCES,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }

    }

}
