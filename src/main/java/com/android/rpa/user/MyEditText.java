package com.android.rpa.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that highlights the cursor's line with a translucent band and draws 1-based line
 * numbers at the left edge.
 */
public class MyEditText extends EditText {
    Paint lineHeightPaint = new Paint();

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {//记得写上引用属性的那个构造方法,布局中需要用到
        super(context, attrs);
    }

    /**
     * 返回光标所在行数
     *
     * @return int 光标所在行数
     */
    private int getCurrentLine() {
        // Returns -1 when there is no selection or no layout yet.
        int i = -1;
        int j = this.getSelectionStart();
        Layout layout = this.getLayout();
        if (j != -1 && layout != null) {
            i = layout.getLineForOffset(j);
        }
        return i;
    }

    /**
     * The paint is allocated once and only restyled on each draw.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        lineHeightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        lineHeightPaint.setColor(Color.argb(100,90, 164, 161));//绿色

        // 设置矩形高度--光标处一行都高亮显示
        int currentLine = getCurrentLine();
        // Layout coordinates start inside the top padding, so the band and the numbers are shifted
        // down by it.
        int top = getLayout().getLineTop(currentLine);
        int bottom = getLayout().getLineBottom(currentLine);
        int paddingTop = getPaddingTop();
        int line = getLineCount();
        canvas.drawRect(0, top + paddingTop, this.getWidth(), bottom + paddingTop, lineHeightPaint);

        Paint paint = getPaint();
        // 绘制行号
        for (int i = 0; i < line; i++) {
            int baseline = getLayout().getLineBottom(i);
            // Numbers are drawn at x 0, over the left padding, which must leave room for them. The
            // baseline is the line bottom minus the paint descent.
            canvas.drawText(Integer.toString(i + 1), 0, baseline - paint.descent() + paddingTop, paint);
        }
    }
}
