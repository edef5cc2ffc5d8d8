/*
 * Plain holder for one audio sub-group entry: its name, id, id_g, list position and a load flag,
 * with no logic beyond getters and setters.
 */
package com.zaldanor;

public class row_audiosSubgroup {
    String subgroupName;
    /**
     * id and id_g stay 0 until their setters are called.
     */
    int id;
    int id_g;
    int position;
    boolean load;

    public int getId() {
        return id;
    }
    public String getSubgroupName() {
        return subgroupName;
    }
    public int getId_g() {
        return id_g;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSubgroupName(String subgroupName) {
        this.subgroupName = subgroupName;
    }

    public void setId_g(int id_g) {
        this.id_g = id_g;
    }

    public int getPosition() {
        return position;
    }

    public boolean isLoad() {
        return load;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }
}
