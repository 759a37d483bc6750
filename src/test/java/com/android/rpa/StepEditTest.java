/*
 * Edits and plays steps of a project through codeedit and the floating toolbar. open() saves a
 * project of two key steps, back then home, and opens it in codeedit. choose() presses a toolbar
 * button and picks a step from the chooser dialog's category and step spinners. row() lays the
 * list out so its row views exist. Edits are read back from XML.app and XML.app2, and playback
 * from the gestures and global actions the accessibility service recorded.
 */
package com.android.rpa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StepEditTest {

    private static codeedit open(StartActivity a) {
        App app = new App();
        for (TypeS t : new TypeS[]{TypeS.Key_back, TypeS.Key_home}) {
            command c = new command();
            c.type = t;
            app.applst.commands.add(c);
        }
        // Saved as steps.json, while the path extra carries only the name steps.
        CShell.Save(a, "steps.json", new Gson().toJson(app));
        return Robolectric.buildActivity(codeedit.class, new Intent(a, codeedit.class).putExtra("path", "steps")).setup().get();
    }

    /** Opens the step chooser from the visible toolbar button and picks category and position. */
    private static void choose(int buttonId, int category, int spinnerId, int position) {
        ToolbarTest.shown(buttonId);
        FControlView.mFloatingLayout.findViewById(buttonId).performClick();
        AppHost.idle();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((Spinner) chooser.findViewById(R.id.ele)).setSelection(category);
        ((Spinner) chooser.findViewById(spinnerId)).setSelection(position);
        // The positive button confirms, and idling lets the chosen step land before the caller
        // reads it.
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private static View row(codeedit e, int i) {
        // Lays out first, so that getChildAt can find the row.
        AppHost.layout(e.lv);
        return e.lv.getChildAt(i);
    }

    @Test
    public void replayOneStepThenReplaceAndInsertSteps() throws Exception {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        codeedit e = open(a);
        List<Integer> actions = shadowOf(MyService.mService).getGlobalActionsPerformed();

        // btn1 on row 1 readies that single step and huifang plays it, so only the home action
        // runs.
        row(e, 1).findViewById(R.id.btn1).performClick();
        View huifang = FControlView.mFloatingLayout.findViewById(R.id.huifang);
        ToolbarTest.shown(R.id.huifang);
        huifang.performClick();
        // Playback runs on XML.thread; joining it for up to 5 s waits for the action.
        XML.thread.join(5000);
        AppHost.idle();
        assertEquals(AccessibilityService.GLOBAL_ACTION_HOME, (int) actions.get(0));
        ToolbarTest.shown(R.id.huifang);

        // btn3 on row 1 replaces that step: category 1, position 3 gives Key_task, and the count
        // stays 2.
        row(e, 1).findViewById(R.id.btn3).performClick();
        choose(R.id.btn_update, 1, R.id.ele2, 3);
        assertEquals(TypeS.Key_task, XML.app.applst.commands.get(1).type);
        assertEquals(2, XML.app.applst.commands.size());

        // btn2 on row 0 inserts after it: Key_notifications goes to index 1 and pushes Key_task to
        // index 2.
        row(e, 0).findViewById(R.id.btn2).performClick();
        choose(R.id.btn_update, 1, R.id.ele2, 4);
        assertEquals(3, XML.app.applst.commands.size());
        assertEquals(TypeS.Key_notifications, XML.app.applst.commands.get(1).type);
        assertEquals(TypeS.Key_task, XML.app.applst.commands.get(2).type);
    }

    @Test
    public void addLuaSnippetsLocalProjectXyAndSwipeSteps() {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        codeedit e = open(a);
        e.findViewById(R.id.addjiedian).performClick();
        // The Lua snippets go to the file named by SelectName. The two picks give a file that
        // starts with a while loop and ends with a luacode call.
        StartActivity.SelectName = "lua";
        choose(R.id.add, 4, R.id.ele4, 3);
        choose(R.id.add, 5, R.id.ele5, 1);
        String lua = CShell.Read(a, "lua");
        assertTrue(lua.startsWith("while(true)\ndo"));
        assertTrue(lua.endsWith("\nluacode(\"待执行的代码\");"));

        // Category 1, position 5 asks for a local project; choosing steps appends an App_Json step
        // at index 2, after the two keys.
        choose(R.id.add, 1, R.id.ele2, 5);
        AlertDialog projects = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Spinner names = projects.findViewById(R.id.elesp);
        names.setSelection(XML.GetAidbFile(a).indexOf("steps"));
        projects.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        command local = XML.app2.commands.get(2);
        assertEquals(TypeS.App_Json, local.type);
        assertEquals("steps", local.app);

        // The screenshot is twice the picker's frame: touches are scaled to it.
        FControlView.BackMap = android.graphics.Bitmap.createBitmap(640, 940, android.graphics.Bitmap.Config.ARGB_8888);
        SelectItem xy = Robolectric.buildActivity(SelectItem.class, new Intent(a, SelectItem.class).putExtra("sel", 15)).setup().get();
        View flt = xy.findViewById(R.id.flt);
        // A tap at (50, 60) on the picker is stored as 50 x 2, 60 x 2, giving the text 100 120.
        flt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 60, 0));
        flt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 60, 0));
        xy.findViewById(R.id.ok).performClick();
        command tap = XML.app2.commands.get(3);
        assertEquals("坐标点击:100 120", tap.text);
        // Element boxes are scaled the same way, onto the frame.
        android.view.accessibility.AccessibilityNodeInfo node = android.view.accessibility.AccessibilityNodeInfo.obtain();
        node.setClassName("android.widget.Button");
        // A button spanning 320..520 across is halved onto the frame: left 320 / 2 = 160 and width
        // 200 / 2 = 100.
        node.setBoundsInScreen(new android.graphics.Rect(320, 470, 520, 570));
        shadowOf(MyService.mService).setRootInActiveWindow(node);
        FControlView.BackAns = MyService.mService.findAllEx();
        SelectItem boxes = Robolectric.buildActivity(SelectItem.class, new Intent(a, SelectItem.class).putExtra("sel", 10)).setup().get();
        AppHost.idle();
        View box = ((android.view.ViewGroup) boxes.findViewById(R.id.flt)).getChildAt(0);
        assertEquals(160, box.getLeft());
        assertEquals(100, box.getWidth());

        SelectItem swipe = Robolectric.buildActivity(SelectItem.class, new Intent(a, SelectItem.class).putExtra("sel", 12)).setup().get();
        flt = swipe.findViewById(R.id.flt);
        flt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        // A swipe from (10, 20) to (200, 300) is stored with x2 = 200 x 2 = 400; by now two
        // gestures have been dispatched in total.
        flt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 300, 0));
        swipe.findViewById(R.id.ok).performClick();
        command drop = XML.app2.commands.get(4);
        assertEquals(TypeS.Drop, drop.type);
        assertEquals(400, drop.x2);
        assertEquals(2, shadowOf(MyService.mService).getGesturesDispatched().size());
        // Played, the local-project step runs the project's own two keys.
        XML.taskState = true;
        // Running the App_Json step plays the back and home keys from steps.json, giving two
        // global actions.
        assertTrue(CShell.RunCode(local, a));
        XML.taskState = false;
        assertEquals(2, shadowOf(MyService.mService).getGlobalActionsPerformed().size());
    }

    @Test
    public void appStepListsLaunchableAppsAndStartsOneByLabel() {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        codeedit e = open(a);
        e.findViewById(R.id.addjiedian).performClick();
        android.content.pm.PackageManager pm = a.getPackageManager();
        // Registers a launchable package: the package manager needs both the installed package and
        // a resolve entry for its launcher intent, so that the app list shows Notes.
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = "com.example.notes";
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(pm).installPackage(pi);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pi.packageName);
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = pi.packageName;
        ri.activityInfo.name = "com.example.notes.Main";
        ri.activityInfo.applicationInfo = pi.applicationInfo;
        shadowOf(pm).addResolveInfoForIntent(launcher, ri);

        choose(R.id.add, 1, R.id.ele2, 0);
        AlertDialog apps = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Spinner labels = apps.findViewById(R.id.elesp);
        int at = -1;
        // The spinner position is searched by label rather than fixed.
        for (int i = 0; i < labels.getCount(); i++) if ("Notes".equals(labels.getItemAtPosition(i))) at = i;
        labels.setSelection(at);
        // Drains earlier started intents so that the next one read is the launch.
        while (shadowOf(MyApp.mApp).getNextStartedActivity() != null) {
            // earlier intents
        }
        apps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Confirming appends a step named after the label and launches that package.
        assertEquals("启动APP:Notes", XML.app2.commands.get(2).text);
        assertEquals("com.example.notes", shadowOf(MyApp.mApp).getNextStartedActivity().getComponent().getPackageName());
    }
}
