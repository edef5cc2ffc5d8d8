/*
 * Pairs a filterName with an int filterIMG, both set by the constructor and changeable later
 * through setters.
 */
package com.zaldanor;

public class row_spinerVoice {
    String filterName;
    int filterIMG;
    /**
     * No null check is made, so a null name is stored as given.
     */
    public row_spinerVoice(String filterName, int filterIMG){
        this.filterIMG = filterIMG;
        this.filterName = filterName;
    }
    public String getFilterName(){return this.filterName;}
    public int getFilterIMG(){return this.filterIMG;}
    public void setFilterName(String filterName){this.filterName = filterName;}
    public void setFilterIMG(int filterIMG){this.filterIMG = filterIMG;}
}
