/*
 * Opens one Realm file, user.realm, limited to the classes in UserModule, and shares it through a
 * lazily created singleton. closeInstance() closes the Realm and clears the slot, so the next
 * with() opens it again. Queries return the stored entries, and getRealm() hands out the open
 * Realm itself.
 */
package com.calvirel.easternow.app;

import android.content.Context;

import com.calvirel.easternow.models.Entry;
import com.calvirel.easternow.models.UserModule;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;

/**
 * The person's entries: one per completed moment.
 */
public class UserDatabase {

    private static UserDatabase sInstance;
    private Realm mRealm;

    private UserDatabase() {
        mRealm = Realm.getInstance(new RealmConfiguration.Builder()
                .name("user.realm")
                .modules(new UserModule())
                .build());
    }

    /**
     * The context goes unused; Realm must already be initialised, which the application does in
     * onCreate.
     */
    public static UserDatabase with(Context context) {
        if (sInstance == null) {
            sInstance = new UserDatabase();
        }
        return sInstance;
    }

    public static UserDatabase getInstance() {
        return sInstance;
    }

    public void closeInstance() {
        mRealm.close();
        sInstance = null;
    }

    public Realm getRealm() {
        return mRealm;
    }

    public List<Entry> getEntries() {
        return mRealm.where(Entry.class).findAll();
    }

    /**
     * Null when the moment has no entry.
     */
    public Entry getEntry(String momentId) {
        // findFirst returns the first entry whose momentIdentifier matches, or null when none
        // does.
        return mRealm.where(Entry.class).equalTo("momentIdentifier", momentId).findFirst();
    }
}
