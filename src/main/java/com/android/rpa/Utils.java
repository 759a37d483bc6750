/*
 * Static helpers: a short toast shown with the application context MyApp.mApp, and null-or-empty
 * checks for collections and arrays.
 */
package com.android.rpa;

import android.widget.Toast;

import java.util.Collection;

public class Utils {

    public static void toast(final CharSequence text) {
          Toast.makeText(MyApp.mApp, text, Toast.LENGTH_SHORT).show();
    }





    /**
     * 判断集合是不是为空
     */
    public static boolean isEmptyArray(Collection c) {
        // A null collection and a size of zero both count as empty, so callers need no separate
        // null check.
        return c == null || c.size() == 0;
    }

    /**
     * 判断集合是不是为空
     */
    public static <T> boolean isEmptyArray(T[] arr) {
        return arr == null || arr.length == 0;
    }


}
