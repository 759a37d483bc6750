/*
 * These Robolectric tests drive the floating toolbar, the recording overlay, the script runner and
 * the step chooser through their real views, then check results in the accessibility service's
 * shadow (dispatched gestures, global actions) and in static fields. Each test starts the host
 * with AppHost.start and allowAll before it touches FControlView.mFloatingLayout. screen() is
 * called after those two steps because it writes into MyService.mService's shadow. Work off the
 * main thread runs on XML.thread or is posted to the main looper, so tests join that thread and
 * call AppHost.idle before they assert. State passes between steps through statics such as
 * FControlView.script, XML.app2, XML.taskState and StartActivity.SelectName, which the tests read
 * and set directly.
 */
package com.android.rpa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Spinner;

import com.android.rpa.user.ANinfo;
import com.android.rpa.user.ControllView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    /**
     * Bounds are always 100x50 with the top-left at (l,t); for example (10,20) gives
     * Rect(10,20,110,70), which the element test reads back as left 10, top 20, width 100.
     */
    private static AccessibilityNodeInfo node(String cls, String text, String id, int l, int t) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setClassName(cls);
        n.setText(text);
        n.setViewIdResourceName(id);
        n.setBoundsInScreen(new Rect(l, t, l + 100, t + 50));
        return n;
    }

    /** A screen: a FrameLayout holding an OK button and an edit box. */
    private static AccessibilityNodeInfo screen() {
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", "", "", 0, 0);
        // The order of addChild fixes the indexes: the Button is child 0, which is why its xpath
        // ends in Button[0].
        shadowOf(root).addChild(node("android.widget.Button", "OK", "app:id/ok", 10, 20));
        shadowOf(root).addChild(node("android.widget.EditText", "", "app:id/box", 10, 100));
        shadowOf(root).addChild(node("android.widget.TextView", "say \"hi\"", "app:id/quote", 10, 200));
        // Making root the active window's root is what lets findAllEx and element steps see these
        // three children.
        shadowOf(MyService.mService).setRootInActiveWindow(root);
        return root;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now, and metaState is 0; the event goes straight to
        // the view, so its own touch handling sees the raw x and y.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
    }

    private static void waitFor(Thread t) throws InterruptedException {
        // The join is capped at 10 s, so a run that never ends fails the asserts rather than
        // hanging the test; t is null when no run was started. idle then drains main-looper work
        // that the thread posted.
        if (t != null) t.join(10000);
        AppHost.idle();
    }

    @Test
    public void toolbarDragsSavesItsPlaceExpandsAndExits() {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        View bar = FControlView.mFloatingLayout;
        assertTrue(bar.isAttachedToWindow());
        // The start position is kept so that the drag below can be checked as a relative move.
        int x = FControlView.wmParams.x, y = FControlView.wmParams.y;
        View icon = bar.findViewById(R.id.appico);
        // Down at (10,10) and up at (40,60) is a move of (+30,+50); the asserts expect the window
        // x to shift by 30 and the new y to be stored under "y" in the shared preferences.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 40, 60);
        touch(icon, MotionEvent.ACTION_UP, 40, 60);
        assertEquals(x + 30, FControlView.wmParams.x);
        assertEquals(y + 50, StartActivity.sharedPreferences.getInt("y", 0));

        // appsq hides the "more" panel and appzk shows it again.
        bar.findViewById(R.id.appsq).performClick();
        assertEquals(View.GONE, bar.findViewById(R.id.more).getVisibility());
        bar.findViewById(R.id.appzk).performClick();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.more).getVisibility());

        // exit2 only opens a confirmation; the bar stays attached until the positive button is
        // clicked and idle has run.
        bar.findViewById(R.id.exit2).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(bar.isAttachedToWindow());
    }

    @Test
    public void recordingReplaysTapsAndDragsAndSavesTheScript() throws Exception {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        // The move button starts recording, which sets RecState and puts up ControllView's
        // overlay.
        FControlView.mFloatingLayout.findViewById(R.id.move).performClick();
        AppHost.idle();
        assertTrue(StartActivity.RecState);
        View overlay = ControllView.mFloatingLayout;
        // The overlay is laid out first so it has a size and takes the touches below.
        AppHost.layout(overlay);
        // The first pair moves by (10,20) and the second by (0,100); the script must hold the
        // first under one header and the second under the other, both as tap(x1,y1,x2,y2,...), and
        // the shadow must count one dispatched gesture for each.
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 100);
        touch(overlay, MotionEvent.ACTION_UP, 110, 120);
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 600);
        touch(overlay, MotionEvent.ACTION_UP, 100, 700);
        AppHost.idle();
        // A real-time wait followed by idle gives delayed work time to finish before the script is
        // checked, including the sleep( line.
        Thread.sleep(600);
        AppHost.idle();
        assertTrue(FControlView.script.contains("执行点击--\ntap(100,100,110,120,"));
        assertTrue(FControlView.script.contains("执行拖动--\ntap(100,600,100,700,"));
        assertTrue(FControlView.script.contains("sleep("));
        assertEquals(2, shadowOf(MyService.mService).getGesturesDispatched().size());

        // ScriptList is cleared so that the name list starts empty before saving.
        CShell.SaveConfig(a, "ScriptList", "");
        // move22 stops recording and opens the name dialog; saving "rec1" stores the script under
        // that name and makes it the selected script.
        FControlView.mFloatingLayout.findViewById(R.id.move22).performClick();
        assertFalse(StartActivity.RecState);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        AppHost.edit(d).setText("rec1");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(CShell.ExistsConfig("rec1"));
        assertEquals(FControlView.script, CShell.Read(a, "rec1"));
        assertEquals("rec1", StartActivity.SelectName);

        // Saving a second time under the same name must fail with the toast below.
        FControlView.mFloatingLayout.findViewById(R.id.move22).performClick();
        d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        AppHost.edit(d).setText("rec1");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("脚本已经存在，创建失败.", ShadowToast.getTextOfLatestToast());
    }

    /** The toolbar buttons that SetAdd_None leaves alone and the given ones are on screen. */
    static void shown(int... ids) {
        // The given ids and appzk and exit must all be visible.
        for (int id : ids) assertTrue(FControlView.mFloatingLayout.findViewById(id).isShown());
        for (int id : new int[]{R.id.appzk, R.id.exit}) assertTrue(FControlView.mFloatingLayout.findViewById(id).isShown());
    }

    @Test
    public void playRunsTheProjectStepsAndLoadRunsFromTheList() throws Exception {
        // The project has two steps, a back key and text input into the EditText whose id is
        // app:id/box in screen(), and runcount 2; each run presses back once, so play gives 2
        // global actions.
        App app = new App();
        command back = new command();
        back.type = TypeS.Key_back;
        app.applst.commands.add(back);
        command input = new command();
        input.type = TypeS.Input;
        input.ele = new ElePath();
        input.ele.text = "app:id/box";
        input.input = "typed";
        app.applst.commands.add(input);
        app.runcount = 2;
        CShell.Save(RuntimeEnvironment.getApplication(), "play.json", new Gson().toJson(app));
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        screen();
        // Pausing and resuming the host reloads the project list, which then includes play.json.
        AppHost.main.pause().resume();
        shown(R.id.appico);
        android.widget.LinearLayout list = a.findViewById(R.id.tabList);
        View row = list.getChildAt(0);
        row.findViewById(R.id.edit).performClick();
        // Item 0 of the row's edit menu starts codeedit; building that activity from the started
        // intent is what brings splay onto the toolbar.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Robolectric.buildActivity(codeedit.class, shadowOf(MyApp.mApp).getNextStartedActivity()).setup();
        shown(R.id.splay);
        // While the run is going the toolbar shows stop, and after it ends it shows splay again
        // with taskState false.
        FControlView.mFloatingLayout.findViewById(R.id.splay).performClick();
        shown(R.id.stop);
        waitFor(XML.thread);
        List<Integer> actions = shadowOf(MyService.mService).getGlobalActionsPerformed();
        assertEquals(2, actions.size());
        assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) actions.get(0));
        shown(R.id.splay);
        assertFalse(XML.taskState);

        // load runs the same project again, which adds 2 more back actions for a total of 4.
        row.findViewById(R.id.load).performClick();
        waitFor(XML.thread);
        assertEquals(4, shadowOf(MyService.mService).getGlobalActionsPerformed().size());
    }

    @Test
    public void runCodeFindsByTextIdOrXpathAndRetriesWhenMissing() throws Exception {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        screen();
        // findAllEx groups nodes under the root; ans.get(0) of the first group is the OK button,
        // and its xpath is built from class[index] steps.
        List<ANinfo> all = MyService.mService.findAllEx();
        ANinfo ok = all.get(0).ans.get(0);
        assertEquals("/android.widget.FrameLayout[0]/android.widget.Button[0]", ok.xpath);
        assertEquals(10, ok.left);
        assertEquals(20, ok.top);
        assertEquals(100, ok.width);

        command c = new command();
        c.type = TypeS.Ele_Click;
        c.ele = SelectItem.getElePath(ok);
        // The full element path matches, and after the text is cleared it still matches; changing
        // the xpath to Button[1], which no node has, makes RunCode return false.
        assertTrue(CShell.RunCode(c, a));
        c.ele.text = "";
        assertTrue(CShell.RunCode(c, a));
        c.ele.xpath = "/android.widget.FrameLayout[0]/android.widget.Button[1]";
        assertFalse(CShell.RunCode(c, a));

        // The text "missing" matches nothing, so wait 3 with sleep 100 must take at least 3 × 100
        // = 300 ms; with "OK" the first try succeeds and the run takes less than that.
        c.ele.text = "missing";
        c.wait = 3;
        c.sleep = 100;
        App app = new App();
        app.applst.commands.add(c);
        // RunAppCode2 is run with taskState true, and the flag is reset at the end so that later
        // code does not see a run in progress.
        XML.taskState = true;
        long t = System.currentTimeMillis();
        XML.RunAppCode2(app, a);
        assertTrue(System.currentTimeMillis() - t >= 300);
        c.ele.text = "OK";
        t = System.currentTimeMillis();
        XML.RunAppCode2(app, a);
        assertTrue(System.currentTimeMillis() - t < 300);
        XML.taskState = false;
    }

    @Test
    public void addStepChooserAppendsKeyStepAndElementPickerAddsClick() throws Exception {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        screen();
        // An empty project saved as add.json is opened in codeedit by the path "add"; addjiedian
        // then puts the add button on the toolbar.
        CShell.Save(a, "add.json", new Gson().toJson(new App()));
        codeedit e = Robolectric.buildActivity(codeedit.class, new Intent(a, codeedit.class).putExtra("path", "add")).setup().get();
        e.findViewById(R.id.addjiedian).performClick();
        View add = FControlView.mFloatingLayout.findViewById(R.id.add);
        shown(R.id.add);
        add.performClick();
        AppHost.idle();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((Spinner) chooser.findViewById(R.id.ele)).setSelection(1);
        ((Spinner) chooser.findViewById(R.id.ele2)).setSelection(1);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(TypeS.Key_home, XML.app2.commands.get(0).type);
        assertEquals(AccessibilityService.GLOBAL_ACTION_HOME, (int) shadowOf(MyService.mService).getGlobalActionsPerformed().get(0));

        add.performClick();
        AppHost.idle();
        chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((Spinner) chooser.findViewById(R.id.ele)).setSelection(6);
        AppHost.idle();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.ele6).getVisibility());
        ((Spinner) chooser.findViewById(R.id.ele6)).setSelection(2);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(502, shadowOf(MyApp.mApp).getNextStartedActivity().getIntExtra("sel", 0));

        add.performClick();
        AppHost.idle();
        chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((Spinner) chooser.findViewById(R.id.ele)).setSelection(2);
        AppHost.idle();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.ele7).getVisibility());
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent rapid = shadowOf(MyApp.mApp).getNextStartedActivity();
        assertEquals(80, rapid.getIntExtra("sel", 0));
        assertEquals("10", rapid.getStringExtra("other"));

        // A picker with sel 10 shows one box per node, each tagged with its ANinfo; long-clicking
        // the OK box and taking item 0 appends an Ele_Click as command 1 and finishes the picker.
        SelectItem s = Robolectric.buildActivity(SelectItem.class, new Intent(a, SelectItem.class).putExtra("sel", 10)).setup().get();
        AppHost.layout(s.getWindow().getDecorView());
        AppHost.idle();
        android.widget.FrameLayout flt = s.findViewById(R.id.flt);
        View okBox = null;
        for (int i = 0; i < flt.getChildCount(); i++) {
            if ("OK".equals(((ANinfo) flt.getChildAt(i).getTag()).textField)) okBox = flt.getChildAt(i);
        }
        okBox.performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        AppHost.idle();
        command added = XML.app2.commands.get(1);
        assertEquals(TypeS.Ele_Click, added.type);
        assertEquals("点击元素:OK", added.text);
        assertTrue(s.isFinishing());

        // A condition on text with quotes keeps them inside the Lua strings.
        StartActivity.SelectName = "cond";
        // With sel 31 and the selected script "cond", picking the quote node and confirming writes
        // an if(gettext(...)) condition into that script.
        s = Robolectric.buildActivity(SelectItem.class, new Intent(a, SelectItem.class).putExtra("sel", 31)).setup().get();
        AppHost.layout(s.getWindow().getDecorView());
        AppHost.idle();
        flt = s.findViewById(R.id.flt);
        for (int i = 0; i < flt.getChildCount(); i++) {
            if ("app:id/quote".equals(((ANinfo) flt.getChildAt(i).getTag()).resourceidField)) flt.getChildAt(i).performLongClick();
        }
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(CShell.Read(a, "cond").contains("if(gettext(\"text=say \\\"hi\\\"\")==\"say \\\"hi\\\"\") then"));
    }

    @Test
    public void rapidClickCountsComeThroughAsNumbers() {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        // The picker draws over BackMap, so a 480x800 bitmap is set first.
        FControlView.BackMap = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
        // With other "300" a tap gives a Run_Click with count 300; with "*" the count is
        // Integer.MAX_VALUE.
        for (String other : new String[]{"300", "*"}) {
            SelectItem s = Robolectric.buildActivity(SelectItem.class, new Intent(a, SelectItem.class).putExtra("sel", 80).putExtra("other", other)).setup().get();
            View flt = s.findViewById(R.id.flt);
            touch(flt, MotionEvent.ACTION_DOWN, 50, 60);
            touch(flt, MotionEvent.ACTION_UP, 50, 60);
            assertEquals(TypeS.Run_Click, s.tmpCmd.type);
            assertEquals(other.equals("*") ? Integer.MAX_VALUE : 300, s.tmpCmd.count);
        }
    }
}
