/*
 * Checks StartActivity's main screen (project list, settings tab, trial countdown and the
 * agreement and browser pages) plus several static helpers in CShell and XML. Most tests start the
 * app with AppHost.start and grant everything with AppHost.allowAll. They then click views and
 * read results from files, shared preferences, toasts and the latest dialog Robolectric recorded.
 * nameProject and row are shared helpers; ImageStepTest and ServerTest reuse nameProject to create
 * projects.
 */
package com.android.rpa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.android.rpa.user.script_List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Creates a project through the new-project dialog and returns the toast it ends with. Here
     * the negative button is the one that confirms, and idling the looper lets the posted toast
     * appear.
     */
    static String nameProject(StartActivity a, String name) {
        a.findViewById(R.id.newtime).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        AppHost.edit(d).setText(name);
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns the list row whose Name equals name, or null. Every child of tabList is cast to
     * script_List, so any other kind of child there would throw.
     */
    private static script_List row(StartActivity a, String name) {
        LinearLayout list = a.findViewById(R.id.tabList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((script_List) list.getChildAt(i)).Name.equals(name)) return (script_List) list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void newProjectIsSavedAndListedAndAnEmptyNameIsRefused() {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        // A first create succeeds, writes demo.json and adds a row.
        assertEquals("创建成功:demo", nameProject(a, "demo"));
        assertTrue(new File(a.getFilesDir(), "demo.json").exists());
        assertNotNull(row(a, "demo"));
        // The same name again is refused and adds no row, so the list keeps one child.
        assertEquals("名称已存在，创建失败", nameProject(a, "demo"));
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.tabList)).getChildCount());
        assertEquals("名称不可为空，创建失败", nameProject(a, ""));
    }

    @Test
    public void creatingAnExistingNameKeepsTheOldFile() {
        StartActivity a = AppHost.start();
        // The file is written directly, so CreateDb on that name must return false and leave
        // runcount 7 rather than replacing the file with a fresh project.
        CShell.Save(a, "kept.json", "{\"title\":\"kept\",\"runcount\":7}");
        assertFalse(XML.CreateDb(a, "kept"));
        assertEquals(7, XML.ReadJson(a, "kept").runcount);
    }

    @Test
    public void sharingAProjectFileCopiesItAndSendsItsContentUri() {
        StartActivity a = AppHost.start();
        CShell.Save(a, "s.json", "{}");
        // The share is sent as a chooser whose EXTRA_INTENT holds the real send intent; its stream
        // URI uses the app's FileProvider authority.
        XML.shareTxtFile2(a, new File(a.getFilesDir(), "s.json").getPath());
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.android.rpa.fileProvider", uri.getAuthority());
        // The copy goes to the Downloads folder with .json appended once more, and the original
        // file is left unchanged.
        File copy = new File(a.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "s.json.json");
        assertEquals("{}", CShell.Read(a, "s.json").trim());
        assertTrue(copy.length() > 0);
    }

    @Test
    public void withoutPermissionsTheNewProjectButtonShowsThePermissionDialog() {
        // Without allowAll nothing is granted, so the button opens the permission dialog instead
        // of the name prompt.
        StartActivity a = AppHost.start();
        a.findViewById(R.id.newtime).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.wz1).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.wz2).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.pm1).getVisibility());
    }

    @Test
    public void projectRowSelectsEditsRenamesAndDeletes() {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        nameProject(a, "p1");
        nameProject(a, "p2");
        // Tapping a name selects it, storing it both in the Select config entry and in the static
        // SelectName.
        row(a, "p1").findViewById(R.id.name).performClick();
        assertEquals("p1", CShell.ReadConfig(a, "Select", ""));
        assertEquals("p1", StartActivity.SelectName);

        row(a, "p1").findViewById(R.id.edit).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Menu item 0 opens codeedit with the project name as its path extra.
        shadowOf(menu).clickOnItem(0);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(codeedit.class.getName(), edit.getComponent().getClassName());
        assertEquals("p1", edit.getStringExtra("path"));

        row(a, "p1").findViewById(R.id.edit).performClick();
        // Menu item 2 renames: the file moves to p3.json and no p1 row remains.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        AppHost.edit(rename).setText("p3");
        rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(new File(a.getFilesDir(), "p3.json").exists());
        assertNull(row(a, "p1"));

        row(a, "p3").findViewById(R.id.edit).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // An empty new name is refused with a toast.
        AppHost.edit(rename).setText("");
        rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals("名称不可为空.", ShadowToast.getTextOfLatestToast());

        row(a, "p3").findViewById(R.id.edit).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Renaming onto an existing project is refused, and p3.json stays in place.
        AppHost.edit(rename).setText("p2");
        rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals("名称已存在.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(a.getFilesDir(), "p3.json").exists());

        row(a, "p3").findViewById(R.id.edit).performClick();
        // Menu item 1 deletes both the file and the row, and p2 is untouched.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        AppHost.idle();
        assertFalse(new File(a.getFilesDir(), "p3.json").exists());
        assertNull(row(a, "p3"));
        assertNotNull(row(a, "p2"));
    }

    @Test
    public void trialCountdownEndsInTheDialogAndTheFreeButtonRestartsIt() {
        StartActivity a = AppHost.start();
        // With freeCount equal to freetime, message 670 shows 0 remaining, reveals the free button
        // and opens the dialog titled viptip.
        StartActivity.freeCount = StartActivity.freetime;
        a.SendData(670, null);
        AppHost.idle();
        assertEquals(a.getString(R.string.vipno) + "0", ((TextView) a.findViewById(R.id.viptext)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.free).getVisibility());
        assertEquals(a.getString(R.string.viptip), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle());
        // Message 669 with false clears freestate. The free button then starts a new trial:
        // freestate becomes true, freeCount goes back to 0, the testok toast shows and the button
        // hides.
        a.SendData(669, false);
        AppHost.idle();
        assertFalse(StartActivity.freestate);
        a.findViewById(R.id.free).performClick();
        AppHost.idle();
        assertTrue(StartActivity.freestate);
        assertEquals(0, StartActivity.freeCount);
        assertEquals(a.getString(R.string.testok), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.free).getVisibility());
    }

    @Test
    public void settingsSeekbarsResizeAndFadeTheToolbarAndSaveThem() {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        SeekBar size = a.findViewById(R.id.seekBar);
        // The listener saves in onStopTrackingTouch, which setProgress does not fire, so the test
        // calls it by hand.
        size.setProgress(150);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        AppHost.idle();
        assertEquals(150, StartActivity.sharedPreferences.getInt("fontSize", 0));
        assertEquals("悬浮窗图标大小:150", ((TextView) a.findViewById(R.id.seekBart)).getText().toString());
        // The saved size is applied directly as the toolbar icon's width: progress 150 gives width
        // 150.
        assertEquals(150, FControlView.mFloatingLayout.findViewById(R.id.appico).getLayoutParams().width);

        SeekBar alpha = a.findViewById(R.id.seekxfc);
        alpha.setProgress(40);
        shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
        AppHost.idle();
        assertEquals(40, StartActivity.sharedPreferences.getInt("seekxfc", 0));
        // Alpha progress 40 becomes window alpha 40 / 100 = 0.4 on the floating window's params.
        assertEquals(0.4f, FControlView.wmParams.alpha, 0.001);
        assertEquals("悬浮窗透明度:40%", ((TextView) a.findViewById(R.id.seekxfct)).getText().toString());
    }

    @Test
    public void settingsSwitchesAndThePermissionButton() {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        Switch battery = a.findViewById(R.id.dingshitime);
        // Switching the battery option on saves dianchi as true and requests the
        // battery-optimisation exemption.
        battery.performClick();
        assertTrue(StartActivity.sharedPreferences.getBoolean("dianchi", false));
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(a).getNextStartedActivity().getAction());

        a.findViewById(R.id.allquanxian).performClick();
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(a).getNextStartedActivity().getAction());

        Switch timer = a.findViewById(R.id.dingshitask);
        // In the trial, the timer switch is turned back off with a toast, and no task is
        // scheduled, so XML.task stays null.
        timer.performClick();
        AppHost.idle();
        assertEquals("试用版不支持定时功能!", ShadowToast.getTextOfLatestToast());
        assertFalse(timer.isChecked());
        assertNull(XML.task);
    }

    @Test
    public void scriptNameListStartsAsOneEmptyEntryAndGrows() {
        AppHost.start();
        // An empty stored list reads back as one empty-string entry rather than an empty array;
        // WriteConfig appends names in order.
        CShell.SaveConfig(MyApp.mApp, "ScriptList", "");
        assertEquals(Arrays.asList(""), Arrays.asList(CShell.ReadConfig()));
        CShell.WriteConfig("a");
        CShell.WriteConfig("b");
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(CShell.ReadConfig()));
        assertTrue(CShell.ExistsConfig("b"));
        assertFalse(CShell.ExistsConfig("c"));
        // Reading a missing file returns the empty string.
        assertEquals("", CShell.Read(MyApp.mApp, "missing.json"));
    }

    @Test
    public void getAppMatchesWeekdayAndTime() {
        // getApp takes a weekday index and an hour-minute number. "9:05" on weeks[2] matches (2,
        // 905) only, and the first, default App does not match.
        App app = new App();
        app.weeks[2] = true;
        app.times.add("9:05");
        List<App> apps = Arrays.asList(new App(), app);
        assertSame(app, XML.getApp(apps, 2, 905));
        assertNull(XML.getApp(apps, 3, 905));
        assertNull(XML.getApp(apps, 2, 906));
    }

    @Test
    public void agreementPagesAndBrowserLoadTheirPages() {
        yinsi privacy = Robolectric.setupActivity(yinsi.class);
        assertEquals("隐私协议", privacy.getActionBar().getTitle());
        assertEquals("file:///android_asset/yinsi.html", shadowOf((android.webkit.WebView) privacy.findViewById(R.id.web)).getLastLoadedUrl());
        yonghu user = Robolectric.setupActivity(yonghu.class);
        assertEquals("用户协议", user.getActionBar().getTitle());
        assertEquals("file:///android_asset/yonghu.html", shadowOf((android.webkit.WebView) user.findViewById(R.id.web)).getLastLoadedUrl());
        Intent i = new Intent(MyApp.mApp, com.android.rpa.user.webbrowser.class).putExtra("url", "http://localhost/x").putExtra("title", "T");
        com.android.rpa.user.webbrowser w = Robolectric.buildActivity(com.android.rpa.user.webbrowser.class, i).setup().get();
        assertEquals("http://localhost/x", shadowOf((android.webkit.WebView) w.findViewById(R.id.web)).getLastLoadedUrl());
        assertEquals("T", w.getTitle());
        // The action_cart menu item finishes the browser activity.
        shadowOf(w).clickMenuItem(R.id.action_cart);
        assertTrue(w.isFinishing());
    }

    @Test
    public void checkSetSavesItsSixFlags() {
        AppHost.start();
        CheckSet c = Robolectric.setupActivity(CheckSet.class);
        // Only cb2 is ticked, so F2 is saved as "true" and F0 as "false". A newly created CheckSet
        // reads the flags back and shows cb2 checked.
        c.findViewById(R.id.cb2).performClick();
        c.findViewById(R.id.save).performClick();
        AppHost.idle();
        assertEquals("true", CShell.ReadConfig(c, "F2", ""));
        assertEquals("false", CShell.ReadConfig(c, "F0", ""));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(((android.widget.CheckBox) Robolectric.setupActivity(CheckSet.class).findViewById(R.id.cb2)).isChecked());
    }
}
