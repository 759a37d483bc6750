/*
 * Element locator: ET selects which of text, id or xpath applies.
 */
package com.android.rpa;

public class ElePath {
    public EleType ET = EleType.Text;
    public String text="";
    public String id = "";
    public String xpath = "";
}
