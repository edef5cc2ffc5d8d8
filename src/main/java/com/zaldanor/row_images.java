/*
 * Mutable holder of three string fields, id, name1 and show, each with a getter and setter and
 * null until set.
 */
package com.zaldanor;

public class row_images {
    String id;
    String name1;
    String show;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName1() { return name1; }
    public void setName1(String name1) { this.name1 = name1; }
    public String getShow() { return show; }
    public void setShow(String show) { this.show = show; }
}
