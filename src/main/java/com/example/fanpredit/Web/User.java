/*
 * Holds a user's numeric id, set once at construction.
 */
package com.example.fanpredit.Web;

public class User {
    private final int id;

    public User(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
