/*
 * Static helpers that the rest of the app calls. They cover a private "config" preferences store
 * holding settings and the newline-separated script list, UTF-8 files under the app's files
 * directory, toasts posted to StartActivity's handler, and accessibility gestures sent through
 * MyService.mService. RunCode is the step runner: it switches on a command's type to tap, act on
 * nodes, match images, press global keys or run a nested project, and returns whether the step
 * succeeded. The gesture, node and key steps dereference MyService.mService, and the file and
 * package helpers dereference MyApp.mApp, so both must already be set.
 */
package com.android.rpa;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.accessibility.AccessibilityNodeInfo;

import com.android.rpa.user.FindTu;
import com.android.rpa.user.ImageHelper;
import com.google.gson.Gson;
import com.yorhp.recordlibrary.ScreenRecordUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Settings, files, toasts, gestures and the step runner.
 */
public class CShell {

    //提示,可在任意线程调用
    public static void Toast(String msg) {
        // 100 is the default what code for a plain message handled by StartActivity's handler.
        Toast(100, msg);
    }

    public static void Toast(int what, String msg) {
        Message m = new Message();
        m.what = what;
        m.obj = msg;
        // Posting to the handler is what makes this callable from worker threads; with no handler
        // the message is dropped silently.
        if (StartActivity.handler != null) StartActivity.handler.sendMessage(m);
    }

