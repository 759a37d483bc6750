/*
 * Checks the privacy dialog that a freshly built StartActivity shows first. Agreeing requires the
 * check box, the two links open the agreement pages, and the return button finishes the activity.
 * StartActivity is built directly here, so the dialog is still up when each test begins.
 */
package com.android.rpa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void privacyDialogNeedsTheAgreeBoxThenShowsTheMainScreen() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Behind the dialog the menu overlay is hidden, and neither tab2 nor tab3 is shown.
        assertEquals(View.GONE, a.findViewById(R.id.menuflt).getVisibility());
        assertFalse(a.findViewById(R.id.tab2).isShown() || a.findViewById(R.id.tab3).isShown());
        // With the box unticked, OK only toasts and the dialog stays open.
        dialog.findViewById(R.id.but_ok).performClick();
        assertEquals("请同意《用户协议》及《隐私协议》", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(true);
        dialog.findViewById(R.id.but_ok).performClick();
        assertFalse(dialog.isShowing());
        TabHost tabs = a.findViewById(android.R.id.tabhost);
        assertEquals("项目列表", tabs.getCurrentTabTag());
        TabWidget bar = tabs.getTabWidget();
        AppHost.layout(a.getWindow().getDecorView());
        assertEquals(3, bar.getTabCount());
        // Once laid out, each of the three tabs is 160 pixels wide.
        for (int i = 0; i < 3; i++) assertEquals(160, bar.getChildTabViewAt(i).getWidth());
        // Tab index 1 shows tab3 and hides tab1.
        bar.getChildTabViewAt(1).performClick();
        assertTrue(a.findViewById(R.id.tab3).isShown());
        assertFalse(a.findViewById(R.id.tab1).isShown());
    }

    @Test
    public void privacyLinksOpenTheAgreementsAndCancelCloses() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.YinSi).performClick();
        assertEquals(yinsi.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.YongHu).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(yonghu.class.getName(), i.getComponent().getClassName());
        dialog.findViewById(R.id.but_return).performClick();
        assertTrue(a.isFinishing());
    }
}
