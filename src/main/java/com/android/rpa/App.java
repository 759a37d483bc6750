/*
 * Mutable record holding one runnable item's schedule, title, command tree and run status.
 */
package com.android.rpa;

import java.util.ArrayList;
import java.util.List;

public class App {

    public boolean dingshi = false;
    List<String> times = new ArrayList<>();
    /**
     * Seven flags, all initially false.
     */
    Boolean weeks[] = {false, false, false, false, false, false, false};
    public String title = "";
    Boolean home = false;
    AppList applst = new AppList();
    int runcount = 1;
    boolean runstate = false;
    String randomText = "";
}
