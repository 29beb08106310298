/*
 * Stand-in for Realm's RealmSchema (see Realm.java): the stored classes by name.
 */
package io.realm;

import org.json.JSONObject;

import java.util.Collection;

public class RealmSchema {

    private final JSONObject mStored;
    private final Collection<Class<?>> mClasses;

    RealmSchema(JSONObject stored, Collection<Class<?>> classes) {
        mStored = stored;
        mClasses = classes;
    }

    /**
     * Null when the schema has no class of that name.
     */
    public RealmObjectSchema get(String className) {
        for (Class<?> clazz : mClasses) {
            if (clazz.getSimpleName().equals(className)) {
                return new RealmObjectSchema(clazz, mStored.optJSONArray(className),
                        mStored.optJSONObject("required").optJSONArray(className));
            }
        }
        return null;
    }
}
