/*
 * Declares a separate Realm schema containing only Entry.
 */
package com.calvirel.easternow.models;

import io.realm.annotations.RealmModule;

@RealmModule(classes = Entry.class)
public class UserModule {

}
