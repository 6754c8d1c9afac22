package com.galtara.afrocomix.models;

/**
 * Base class of every persisted model. Holds the three columns that every table shares: the local
 * row id, the server id and the creation time in epoch seconds.
 */
public class Model {

    protected int localId;
    protected int id;
    protected int createdAt;

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }
}
