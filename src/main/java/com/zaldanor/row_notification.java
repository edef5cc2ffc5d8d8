/*
 * Mutable holder of id, title, text, an int flag, status and url. Every field has a setter and all
 * but status have a getter; flag is 0 and the strings are null until set.
 */
package com.zaldanor;

public class row_notification {
    String id;
    String title;
    String text;
    int flag;
    String status;
    String url;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
    public void setStatus(String status) { this.status = status; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
