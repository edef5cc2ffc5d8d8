/*
 * Mutable holder of three int ids (id, id_g, id_s), name, url, comment, and two int fields, state
 * and duration. Every field has a setter, but state and duration have no getters; the ints start
 * at 0 and the strings at null.
 */
package com.zaldanor;

public class row_voicemessage {
    int id;
    int id_g;
    int id_s;
    String name;
    String url;
    String comment;
    int state;
    int duration;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getId_g() { return id_g; }
    public void setId_g(int id_g) { this.id_g = id_g; }
    public int getId_s() { return id_s; }
    public void setId_s(int id_s) { this.id_s = id_s; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public void setState(int state) { this.state = state; }
    public void setDuration(int duration) { this.duration = duration; }
}
