/*
 * Pair of an int id and a name, set by the constructor, with getters only.
 */
package com.zaldanor;

public class row_bgmakersetting {
    int id;
    String name;

    public row_bgmakersetting(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }
    public String getName() { return name; }
}
