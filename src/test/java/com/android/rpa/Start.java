/*
 * Builds StartActivity while the server process runs and saves a PNG of its window, plus one of
 * its latest dialog when that dialog is showing. After each PNG it prints every visible non-empty
 * text in that view tree to standard output.
 */
package com.android.rpa;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (its host here), with the stand-in servers: launches StartActivity, writes PNG screenshots
 * of what shows under target/ and prints the texts on screen. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Process server = AppHost.server();
        Activity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        shot(a.getWindow().getDecorView(), "target/start-activity.png");
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) shot(d.getWindow().getDecorView(), "target/start-dialog.png");
        server.destroy();
    }

    /**
     * Draws v onto a white bitmap of v's size, clamped to at least 1x1 so that an unmeasured view
     * still gives a valid bitmap, and writes it as a PNG. PNG ignores the quality value, and the
     * target folder must already exist.
     */
    static void shot(View v, String file) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        b.eraseColor(0xffffffff);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + file);
        print(v);
    }

    static void print(View v) {
        // Skips hidden or gone views together with their children; texts print depth-first in
        // child order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
