/*
 * Plain holder for one sub-group row: group and sub-group IDs, name, list position, a load flag
 * and a TextView. It has getters and setters and no other logic.
 */
package com.zaldanor;

import android.widget.TextView;

public class row_SubGroups {
    String IdGroup;
    String NameSubGroup;
    String IdSubGroup;
    int posotion;
    /**
     * Holds the view object itself, not text, so code holding the row can change the shown count
     * through it.
     */
    TextView txtCountSubGroup;
    /**
     * Starts false until setLoad is called.
     */
    boolean load;


    public boolean isLoad() {
        return load;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }

    public void setIdGroup(String id){this.IdGroup = id;}
    public String getIdGroup(){return this.IdGroup;}
    public void setIdSubGroup(String id){this.IdSubGroup = id;}
    public String getIdSubGroup(){return this.IdSubGroup;}
    public void setNameSubGroup(String name){this.NameSubGroup=name;}
    public String getNameSubGroup(){return this.NameSubGroup; }
    public int getPosotion() {
        return posotion;
    }

    public void setPosotion(int posotion) {
        this.posotion = posotion;
    }

    public TextView getTxtCountSubGroup() {
        return txtCountSubGroup;
    }

    public void setTxtCountSubGroup(TextView txtCountSubGroup) {
        this.txtCountSubGroup = txtCountSubGroup;
    }
}
