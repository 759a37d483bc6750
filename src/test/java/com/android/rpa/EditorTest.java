/*
 * Robolectric tests that drive the codeedit project editor through its views and dialogs. open
 * saves a three-step Xy_Click project as ed.json and starts the editor on it, and AppHost.start
 * resets the app's static state beforehand. The assertions then read the shared XML.app, the saved
 * JSON files and the list rows. Each dialog is confirmed with its negative button, so that button
 * is the one the editor treats as confirm.
 */
package com.android.rpa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * The path extra is given without ".json"; the editor loads ed.json from it and shows "ed" as
     * the name.
     */
    private static ActivityController<codeedit> open(StartActivity a) {
        App app = new App();
        for (int i = 0; i < 3; i++) {
            command c = new command();
            c.text = "step" + i;
            c.type = TypeS.Xy_Click;
            app.applst.commands.add(c);
        }
        CShell.Save(a, "ed.json", new Gson().toJson(app));
        return Robolectric.buildActivity(codeedit.class, new Intent(a, codeedit.class).putExtra("path", "ed")).setup();
    }

    /**
     * Lays out the list at 480x800 so rows exist. The index counts visible rows, not adapter
     * positions.
     */
    private static View row(codeedit e, int i) {
        ListView lv = e.lv;
        AppHost.layout(lv);
        return lv.getChildAt(i);
    }

    @Test
    public void projectSettingsRunCountTextTimerWeekdaysHomeAndSave() {
        StartActivity a = AppHost.start();
        codeedit e = open(a).get();
        assertEquals("ed", ((EditText) e.findViewById(R.id.editname)).getText().toString());
        AppHost.layout(e.getWindow().getDecorView());
        View back = e.findViewById(R.id.mback);
        int height = back.getHeight();
        back.measure(0, 0);
        // The back button's laid-out height must be at least its unconstrained measured height, so
        // it is not clipped.
        assertTrue(height >= back.getMeasuredHeight());

        TextView runcount = e.findViewById(R.id.runcount);
        runcount.performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editcount)).setText("5");
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        // Confirming 5 shows it on the run count label.
        assertEquals("5", runcount.getText().toString());
        // An emptied count follows the slider, and 确定 on an empty one keeps the old count.
        runcount.performClick();
        d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText count = d.findViewById(R.id.editcount);
        count.setText("");
        ((android.widget.SeekBar) d.findViewById(R.id.seekBarcount)).setProgress(7);
        // Moving the slider to 7 fills the emptied field with "7".
        assertEquals("7", count.getText().toString());
        count.setText("");
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        // Confirming an empty field keeps the previous count of 5.
        assertEquals("5", runcount.getText().toString());
        runcount.performClick();
        d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.findViewById(R.id.wuxian).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.myc).getVisibility());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals("无限", runcount.getText().toString());
        // The unlimited choice hides the count row, changes the label and sets runstate, while the
        // stored count stays 5.
        assertTrue(XML.app.runstate);

        e.findViewById(R.id.runcount2).performClick();
        d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.inputtext)).setText("hello");
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        // The text dialog's entry is stored as the project's randomText.
        assertEquals("hello", XML.app.randomText);

        e.findViewById(R.id.dingshitime).performClick();
        assertTrue(XML.app.dingshi);
        // Turning on the timer sets dingshi and shows the timer settings.
        assertEquals(View.VISIBLE, e.findViewById(R.id.cset).getVisibility());
        e.findViewById(R.id.newtime).performClick();
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(21, 5);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        BamAutoLineList times = e.findViewById(R.id.bal_list);
        assertEquals(1, times.getChildCount());
        // Picking 21:05 adds one chip to the wrapping list and "21:05" to times.
        assertEquals("21:05", XML.app.times.get(0));

        BamAutoLineList weeks = e.findViewById(R.id.week_list);
        ((CheckBox) weeks.getChildAt(3).findViewById(R.id.z1)).performClick();
        // The fourth weekday box sets weeks[3].
        assertTrue(XML.app.weeks[3]);

        e.findViewById(R.id.dingshiback).performClick();
        App saved = XML.ReadJson(e, "ed");
        assertTrue(saved.home);
        // The saved project has home set, and getApp selects it for weekday 3 at 2105, the time
        // written as hhmm.
        assertSame(saved, XML.getApp(java.util.Arrays.asList(saved), 3, 2105));

        times.getChildAt(0).findViewById(R.id.tclose).performClick();
        assertEquals(0, times.getChildCount());
        // Closing the chip removes both the view and the stored time.
        assertTrue(XML.app.times.isEmpty());
        e.findViewById(R.id.mnext).performClick();
        assertTrue(XML.ReadJson(e, "ed").times.isEmpty());
        // Saving persists the empty time list and the run count of 5.
        assertEquals(5, XML.ReadJson(e, "ed").runcount);

        // Save takes the edited name, but never one of another project.
        CShell.Save(e, "taken.json", "{}");
        EditText name = e.findViewById(R.id.editname);
        name.setText("taken");
        e.findViewById(R.id.mnext).performClick();
        AppHost.idle();
        // Saving under an existing project's name leaves that project's file unchanged.
        assertEquals("{}", CShell.Read(e, "taken.json"));
        name.setText("ed2");
        e.findViewById(R.id.mnext).performClick();
        assertEquals(5, XML.ReadJson(e, "ed2").runcount);
        // A free name saves the project there and makes it the current file name.
        assertEquals("ed2", XML.AppFileName);
    }

    @Test
    public void backClimbsNestedListsThenCloses() {
        StartActivity a = AppHost.start();
        codeedit e = open(a).get();
        AppList inner = new AppList();
        inner.Title = "inner";
        // Shows a nested list, with the project's top list recorded as its parent.
        e.InitListView(inner, XML.app.applst);
        assertEquals("inner", XML.HeadTitle.getText().toString());
        e.findViewById(R.id.mback).performClick();
        assertSame(XML.app.applst, XML.app2);
        // The first back returns to the parent list without closing the editor.
        assertFalse(e.isFinishing());
        e.findViewById(R.id.mback).performClick();
        // Back at the top level, it closes the editor.
        assertTrue(e.isFinishing());
    }

    @Test
    public void stepRowsToggleDeleteAndEdit() {
        StartActivity a = AppHost.start();
        codeedit e = open(a).get();
        View r = row(e, 1);
        assertEquals("step1", ((TextView) r.findViewById(R.id.nametitle)).getText().toString());
        // The description joins the type name with the default sleep of 1.
        assertEquals("Xy_Click sleep:1", ((TextView) r.findViewById(R.id.description)).getText().toString());
        assertEquals(View.GONE, r.findViewById(R.id.control).getVisibility());
        r.findViewById(R.id.nametitle).performClick();
        // Tapping the title reveals the row's control buttons.
        assertEquals(View.VISIBLE, r.findViewById(R.id.control).getVisibility());

        // An empty number changes nothing, in both step dialogs.
        r.findViewById(R.id.beizhu).performClick();
        AlertDialog b = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) b.findViewById(R.id.text)).setText("half");
        ((EditText) b.findViewById(R.id.sleep)).setText("");
        b.findViewById(R.id.save).performClick();
        r.findViewById(R.id.btn5).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.text)).setText("half");
        ((EditText) d.findViewById(R.id.wait)).setText("");
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals("step1", XML.app.applst.commands.get(1).text);
        // An empty sleep in the note dialog and an empty wait in the edit dialog both leave the
        // step's text unchanged, and the error toast is shown.
        assertEquals("输入错误,请输入数字.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        r.findViewById(R.id.beizhu).performClick();
        b = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) b.findViewById(R.id.sleep)).setText("777");
        b.findViewById(R.id.save).performClick();
        AppHost.idle();
        // A valid sleep in the note dialog is saved as a number.
        assertEquals(777, XML.app.applst.commands.get(1).sleep);

        r.findViewById(R.id.btn5).performClick();
        d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.text)).setText("renamed");
        ((EditText) d.findViewById(R.id.sleep)).setText("250");
        ((EditText) d.findViewById(R.id.wait)).setText("3");
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals("renamed", XML.app.applst.commands.get(1).text);
        assertEquals(250, XML.app.applst.commands.get(1).sleep);
        // The edit dialog sets text, sleep and wait together.
        assertEquals(3, XML.app.applst.commands.get(1).wait);


        row(e, 0).findViewById(R.id.btn4).performClick();
        assertEquals(2, XML.app.applst.commands.size());
        // Deleting the first row's step moves the renamed step to the front.
        assertEquals("renamed", XML.app.applst.commands.get(0).text);
    }

    @Test
    public void aRecycledRowActsOnItsOwnStep() {
        StartActivity a = AppHost.start();
        codeedit e = open(a).get();
        for (int i = 3; i < 60; i++) {
            command c = new command();
            c.text = "step" + i;
            XML.app.applst.commands.add(c);
        }
        e.adapter.notifyDataSetChanged();
        AppHost.layout(e.lv);
        // Two jumps: the rows the first leaves behind are reused by the second.
        e.lv.setSelection(15);
        row(e, 0);
        e.lv.setSelection(40);
        View r = row(e, 0);
        assertEquals(40, e.lv.getFirstVisiblePosition());
        r.findViewById(R.id.btn4).performClick();
        assertEquals("step41", XML.app.applst.commands.get(40).text);
        assertEquals("step39", XML.app.applst.commands.get(39).text);
    }
}
