/*
 * Wraps one MixpanelAPI instance, created once from the application context, and turns each user
 * action into a named Mixpanel event. Actions about a moment attach its identifier under the
 * property "moment", and completion also adds a "completed" flag. Every other action sends the
 * bare event name with no properties. flush() asks the library to send whatever it has queued.
 */
package com.calvirel.easternow.app;

import android.content.Context;

import com.calvirel.easternow.utilities.Constants;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one Mixpanel event per tracked action, with the moment or flag it concerns.
 */
public class Analytics {

    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static Analytics sInstance;
    private MixpanelAPI mMixpanel;

    private Analytics(Context context) {
        mMixpanel = MixpanelAPI.getInstance(context, Constants.MIXPANEL_PROJECT_ID, false);
    }

    public static Analytics getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context rather than the caller's, so an activity passed in is
            // not held by the singleton.
            sInstance = new Analytics(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * singletonMap gives an immutable map with exactly one entry, which is all a one-property
     * event needs.
     */
    private void track(String event, String property, Object value) {
        mMixpanel.trackMap(event, Collections.singletonMap(property, value));
    }

    public void trackMomentsViewed() {
        mMixpanel.track("Moments Viewed");
    }

    public void trackMomentSelected(String momentId) {
        track("Moment Selected", "moment", momentId);
    }

    public void trackViewMoment(String momentId) {
        track("View Moment", "moment", momentId);
    }

    /**
     * Two properties don't fit track(), so this builds a HashMap and calls trackMap directly.
     */
    public void trackMomentCompleted(String momentId, boolean completed) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("moment", momentId);
        properties.put("completed", completed);
        mMixpanel.trackMap("Moment Completed", properties);
    }

    public void trackStartShare() {
        mMixpanel.track("Start Share");
    }

    public void trackMapViewed() {
        mMixpanel.track("Map Viewed");
    }

    public void trackProgressShared() {
        mMixpanel.track("Progress Shared");
    }

    public void trackRequestEarlyAccess() {
        mMixpanel.track("Request Early Access");
    }

    public void trackSettingsSelected() {
        mMixpanel.track("Settings Selected");
    }

    public void trackSettingsToggleSound() {
        mMixpanel.track("Settings Toggle Sound");
    }

    public void trackSettingsTappedLink() {
        mMixpanel.track("Settings Tapped Link");
    }

    public void trackSettingsChangeStartDate() {
        mMixpanel.track("Settings Change Start Date");
    }

    public void trackSettingsResetProgress() {
        mMixpanel.track("Settings Reset Progress");
    }

    /**
     * Asks the Mixpanel library to send the events it has queued so far.
     */
    public void flush() {
        mMixpanel.flush();
    }
}
