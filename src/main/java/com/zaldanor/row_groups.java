/*
 * Plain holder for one group row: ID, name and a load flag, all set and read through accessors.
 */
package com.zaldanor;

public class row_groups {

    String IdGroup;
    String NameGroup;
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
    
    public void setIdGroup(String IdGroup){this.IdGroup = IdGroup;}
    public void setNameGroup(String NameGroup){ this.NameGroup = NameGroup;}
    public String getIdGroup(){return this.IdGroup;}
    public String getNameGroup(){return  NameGroup;}
}
