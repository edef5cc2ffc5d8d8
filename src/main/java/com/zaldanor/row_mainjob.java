/*
 * Mutable holder of action, description, an int priority and txtbuton. All four have setters and
 * all but txtbuton have getters; priority is 0 until set.
 */
package com.zaldanor;

public class row_mainjob {
    String action;
    String description;
    int priority;
    String txtbuton;

    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    public void setTxtbuton(String txtbuton) { this.txtbuton = txtbuton; }
}
