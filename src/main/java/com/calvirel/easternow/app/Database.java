package com.calvirel.easternow.app;

import android.content.Context;

import com.calvirel.easternow.models.Day;
import com.calvirel.easternow.models.MainModule;
import com.calvirel.easternow.models.Migration;
import com.calvirel.easternow.models.Moment;
import com.calvirel.easternow.utilities.Constants;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The content: days and their moments, shipped as the asset content.json. The moments it hands
 * out carry their Day, which is not stored with them.
 */
public class Database {

    private static Database sInstance;
    private Realm mRealm;

    private Database() {
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("content.realm")
                .assetFile("content.json")
                .modules(new MainModule())
                .schemaVersion(Constants.CURRENT_DB)
                .migration(new Migration())
                .build();
        mRealm = Realm.getInstance(config);
    }

    public static Database with(Context context) {
        if (sInstance == null) {
            sInstance = new Database();
        }
        return sInstance;
    }

    /**
     * Null while no instance is open.
     */
    public static Database getInstance() {
        return sInstance;
    }

    public void closeInstance() {
        mRealm.close();
        sInstance = null;
    }

    /**
     * In day order, each moment given its day.
     */
    public List<Day> getDays() {
        List<Day> days = mRealm.where(Day.class).sort("dayOffset").findAll();
        for (Day day : days) {
            for (Moment moment : day.getMoments()) {
                moment.setDay(day);
            }
        }
        return days;
    }

    public long getMomentCount() {
        return mRealm.where(Moment.class).count();
    }

    public Moment getMoment(String identifier) {
        for (Day day : getDays()) {
            for (Moment moment : day.getMoments()) {
                if (moment.getIdentifier().equals(identifier)) {
                    return moment;
                }
            }
        }
        return null;
    }

    /**
     * Every moment in day order, dated from the given start.
     */
    public List<Moment> getMoments(Date start) {
        List<Moment> moments = new ArrayList<>();
        for (Day day : getDays()) {
            for (Moment moment : day.getMoments()) {
                moment.setDate(start);
                moments.add(moment);
            }
        }
        return moments;
    }
}
