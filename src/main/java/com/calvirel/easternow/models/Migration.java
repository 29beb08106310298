/*
 * Realm migration that makes Moment.endHour required on any upgrade and logs a message when the
 * stored version is 6.
 */
package com.calvirel.easternow.models;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();
        // Marks Moment.endHour non-nullable, as the model declares it, unless an earlier
        // migration already has.
        if (schema.get("Moment").isNullable("endHour")) {
            schema.get("Moment").setNullable("endHour", false);
        }

        if (oldVersion == 6) {
            Log.d("MIGRATION", "1 is tripped");
        }
    }

    /**
     * Any two Migration instances are equal and share one hash code, so Realm configurations built
     * with separate instances still compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Migration;
    }

    @Override
    public int hashCode() {
        return Migration.class.hashCode();
    }

}
