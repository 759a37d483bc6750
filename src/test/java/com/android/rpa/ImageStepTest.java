/*
 * Drives image-matching steps end to end under Robolectric. screen() paints a grey activity with
 * the same 40x40 noise patch in two places and captures it. picked() gives that capture to
 * SelectItem and drags a box over it to build a step. Each test then plays the step through
 * CShell.RunCode or the XML player and checks the gestures the accessibility service dispatched.
 * picked() reads whatever capture ScreenRecordUtil holds last, so screen() has to run before it.
 */
package com.android.rpa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.yorhp.recordlibrary.ScreenRecordUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ImageStepTest {

    /**
     * Fills a 40x40 square starting at (x0, y0) with random colours. A fixed seed gives the same
     * pixels on every call, so seed 1 at two origins yields two identical patches and seed 2
     * yields a patch matching neither. The bitmap must reach x0+40 by y0+40, or setPixel throws.
     */
    private static void noise(Bitmap b, int x0, int y0, long seed) {
        Random r = new Random(seed);
        for (int x = x0; x < x0 + 40; x++) {
            for (int y = y0; y < y0 + 40; y++) b.setPixel(x, y, Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256)));
        }
    }

    /** The device's screen: an activity showing a grey picture with two copies of one noise patch. */
    private static Activity screen() {
        Activity s = Robolectric.setupActivity(Activity.class);
        View decor = s.getWindow().getDecorView();
        // Sized from the decor view, so the activity must already be laid out; a zero width or
        // height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GRAY);
        noise(b, 20, 100, 1);
        noise(b, 200, 300, 1);
        // Set as the decor's foreground so that the capture taken next contains the grey picture
        // with both patches.
        decor.setForeground(new android.graphics.drawable.BitmapDrawable(s.getResources(), b));
        ScreenRecordUtil.getInstance().screenShot(s, () -> { });
        return s;
    }

    private static command picked(StartActivity a, int sel, int x0, int y0, int x1, int y1) {
        // The picker works on FControlView.BackMap, so the latest capture has to be placed there
        // before the activity is built.
        FControlView.BackMap = ScreenRecordUtil.getInstance().getScreenShot();
        // sel picks the step kind: the tests below expect 20 to give Image_Click, 21
        // All_Image_Click and 32 Image_Wait.
        SelectItem s = Robolectric.buildActivity(SelectItem.class, new Intent(a, SelectItem.class).putExtra("sel", sel)).setup().get();
        View flt = s.findViewById(R.id.flt);
        // A down at (x0, y0) and an up at (x1, y1) mark the box; with (20,100)-(60,140) it covers
        // exactly the first noise patch.
        flt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        flt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
        return s.tmpCmd;
    }

    @Test
    public void permissionDialogShowsEachStateAndScreenCaptureIsGranted() {
        StartActivity a = AppHost.start();
        View all = a.findViewById(R.id.allquanxian);
        all.performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With nothing granted yet, each of the four "1" rows is visible.
        for (int id : new int[]{R.id.wz1, R.id.cc1, R.id.xf1, R.id.pm1}) assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
        // After pm1 is clicked and the window is laid out again, reopening the dialog shows pm2 in
        // place of pm1, while wz1 still shows.
        d.findViewById(R.id.pm1).performClick();
        AppHost.layout(a.getWindow().getDecorView());
        all.performClick();
        d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.pm2).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.pm1).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.wz1).getVisibility());

        // Ends the earlier capture session so that allowAll grants everything afresh; afterwards a
        // screenshot exists and the floating toolbar is shown.
        ScreenRecordUtil.getInstance().destroy();
        AppHost.allowAll(a);
        assertTrue(a.hasScreenShot());
        assertTrue(FControlView.mFloatingLayout.isShown());
        // With everything granted, the same button goes straight to the battery-optimisation
        // request instead of the dialog.
        all.performClick();
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void imageClickStepTapsWhereTheDraggedPictureIs() {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        screen();
        command c = picked(a, 20, 20, 100, 60, 140);
        assertEquals(TypeS.Image_Click, c.type);
        assertTrue(CShell.RunCode(c, a));
        android.accessibilityservice.GestureDescription g = shadowOf(MyService.mService).getGesturesDispatched().get(0).description();
        android.graphics.RectF r = new android.graphics.RectF();
        g.getStroke(0).getPath().computeBounds(r, true);
        // Either copy may be matched: the first patch's centre is (20+20, 100+20) = (40, 120) and
        // the second's is (220, 320).
        assertTrue(r.left == 40 && r.top == 120 || r.left == 220 && r.top == 320);

        command all = picked(a, 21, 20, 100, 60, 140);
        assertEquals(TypeS.All_Image_Click, all.type);
        assertTrue(CShell.RunCode(all, a));
        // One gesture from the single-click step, plus one for each of the two copies from the
        // all-matches step, gives three.
        assertEquals(3, shadowOf(MyService.mService).getGesturesDispatched().size());
    }

    @Test
    public void imageWaitFailsAndRetriesWhenThePictureIsNotOnScreen() throws Exception {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        screen();
        command wait = picked(a, 32, 20, 100, 60, 140);
        assertEquals(TypeS.Image_Wait, wait.type);
        // A newly picked Image_Wait step starts with wait 30.
        assertEquals(30, wait.wait);
        assertTrue(CShell.RunCode(wait, a));

        // A seed-2 patch appears nowhere on the screen, so the step has to fail.
        Bitmap other = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        noise(other, 0, 0, 2);
        wait.image = CShell.bitmapToBase64(other);
        // Three tries 100 ms apart: the player is expected to spend at least 3 x 100 = 300 ms on
        // the failing step.
        wait.wait = 3;
        wait.sleep = 100;
        assertFalse(CShell.RunCode(wait, a));
        App app = new App();
        app.applst.commands.add(wait);
        // taskState is static and read by the player, so it is switched on only for this run and
        // reset afterwards.
        XML.taskState = true;
        long t = System.currentTimeMillis();
        XML.RunAppCode2(app, a);
        assertTrue(System.currentTimeMillis() - t >= 300);
        XML.taskState = false;
    }

    @Test
    public void playingAProjectWithAnImageStepTapsIt() throws Exception {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        screen();
        App app = new App();
        // Drags over the second patch, (200,300)-(240,340).
        app.applst.commands.add(picked(a, 20, 200, 300, 240, 340));
        MainScreenTest.nameProject(a, "img");
        // Overwrites the just-created empty project file, so the row's load button plays this
        // single step.
        CShell.Save(a, "img.json", new Gson().toJson(app));
        ((android.view.ViewGroup) a.findViewById(R.id.tabList)).getChildAt(0).findViewById(R.id.load).performClick();
        // Playback runs on XML.thread; joining it for up to 10 s waits for the gesture before
        // counting.
        XML.thread.join(10000);
        assertEquals(1, shadowOf(MyService.mService).getGesturesDispatched().size());
    }
}
