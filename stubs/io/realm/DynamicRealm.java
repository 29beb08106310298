/*
 * Stand-in for Realm's DynamicRealm (see Realm.java): the stored rows, seen by class name while a
 * migration runs.
 */
package io.realm;

import org.json.JSONObject;

import java.util.Collection;

public class DynamicRealm {

    private final RealmSchema mSchema;

    DynamicRealm(JSONObject stored, Collection<Class<?>> classes) {
        mSchema = new RealmSchema(stored, classes);
    }

    public RealmSchema getSchema() {
        return mSchema;
    }
}