    private static SharedPreferences config(Context c) {
        // All settings share this one private preferences file, so ReadConfig and SaveConfig see
        // the same keys.
        return c.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static String ReadConfig(Context c, String key, String def) {
        return config(c).getString(key, def);
    }

    public static void SaveConfig(Context c, String key, String value) {
        // commit writes synchronously, so a ReadConfig right after this sees the new value.
        config(c).edit().putString(key, value).commit();
    }

    //已录制脚本名称列表,空列表读出一个空项
    public static String[] ReadConfig() {
        // A limit of -1 keeps trailing empty entries, so a stored "a\n" reads as two entries, "a"
        // and "".
        return ReadConfig(MyApp.mApp, "ScriptList", "").split("\n", -1);
    }

    public static void WriteConfig(String name) {
        String list = ReadConfig(MyApp.mApp, "ScriptList", "");
        // The first name is stored bare so the list never starts with a separator: "" plus "x"
        // gives "x", and then "y" gives "x\ny". Duplicates are not checked here; ExistsConfig does
        // that.
        SaveConfig(MyApp.mApp, "ScriptList", list.isEmpty() ? name : list + "\n" + name);
    }

    public static boolean ExistsConfig(String name) {
        // Whole-name match, so "ab" is not found in a list that holds only "abc".
        return Arrays.asList(ReadConfig()).contains(name);
    }

    public static void Save(Context c, String name, String text) {
        // Replaces the whole file each time; errors are only printed, so the caller cannot tell a
        // write failed.
        try (FileOutputStream out = new FileOutputStream(new File(c.getFilesDir(), name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String Read(Context c, String name) {
        // A missing or unreadable file gives "", because ReadByte returns an empty array on any
        // exception.
        return new String(ReadByte(c, name), StandardCharsets.UTF_8);
    }

    public static byte[] ReadByte(Context c, String name) {
        try (FileInputStream in = new FileInputStream(new File(c.getFilesDir(), name))) {
            return in.readAllBytes();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static void Sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up still sees the interruption after the
            // sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    public static String GetTime() {
        // Seventeen digits from the year down to milliseconds, so names made this way sort in time
        // order.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    //距上一个录制动作的毫秒数
    public static int GetLongTime() {
        long now = System.currentTimeMillis();
        // Moves StartActivity.startTime to now, so each call measures only the gap since the
        // previous call.
        long t = now - StartActivity.startTime;
        StartActivity.startTime = now;
        return (int) t;
    }

    //把代码片段追加到当前脚本文件
    public static void saveLua(String code, int type) {
        String old = Read(MyApp.mApp, StartActivity.SelectName);
        // Rewrites the whole file named by StartActivity.SelectName; an empty or missing file gets
        // the code without a leading newline.
        Save(MyApp.mApp, StartActivity.SelectName, old.isEmpty() ? code : old + "\n" + code);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect and templates keep exact pixels;
        // NO_WRAP gives a single line of Base64.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap imageCrop(Bitmap bitmap, int x, int y, int w, int h) {
        // createBitmap throws if the rectangle runs past the source, so x+w and y+h must stay
        // within the bitmap's size.
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    //手势:从(x1,y1)到(x2,y2),用时time毫秒
    public static void Tap(int x1, int y1, int x2, int y2, long time) {
        // Equal start and end points give a tap in place, and a long time turns it into a press.
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        GestureDescription gesture = new GestureDescription.Builder()
                .addStroke(new GestureDescription.StrokeDescription(path, 0, Math.max(time, 1))).build();
        // dispatchGesture returns at once and no callback is given, so the caller does not learn
        // whether the gesture completed.
        MyService.mService.dispatchGesture(gesture, null, null);
    }

    //已安装且可启动的应用
    public static List<PackageInfo> getPackages() {
        PackageManager pm = MyApp.mApp.getPackageManager();
        List<PackageInfo> list = new ArrayList<>();
        for (PackageInfo pi : pm.getInstalledPackages(0)) {
            // Keeping only launchable packages is what lets the App step use
            // getLaunchIntentForPackage without a null check.
            if (pm.getLaunchIntentForPackage(pi.packageName) != null) list.add(pi);
        }
        return list;
    }

    //执行一个步骤,成功返回true
    public static Boolean RunCode(command cmd, Context c) {
        try {
            switch (cmd.type) {
                case App:
                    PackageManager pm = MyApp.mApp.getPackageManager();
                    for (PackageInfo pi : getPackages()) {
                        // Matches the visible label exactly, not the package name; the first match
                        // in list order is launched.
                        if (pi.applicationInfo.loadLabel(pm).toString().equals(cmd.app)) {
                            Intent intent = pm.getLaunchIntentForPackage(pi.packageName);
                            // NEW_TASK is needed because the launch comes from the application
                            // context rather than an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MyApp.mApp.startActivity(intent);
                            return true;
                        }
                    }
                    return false;
                case Xy_Click:
                    Tap(cmd.x, cmd.y, cmd.x, cmd.y, 50);
                    return true;
                case Xy_LongClick:
                    // The same in-place stroke held for 1000 ms acts as a long press instead of
                    // the 50 ms tap.
                    Tap(cmd.x, cmd.y, cmd.x, cmd.y, 1000);
                    return true;
                case Run_Click:
                    for (int i = 0; i < cmd.count; i++) {
                        // Integer.MAX_VALUE means repeat without end, so from the second tap
                        // onward the loop stops once XML.taskState is false. Finite counts always
                        // run in full: a count of 3 gives three 10 ms taps, each followed by a 20
                        // ms pause.
                        if (i > 0 && cmd.count == Integer.MAX_VALUE && !XML.taskState) break;
                        Tap(cmd.x, cmd.y, cmd.x, cmd.y, 10);
                        Thread.sleep(20);
                    }
                    return true;
                case Drop:
                    // A 500 ms swipe from (x, y) to (x2, y2).
                    Tap(cmd.x, cmd.y, cmd.x2, cmd.y2, 500);
                    return true;
                case Ele_Click:
                case All_Ele_Click:
                case Ele_Wait:
                case Input:
                    List<AccessibilityNodeInfo> nodes = findNodes(cmd.ele);
                    // No match fails the step for all four types, which is how Ele_Wait reports an
                    // absent element.
                    if (nodes.isEmpty()) return false;
                    for (AccessibilityNodeInfo n : nodes) {
                        if (cmd.type == TypeS.Ele_Click || cmd.type == TypeS.All_Ele_Click) {
                            n.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                        } else if (cmd.type == TypeS.Input) {
                            Bundle args = new Bundle();
                            args.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, cmd.input);
                            n.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args);
                        }
                        // Only All_Ele_Click goes past the first node; Ele_Click and Input act on
                        // the first match, and Ele_Wait only needs it to exist.
                        if (cmd.type != TypeS.All_Ele_Click) break;
                    }
                    return true;
                case Image_Click:
                case All_Image_Click:
                case Image_Wait:
                    Bitmap screen = ScreenRecordUtil.getInstance().getScreenShot();
                    // Without a captured screen, no image step can succeed.
                    if (screen == null) return false;
                    byte[] bytes = Base64.decode(cmd.image, Base64.DEFAULT);
                    Bitmap templ = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // The screen is matched as a mutable ARGB_8888 copy against the template
                    // decoded from the command's Base64 PNG.
                    List<FindTu> found = ImageHelper.FindImages(screen.copy(Bitmap.Config.ARGB_8888, true), templ);
                    if (found.isEmpty()) return false;
                    if (cmd.type == TypeS.Image_Wait) return true;
                    for (FindTu f : found) {
                        // Taps the centre of each match: a match at (100, 200) with a 40x20
                        // template taps (120, 210).
                        int x = (int) f.p.x + templ.getWidth() / 2, y = (int) f.p.y + templ.getHeight() / 2;
                        Tap(x, y, x, y, 50);
                        if (cmd.type == TypeS.Image_Click) break;
                    }
                    return true;
                case Key_home:
                    // Global key steps return whether the system accepted the action.
                    return MyService.mService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                case Key_back:
                    return MyService.mService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                case Key_task:
                    return MyService.mService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                case Key_notifications:
                    return MyService.mService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                case App_Json:
                    App app = XML.ReadJson(c, cmd.app);
                    // A project that cannot be read fails the step; otherwise it runs in full
                    // inside this one step.
                    if (app == null) return false;
                    XML.RunAppCode2(app, c);
                    return true;
                case App_Url:
                    String json = HttpUtil.Get(cmd.app);
                    // HttpUtil.Get returns "" on any failure or non-200 reply, which fails the
                    // step here.
                    if (json.isEmpty()) return false;
                    XML.RunAppCode2(new Gson().fromJson(json, App.class), c);
                    return true;
                default:
                    return false;
            }
        } catch (InterruptedException e) {
            // Only Run_Click's sleep throws this; the flag is restored and the step counts as
            // failed.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    //按文本或id查找节点,找不到再按xpath
    private static List<AccessibilityNodeInfo> findNodes(ElePath ele) {
        List<AccessibilityNodeInfo> list = new ArrayList<>();
        AccessibilityNodeInfo root = MyService.mService.getRootInActiveWindow();
        // No active window gives an empty list, which RunCode treats as not found.
        if (root == null) return list;
        if (!ele.text.isEmpty()) collect(root, ele.text, list);
        if (list.isEmpty() && !ele.xpath.isEmpty()) {
            AccessibilityNodeInfo node = root;
            // The xpath has the form MyService.toInfo builds, such as
            // "/android.widget.FrameLayout[0]/android.widget.TextView[2]". The leading slash is
            // dropped, and the first part is checked against the root's class only. Each later
            // part picks a child by index and checks its class; an out-of-range index or a class
            // mismatch yields no node.
            String[] parts = ele.xpath.substring(1).split("/");
            for (int i = 0; i < parts.length && node != null; i++) {
                String cls = parts[i].substring(0, parts[i].lastIndexOf('['));
                // The index is the number between the last '[' and the closing ']'.
                int index = Integer.parseInt(parts[i].substring(parts[i].lastIndexOf('[') + 1, parts[i].length() - 1));
                if (i > 0) node = index < node.getChildCount() ? node.getChild(index) : null;
                if (node != null && !cls.equals(String.valueOf(node.getClassName()))) node = null;
            }
            if (node != null) list.add(node);
        }
        return list;
    }

    private static void collect(AccessibilityNodeInfo node, String text, List<AccessibilityNodeInfo> list) {
        // Depth-first, with each parent before its children, so matches come back in tree order; a
        // node matches when its text or view id resource name equals the search string exactly.
        if (text.equals(String.valueOf(node.getText())) || text.equals(node.getViewIdResourceName())) list.add(node);
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) collect(child, text, list);
        }
    }
}
