package com.android.rpa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;

import com.yorhp.recordlibrary.ScreenRecordUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/** The host's part (Android's, not the app's) for the tests: start, permissions and services. */
class AppHost {
    static ActivityController<StartActivity> main;

    /** Starts the app after the privacy agreement, with the app's static state fresh. */
    static StartActivity start() {
        XML.fControlView = null;
        XML.taskState = false;
        XML.task = null;
        FControlView.mWindowManager = null;
        FControlView.VipState = false;
        MyService.mService = null;
        StartActivity.freestate = true;
        StartActivity.freeCount = 0;
        StartActivity.SelectName = null;
        ScreenRecordUtil.getInstance().destroy();
        RuntimeEnvironment.getApplication().getSharedPreferences("is", Context.MODE_PRIVATE).edit().putBoolean("isfer", false).commit();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // intents that earlier tests started
        }
        main = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity a = main.get();
        // The version check runs on its own thread; wait for its answer (without the stand-in
        // server, message 889 opens the site), so that it does not land in the middle of a test.
        long end = System.currentTimeMillis() + 10000;
        while (a.pl == null && shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null && System.currentTimeMillis() < end) {
            idle();
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
        return a;
    }

    /** Grants every permission the app asks for and connects the accessibility service. */
    static void grantAll(StartActivity a) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.setupService(MyService.class).onServiceConnected();
        layout(a.getWindow().getDecorView());
        idle();
    }

    /** After grantAll, the user's taps: 开启所有权限, which starts the toolbar, then 确定 to screen capture. */
    static void allowAll(StartActivity a) {
        grantAll(a);
        a.findViewById(R.id.allquanxian).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** Runs the stand-in for the maker's servers in its own JVM, outside the Android sandbox. */
    static Process server() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "stand.in.MakerServer").inheritIO().start();
        for (int i = 0; i < 100; i++) {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", 443)) {
                return p;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        return p;
    }

    static EditText edit(Dialog d) {
        return (EditText) first(d.getWindow().getDecorView(), EditText.class);
    }

    static View first(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = first(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
