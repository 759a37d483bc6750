/*
 * Command list node; farther points to an enclosing list, null at the root.
 */
package com.android.rpa;

import java.util.ArrayList;
import java.util.List;

public class AppList {
    List<command> commands = new ArrayList<>();
    AppList farther = null;
    String Title = "";
}
