/*
 * Plain holder for one message row: group, sub-group and message IDs, the text, a show value, a
 * list position and a CheckBox, all reached through getters and setters.
 */
package com.zaldanor;

import android.widget.CheckBox;

public class row_TextMessage {
    String IdGroup;
    String IdSubGroup;
    String IdMessage;
    String Message;
    /**
     * show is kept as text, not a boolean, and this class places no limit on its values.
     */
    String show;
     /**
      * Holds the CheckBox view itself, so code holding the row can read or change its checked
      * state directly.
      */
     CheckBox checkBox;
    int position;

    public void setShow(String show){this.show = show;}
    public String getShow(){return this.show;}
    public void setIdGroup(String IdGroup){this.IdGroup = IdGroup;}
    public String getIdGroup(){return this.IdGroup;}
    public void setIdSubGroup(String IdSubGroup){this.IdSubGroup = IdSubGroup;}
    public String getIdSubGroup(){return this.IdSubGroup;}
    public void setIdMessage(String IdMessage){this.IdMessage = IdMessage;}
    public void setMessage(String Message){this.Message = Message;}
    public String getIdMessage(){return this.IdMessage;}
    public String getMessage(){return this.Message;}

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCheckBox(CheckBox check){
        this.checkBox = check;
    }
    public CheckBox getCheckBox(){
        return checkBox;
    }
}
