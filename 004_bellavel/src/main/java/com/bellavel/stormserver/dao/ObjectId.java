package com.bellavel.stormserver.dao;

/**
 * Par identificador / valor.
 */
public class ObjectId {

    private String id;
    private String value;

    public ObjectId() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
