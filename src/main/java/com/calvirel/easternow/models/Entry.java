/*
 * Realm record pairing a moment identifier with a required date; the identifier is the primary
 * key, so each moment has at most one Entry. It belongs to the UserModule schema rather than the
 * one holding Moment.
 */
package com.calvirel.easternow.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

public class Entry extends RealmObject {

    @PrimaryKey
    @Required
    private String momentIdentifier;

    @Required
    private Date date;

    public String getMomentIdentifier() {
        return momentIdentifier;
    }

    public void setMomentIdentifier(String momentIdentifier) {
        this.momentIdentifier = momentIdentifier;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

}
