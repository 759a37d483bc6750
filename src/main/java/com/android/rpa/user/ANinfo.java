package com.android.rpa.user;

import java.util.List;

/**
 * Holds the attributes of one UI node; ans holds its child nodes, so instances form a tree. The
 * Boolean fields stay null until set, while the int geometry fields start at 0.
 */
public class ANinfo {
    public  Boolean checkedField;
    public  Boolean enabledField;
    public  Boolean focusedField;
    public  Boolean longclickableField;
    public  Boolean clickableField;
    public  Boolean scrollableField;
    public  Boolean selectedField;
    public  Boolean passwordField;
    public  String classField;
    public  String contentdescField;
    public  String packageField;
    public  String resourceidField;
    public  String textField;
    public   int index=0;
    public int left=0;
    public  int top =0;
    public  int width=0;
    public  int height=0;
    public String xpath;
    public  List<ANinfo> ans;
    public  Boolean MultiLine;
    public  String TooltipText;
    public  Boolean Editable;
    public  Boolean Dismissable;
    public  Boolean focusableField;
}
