/*
 * Mutable holder of an int id, a group name and a load flag, which are 0, null and false until
 * set.
 */
package com.zaldanor;

public class row_audiosGroup {
    int id;
    String groupName;
    boolean load;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public boolean isLoad() { return load; }
    public void setLoad(boolean load) { this.load = load; }
}
