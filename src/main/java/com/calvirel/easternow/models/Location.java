/*
 * Realm record for a named place keyed by identifier, with a position held in two floats that
 * default to 0 when unset; Moment points to one of these.
 */
package com.calvirel.easternow.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class Location extends RealmObject {

    @PrimaryKey
    @Required
    private String identifier;

    @Required
    private String name;

    /**
     * Stored without any range check, so negative values or values above 100 are kept as given.
     */
    private float xPercentage;

    private float yPercentage;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getxPercentage() {
        return xPercentage;
    }

    public void setxPercentage(float xPercentage) {
        this.xPercentage = xPercentage;
    }

    public float getyPercentage() {
        return yPercentage;
    }

    public void setyPercentage(float yPercentage) {
        this.yPercentage = yPercentage;
    }

}
