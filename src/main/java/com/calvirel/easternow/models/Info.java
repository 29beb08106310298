/*
 * Realm record for a piece of related information keyed by identifier, with a title, a text and a
 * template, all required non-null strings; Moment links to a list of these.
 */
package com.calvirel.easternow.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class Info extends RealmObject {

    @PrimaryKey
    @Required
    private String identifier;

    @Required
    private String title;

    @Required
    private String text;

    @Required
    private String template;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public Info() { }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

}
