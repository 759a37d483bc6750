/*
 * onMeasure and onLayout apply the same wrap rule, so they must stay in step or children will be
 * placed apart from the measured size. Each visible child goes at the current x on the current
 * line. A child that would overflow starts a new line, whose top is the previous line's tallest
 * child. Padding and margins are not applied, and GONE children take no space.
 */
package com.android.rpa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right and wraps them onto a new line when the width is used up.
 */
public class BamAutoLineList extends ViewGroup {
    public BamAutoLineList(Context context) {
        super(context);
    }

    public BamAutoLineList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, wrapping never happens and all children sit on one line.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) width = Integer.MAX_VALUE;
        int x = 0, y = 0, lineHeight = 0, maxX = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > width) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            x += w;
            maxX = Math.max(maxX, x);
            lineHeight = Math.max(lineHeight, h);
        }
        // The width is the widest line and the height is the sum of the line heights; in the
        // example above that is 80 by 35 before resolveSize applies the parent's limits.
        setMeasuredDimension(resolveSize(maxX, widthMeasureSpec), resolveSize(y + lineHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the width actually given, r - l, using the sizes from onMeasure;
        // coordinates are relative to this view.
        int width = r - l, x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > width) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
