/*
 * Stand-in for Realm's RealmObject (see Realm.java): the base of every stored class.
 */
package io.realm;

public abstract class RealmObject {

    /**
     * The Realm that holds this object; null while it is not stored.
     */
    transient Realm realm;

    /**
     * False once the object is deleted or its Realm is closed; an object never stored is valid.
     */
    public final boolean isValid() {
        return realm == null || realm.contains(this);
    }

    public final void deleteFromRealm() {
        realm.remove(this);
    }
}
