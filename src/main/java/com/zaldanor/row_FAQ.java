/*
 * Mutable holder of four string fields, id, soal, javab and flag, each with a plain getter and
 * setter, no checks and null until set.
 */
package com.zaldanor;

public class row_FAQ {
    String id;
    String soal;
    String javab;
    String flag;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSoal() { return soal; }
    public void setSoal(String soal) { this.soal = soal; }
    public String getJavab() { return javab; }
    public void setJavab(String javab) { this.javab = javab; }
    public String getFlag() { return flag; }
    public void setFlag(String flag) { this.flag = flag; }
}
