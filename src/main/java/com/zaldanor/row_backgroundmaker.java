/*
 * Mutable holder of id, name, url and a loaded flag. id can be set but has no getter, and the
 * other three have both.
 */
package com.zaldanor;

public class row_backgroundmaker {
    int id;
    String name;
    String url;
    boolean loaded;

    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public boolean isLoaded() { return loaded; }
    public void setLoaded(boolean loaded) { this.loaded = loaded; }
}
