/*
 * Stand-in for Realm's RealmQuery (see Realm.java): filters and orders one class's objects.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RealmQuery<E> {

    private final List<E> mObjects;

    RealmQuery(List<E> objects) {
        mObjects = objects;
    }

    /**
     * Removes non-matching objects from the list at once, and a null value throws; Realm instead
     * adds a lazy condition and accepts null.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        for (Iterator<E> it = mObjects.iterator(); it.hasNext(); ) {
            if (!value.equals(get(it.next(), fieldName))) {
                it.remove();
            }
        }
        return this;
    }

    /**
     * Ascending by the field's value; equal values keep their stored order.
     */
    public RealmQuery<E> sort(final String fieldName) {
        Collections.sort(mObjects, (a, b) -> ((Comparable<Object>) get(a, fieldName)).compareTo(get(b, fieldName)));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(mObjects);
    }

    public E findFirst() {
        return mObjects.isEmpty() ? null : mObjects.get(0);
    }

    public long count() {
        return mObjects.size();
    }

    private static Object get(Object object, String fieldName) {
        for (Field field : Realm.fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                try {
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No field " + fieldName);
    }
}
