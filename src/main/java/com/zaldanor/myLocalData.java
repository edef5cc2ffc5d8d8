/*
 * Process-wide active flag: 1 active, -1 inactive, 0 before any set.
 */
package com.zaldanor;

public class myLocalData {
    static int isActive;
    public static void setIsActive (int checkAc) {
        isActive=checkAc;
    }
    public static int getIsActive() {
        return isActive;
    }
}
