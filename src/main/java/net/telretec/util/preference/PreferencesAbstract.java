/*
 * A base class that wraps one SharedPreferences object with typed getters and setters. mSettings
 * must be assigned (PreferencesGlobal does this in its constructor) before any getter or setter
 * runs, since each one dereferences it. Getters return the given default when the key is absent.
 */
package net.telretec.util.preference;

import android.content.ContextWrapper;
import android.content.SharedPreferences;

public abstract class PreferencesAbstract {

    public ContextWrapper cContext;

    /**
     * Package-private, so subclasses in this package can assign it directly. setmSettings replaces
     * it from outside.
     */
    SharedPreferences mSettings;

    public PreferencesAbstract() {

    }

    private SharedPreferences getDefaultSettings() {
        return null;
    }

    public void generateSettings() {
        setmSettings(getDefaultSettings());
    }

    public Boolean getBoolValue(String KEY, Boolean defValue) {
        return mSettings.getBoolean(KEY, defValue);
    }


    public float getFloatValue(String KEY, float defValue) {
        return mSettings.getFloat(KEY, defValue);
    }


    public int getIntValue(String KEY, int defValue) {
        return mSettings.getInt(KEY, defValue);
    }


    public long getLongValue(String KEY, long defValue) {
        return mSettings.getLong(KEY, defValue);
    }


    public String getStringValue(String KEY, String defValue) {
        return mSettings.getString(KEY, defValue);
    }


    public SharedPreferences getmSettings() {
        return mSettings;
    }


    public void setBoolValue(String KEY, Boolean value) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(KEY, value);
        // commit() writes to disk synchronously before returning. The boolean, float, int and long
        // setters all do this.
        editor.commit();
    }


    public void setFloatValue(String KEY, int value) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putFloat(KEY, value);
        editor.commit();
    }


    public void setIntValue(String KEY, int value) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(KEY, value);
        editor.commit();
    }


    public void setLongValue(String KEY, long value) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putLong(KEY, value);
        editor.commit();
    }


    public void setStringValue(String KEY, String value) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(KEY, value);
        // Strings use apply(), which updates memory at once and writes to disk in the background,
        // so the call returns before the file is saved.
        editor.apply();
    }


    public void setmSettings(SharedPreferences mSettings) {
        this.mSettings = mSettings;
    }


}
