/*
 * Holder of three string fields: title and text have getters and setters, and id has a setter
 * only.
 */
package com.zaldanor;

public class row_help {
    String id;
    String title;
    String text;

    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
