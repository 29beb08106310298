/*
 * Stand-in for Realm's RealmList (see Realm.java): a stored list of links to other objects.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
