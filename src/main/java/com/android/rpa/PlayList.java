/*
 * Plain settings holder. The web strings default to empty, free defaults to true with freecount
 * 180, and both PlayInfo lists start empty.
 */
package com.android.rpa;

import java.util.ArrayList;
import java.util.List;

public class PlayList {
    String moreUrl="";
    String payurl="";
    String web_home="";
    String web_about="";
    String web_school="";
    boolean free = true;
    int freecount =180 ;

    List<PlayInfo> l1 = new ArrayList<PlayInfo>();
    List<PlayInfo> l2 = new ArrayList<PlayInfo>();

    String ver = "1.0";
    String download = "http://www.app.example/ai.apk" ;
}
