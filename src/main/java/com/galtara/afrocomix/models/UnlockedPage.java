package com.galtara.afrocomix.models;

/**
 * Model class for unlocked comic pages
 */
public class UnlockedPage extends Model {

    public UnlockedPage() {
        // Constructor
    }

    /**
     * Stores the given value in the inherited id field. Nothing else is kept.
     */
    public UnlockedPage(int id) {
        this.id = id;
    }

}
