/*
 * The service stores itself in the static mService while connected, and CShell goes through that
 * field to reach the active window, gestures and global keys. isStart reports whether that link
 * exists. findAllEx takes a snapshot of the active window as a tree of ANinfo records, each with
 * an xpath in the form CShell.findNodes parses. Events and interrupts are ignored.
 */
package com.android.rpa;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.android.rpa.user.ANinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The accessibility service: reads the active window's nodes and performs gestures and global keys.
 */
public class MyService extends AccessibilityService {
    public static MyService mService;

    public static boolean isStart() {
        return mService != null;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        mService = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        // Cleared before teardown so isStart and CShell stop using a destroyed service.
        mService = null;
        super.onDestroy();
    }

    //获取当前窗口所有节点
    public List<ANinfo> findAllEx() {
        List<ANinfo> ans = new ArrayList<>();
        AccessibilityNodeInfo root = getRootInActiveWindow();
        // The list is empty when no window is active, and otherwise holds exactly one root, with
        // the rest of the tree in its ans lists.
        if (root != null) ans.add(toInfo(root, "", 0));
        return ans;
    }

    private ANinfo toInfo(AccessibilityNodeInfo node, String parent, int index) {
        ANinfo an = new ANinfo();
        // Null strings become "" so later comparisons and JSON never see null.
        an.classField = node.getClassName() == null ? "" : node.getClassName().toString();
        an.textField = node.getText() == null ? "" : node.getText().toString();
        an.contentdescField = node.getContentDescription() == null ? "" : node.getContentDescription().toString();
        an.packageField = node.getPackageName() == null ? "" : node.getPackageName().toString();
        an.resourceidField = node.getViewIdResourceName() == null ? "" : node.getViewIdResourceName();
        an.checkedField = node.isChecked();
        an.enabledField = node.isEnabled();
        an.focusedField = node.isFocused();
        an.focusableField = node.isFocusable();
        an.longclickableField = node.isLongClickable();
        an.clickableField = node.isClickable();
        an.scrollableField = node.isScrollable();
        an.selectedField = node.isSelected();
        an.passwordField = node.isPassword();
        an.MultiLine = node.isMultiLine();
        an.Editable = node.isEditable();
        an.Dismissable = node.isDismissable();
        Rect r = new Rect();
        // Screen coordinates, the same space the gesture taps in CShell use.
        node.getBoundsInScreen(r);
        an.left = r.left;
        an.top = r.top;
        an.width = r.width();
        an.height = r.height();
        an.index = index;
        // The root gets "/android.widget.FrameLayout[0]", and its third child, if it is a
        // TextView, gets "/android.widget.FrameLayout[0]/android.widget.TextView[2]".
        an.xpath = parent + "/" + an.classField + "[" + index + "]";
        an.ans = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            // Null children are skipped but i still counts them, so the index stays the real child
            // position that getChild(index) in findNodes reaches.
            if (child != null) an.ans.add(toInfo(child, an.xpath, i));
        }
        return an;
    }
}
