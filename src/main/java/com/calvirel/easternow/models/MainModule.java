/*
 * Declares the Realm schema of Day, Info, Location and Moment.
 */
package com.calvirel.easternow.models;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {
        Day.class,
        Info.class,
        Location.class,
        Moment.class})
public class MainModule {

}
