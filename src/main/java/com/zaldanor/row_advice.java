/*
 * Mutable holder of seven string fields with plain getters and setters, no validation and null
 * until set. show is the exception: it has a setter but no getter, so reading it needs direct
 * field access from within the package.
 */
package com.zaldanor;

public class row_advice {
    String id;
    String title;
    String comment;
    String show;
    String state;
    String action;
    String txt_btn;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public void setShow(String show) { this.show = show; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getTxt_btn() { return txt_btn; }
    public void setTxt_btn(String txt_btn) { this.txt_btn = txt_btn; }
}
