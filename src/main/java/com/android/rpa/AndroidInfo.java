/*
 * Plain holder for one screen element's attributes; index starts at zero.
 */
package com.android.rpa;

public class AndroidInfo {
    public String text;
    public String cls;
    public String pakeage;
    public String resourceid;
    public String xpath;
    public String des;
    public int index = 0;
}
