/*
 * Wraps one private SharedPreferences file that holds the start time and the early-access flag.
 * Each put goes through editor(). Outside a batch, editor() returns a fresh Editor and write()
 * applies it asynchronously at once. Between edit() and commit(), every put reuses mEditor,
 * write() skips it, and commit() writes all the batched changes synchronously and ends the batch.
 * Keys never written read as 0 or false.
 */
package com.calvirel.easternow.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings. A put between edit() and commit() is written on commit; any other put is
 * written at once.
 */
public class Preferences {

    private static final String START_DATE = "com.calvirel.easternow.startDate";
    private static final String EARLY_ACCESS = "com.calvirel.easternow.earlyAccess";

    private static Preferences sInstance;
    private SharedPreferences mPreferences;
    /**
     * Non-null only between edit() and commit(); while set, it marks an open batch.
     */
    private SharedPreferences.Editor mEditor;

    private Preferences(Context context) {
        mPreferences = context.getSharedPreferences("com.calvirel.easternow", Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Preferences(context.getApplicationContext());
        }
        return sInstance;
    }

    public long getLong(String key) {
        // An absent key reads as 0, so a start time never saved comes back as 0.
        return getLong(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void put(String key, long value) {
        write(editor().putLong(key, value));
    }

    public void put(String key, boolean value) {
        write(editor().putBoolean(key, value));
    }

    public void edit() {
        mEditor = mPreferences.edit();
    }

    /**
     * Must follow edit(), since mEditor is null otherwise; it is cleared afterwards so later puts
     * write at once again.
     */
    public void commit() {
        mEditor.commit();
        mEditor = null;
    }

    private SharedPreferences.Editor editor() {
        return mEditor != null ? mEditor : mPreferences.edit();
    }

    private void write(SharedPreferences.Editor editor) {
        // Identity check: the batch editor is left for commit(), while a one-off editor is applied
        // here.
        if (editor != mEditor) {
            editor.apply();
        }
    }

    public boolean getIsEarlyAccess() {
        return getBoolean(EARLY_ACCESS);
    }

    public void setEarlyAccess(boolean earlyAccess) {
        put(EARLY_ACCESS, earlyAccess);
    }

    public long getStartTime() {
        return getLong(START_DATE);
    }

    public void setStartTime(long startTime) {
        put(START_DATE, startTime);
    }
}
