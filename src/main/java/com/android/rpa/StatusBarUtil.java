/*
 * Makes an activity's status bar translucent by adding the window flag, so content can draw behind
 * it.
 */
package com.android.rpa;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarUtil {
    //透明状态栏
    public static void setTranslucentStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
