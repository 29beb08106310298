/*
 * Stand-in for Realm's RealmObjectSchema (see Realm.java): one stored class while a migration runs.
 */
package io.realm;

import org.json.JSONArray;
import org.json.JSONException;

public class RealmObjectSchema {

    private final Class<?> mClass;
    private final JSONArray mRows;
    private final JSONArray mRequired;

    RealmObjectSchema(Class<?> clazz, JSONArray rows, JSONArray required) {
        mClass = clazz;
        mRows = rows;
        mRequired = required;
    }

    public boolean isNullable(String fieldName) {
        return indexOfRequired(fieldName) < 0;
    }

    private int indexOfRequired(String fieldName) {
        for (int i = 0; i < mRequired.length(); i++) {
            if (fieldName.equals(mRequired.optString(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A field already nullable or required as asked throws. Making a field required turns its
     * stored nulls into the field type's default: "" for text, false for a flag, 0 for numbers and
     * dates.
     */
    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        if (isNullable(fieldName) == nullable) {
            throw new IllegalStateException("Field is already " + (nullable ? "nullable" : "required") + ": " + fieldName);
        }
        if (nullable) {
            mRequired.remove(indexOfRequired(fieldName));
        } else {
            mRequired.put(fieldName);
        }
        try {
            Class<?> type = mClass.getDeclaredField(fieldName).getType();
            Object empty = type == String.class ? "" : type == Boolean.class ? (Object) false : 0;
            for (int i = 0; !nullable && mRows != null && i < mRows.length(); i++) {
                if (mRows.getJSONObject(i).isNull(fieldName)) {
                    mRows.getJSONObject(i).put(fieldName, empty);
                }
            }
        } catch (NoSuchFieldException | JSONException e) {
            throw new IllegalArgumentException(fieldName, e);
        }
        return this;
    }
}
