/*
 * Exercises the network-facing parts of the app against a server process that is started once for
 * the class and destroyed after the last test. It covers the version answer (which fills the
 * tutorial lists and menu and raises the update prompt), licence-code entry, the trial's refusal
 * of share and import, playing a shared-script step, and HttpUtil's upload and download. Expected
 * values such as version 2.0, freetime 120 and the video address are what that server answers.
 */
package com.android.rpa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.rpa.user.menu_List;
import com.android.rpa.user.script_List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private static Process server;

    @BeforeClass
    public static void server() throws Exception {
        server = AppHost.server();
    }

    @AfterClass
    public static void stop() {
        server.destroy();
    }

    @Test
    public void versionAnswerFillsTutorialsMenuAndPromptsForAnUpdate() {
        // A stored version of 1.0 against the served 2.0 is expected to raise the update prompt on
        // start.
        RuntimeEnvironment.getApplication().getSharedPreferences("is", Context.MODE_PRIVATE).edit().putString("version", "{\"ver\":\"1.0\"}").commit();
        StartActivity a = AppHost.start();
        assertEquals("2.0", a.pl.ver);
        assertEquals(120, StartActivity.freetime);
        BamAutoLineList school = a.findViewById(R.id.school);
        // Two tutorials fill the first list and one fills the second.
        assertEquals(2, school.getChildCount());
        assertEquals(1, ((BamAutoLineList) a.findViewById(R.id.school2)).getChildCount());
        assertEquals("升级提示", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle());

        a.findViewById(R.id.moreschool).performClick();
        assertEquals(a.pl.moreUrl, shadowOf(MyApp.mApp).getNextStartedActivity().getDataString());

        // Tapping a tutorial's picture opens the video activity, with its address in the uri
        // extra.
        school.getChildAt(0).findViewById(R.id.imageView).performClick();
        Intent v = shadowOf(a).getNextStartedActivity();
        assertEquals(video.class.getName(), v.getComponent().getClassName());
        assertEquals("http://www.clicker.example/video/1.mp4", v.getStringExtra("uri"));
        video player = Robolectric.buildActivity(video.class, v).setup().get();
        assertEquals("入门:录制点击", player.getActionBar().getTitle());
        // Clicking image2 hides it and shows the web view in its place.
        player.findViewById(R.id.image2).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.web).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.image2).getVisibility());

        View backmenu = a.findViewById(R.id.menuflt);
        // The menu button shows the menuflt overlay with six rows. Row 1 hides the overlay and
        // opens web_home; row 2 opens the user agreement.
        a.findViewById(R.id.menu).performClick();
        assertEquals(View.VISIBLE, backmenu.getVisibility());
        LinearLayout menu = a.findViewById(R.id.menulyt);
        assertEquals(6, menu.getChildCount());
        ((menu_List) menu.getChildAt(1)).findViewById(R.id.name).performClick();
        assertEquals(View.GONE, backmenu.getVisibility());
        assertEquals(a.pl.web_home, shadowOf(MyApp.mApp).getNextStartedActivity().getDataString());
        ((menu_List) menu.getChildAt(2)).findViewById(R.id.name).performClick();
        assertEquals(yonghu.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void licenceCodesAreCheckedAndRefused() throws Exception {
        StartActivity a = AppHost.start();
        a.findViewById(R.id.buyvip).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A code that is too short is refused locally with the binderr toast.
        AppHost.edit(d).setText("short");
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals(a.getString(R.string.binderr), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.buyvip).performClick();
        d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A 41-character code goes on to the check, which refuses it: VipState stays false and no
        // Card is saved.
        AppHost.edit(d).setText("0123456789012345678901234567890123456789x");
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        // The answer arrives off the main thread, so the test waits 1.5 s and idles again before
        // reading state.
        Thread.sleep(1500);
        AppHost.idle();
        assertFalse(FControlView.VipState);
        assertEquals("", StartActivity.sharedPreferences.getString("Card", ""));

        a.findViewById(R.id.buyvip).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(a.pl.payurl, shadowOf(MyApp.mApp).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareAndImportAreRefusedWithoutTheLicence() {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        MainScreenTest.nameProject(a, "s");
        LinearLayout list = a.findViewById(R.id.tabList);
        ((script_List) list.getChildAt(list.getChildCount() - 1)).findViewById(R.id.edit).performClick();
        // Menu item 3 (share) and the import button both only toast a refusal in the trial.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(3);
        AppHost.idle();
        assertEquals("试用版不支持此功能!", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.importscript).performClick();
        AppHost.idle();
        assertEquals("抱歉，免费版本不支持此功能！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedScriptStepRunsTheDownloadedProject() {
        StartActivity a = AppHost.start();
        AppHost.allowAll(a);
        command c = new command();
        c.type = TypeS.App_Url;
        // The step downloads the named project and plays it; this project's first action is a
        // global back. A name the server does not hold makes RunCode return false.
        c.app = "https://scripts.example//apps/1/ai/json/demo.json";
        XML.taskState = true;
        assertTrue(CShell.RunCode(c, a));
        XML.taskState = false;
        assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) shadowOf(MyService.mService).getGlobalActionsPerformed().get(0));
        c.app = "https://scripts.example//apps/1/ai/json/none.json";
        assertFalse(CShell.RunCode(c, a));
    }

    @Test
    public void httpUtilUploadsAndDownloadsAndFailsToEmpty() {
        byte[] project = "{\"title\":\"up\"}".getBytes(StandardCharsets.UTF_8);
        // Post returns a 32-character code, and the uploaded bytes are then served back at that
        // code's path. An unknown file, a closed port or an unresolvable host each yield "".
        String code = HttpUtil.Post(project, Md5Util.get("card" + "up.json"));
        assertEquals(32, code.length());
        assertEquals("{\"title\":\"up\"}", HttpUtil.Get("https://clicker.example//apps/1/ai/json/" + code + ".json"));
        assertEquals("", HttpUtil.Get("https://clicker.example//apps/1/ai/json/nothere.json"));
        assertEquals("", HttpUtil.Get("http://127.0.0.1:1/"));
        assertEquals("", HttpUtil.Get("https://unknown.invalid/"));
    }
}
