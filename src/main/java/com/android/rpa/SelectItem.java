/*
 * Shows a captured screenshot full-screen and lets the user turn either a touch gesture or a
 * chosen box from the captured node tree into a recorded command or a Lua snippet. onCreate reads
 * the mode number sel from the intent. Coordinate modes set xyState, so the touch listener records
 * down, move and up points in screenshot pixels and redraws a marked copy of the screenshot.
 * Element modes set LoadXMLState, so once the frame has been measured LoadXml lays one bordered
 * box over each node, and each box's popup either builds a command through getElePath or writes
 * Lua text built with getPath and luaText into StartActivity.selectCode. UpdateState labels a
 * finished command and then appends it to, replaces it in or inserts it into XML.app2.commands, as
 * XML.PBTypeIndex chooses, before the list view is refreshed.
 */
package com.android.rpa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.rpa.user.ANinfo;
import com.android.rpa.user.PopupList;

import java.util.ArrayList;
import java.util.List;

public class SelectItem extends Activity
{
    /**
     * Frame with the screenshot as its background and, in element modes, one ImageView box per
     * node as its children.
     */
    private FrameLayout flt;
    private String bitmapName;
    /**
     * Touch-down point, already scaled to screenshot pixels. Modes 12, 20, 21 and 32 use it as the
     * start of the line or rectangle that ends at the current point.
     */
    private int mTouchStartX = 0;
    private int mTouchStartY = 0;
    private Button btn;
    /**
     * Box clicked most recently, drawn with the green outline. The popup's position 3 reads its
     * tag.
     */
    private View selected;
    /**
     * One list shared by every box's popup: item 0 is the mode's action, item 1 is delete.
     */
    private List<String> popupMenuItemList = new ArrayList<String>();//弹出菜单内容
    /**
     * Hidden at each touch-down and shown at touch-up, so it appears only once a gesture has
     * finished.
     */
    private ImageButton ok;
    private String code = "";
    /**
     * Frame height over screenshot height. It stays 1.0 until the posted runnable in onCreate
     * measures the frame.
     */
    private float scale = 1.0f;
    // The frame's width over the screenshot's, as scale is for the heights.
    private float xscale = 1.0f;
    /**
     * Static, so onCreate resets it on each launch. Element modes set it to true, and the posted
     * runnable checks it to decide whether to build the node boxes.
     */
    public static boolean LoadXMLState;
    /**
     * Mode number from the intent. The touch listener and the popup listener both read it when an
     * event arrives, not when they are created.
     */
    private int sel = 0;
    /**
     * String extra from the intent. It is null when the extra is absent. Only mode 80 reads it.
     */
    private String other = "";
    /**
     * Crop of the dragged rectangle, refreshed by each DrawRect call. The image modes
     * base64-encode it into their command at touch-up.
     */
    private Bitmap selectBmp;
    /**
     * When false, the touch listener ignores every event but still consumes it.
     */
    private boolean xyState = false;//坐标点击
    //临时命令,ok成功后生成节点
    command tmpCmd = null;
    /**
     * Window flags and requestWindowFeature come before setContentView, because a window feature
     * has to be requested before content is added. The listeners and the posted runnable are set
     * up before sel is read. This order works because listeners read sel only when events arrive,
     * and the runnable runs only after layout, by which time the mode branches below have filled
     * popupMenuItemList and set LoadXMLState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Publishes this activity through a static field of XML so code outside the activity can
        // reach it.
        XML.selectItem = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Resets the flag left over from any earlier launch. Without the reset, a coordinate mode
        // opened after an element mode would still build node boxes.
        LoadXMLState = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_item);
        flt = findViewById(R.id.flt);
        bitmapName = CShell.GetTime();
        xyState = false;

        ok = findViewById(R.id.ok);
        // Confirms the gesture. The field code is copied to StartActivity.selectCode, and the
        // command built at the last touch-up goes to UpdateState.
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View p1)
            {
                StartActivity.selectCode = code;
                UpdateState(tmpCmd,SelectItem.this);

            }
        });
        //计算高度和宽度
        flt.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The frame has its real size only after layout, which is why this runs in a
                // posted runnable: in onCreate getHeight would return 0 and scale would be 0.
                // Example: a frame 1200 high over a 2400-high screenshot gives scale 0.5.
                float h = flt.getHeight();
                //等比缩放比例
                scale = h / FControlView.BackMap.getHeight();
                xscale = (float) flt.getWidth() / FControlView.BackMap.getWidth();
                // The background is stretched to the frame's size, so each axis has its own factor
                // and any point in frame pixels must be divided by it.
                flt.setBackground(new BitmapDrawable(FControlView.BackMap));
                // Boxes are built only after both factors are known, because their sizes and
                // margins are derived from those factors.
                if (LoadXMLState)
                {
                    LoadXml(FControlView.BackAns);
                }
            }
        });
        // Returning true claims the gesture from its ACTION_DOWN, so the listener keeps receiving
        // the later move and up events.
        flt.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View p1, MotionEvent event)
            {
                // Stays null unless the current mode draws a preview, and a null value keeps the
                // current background.
                Bitmap b = null;
                if (xyState)
                {
                    // getAction includes the pointer index for extra fingers, so secondary-pointer
                    // events match none of these cases and only a single-finger gesture is
                    // handled.
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_UP:
                            // The screenshot is stretched over the frame, so touch points are
                            // scaled from the frame's pixels to the screenshot's, the screen's.
                            int x = (int) (event.getX() / xscale);
                            // Example: with a 540 x 1200 frame over a 1080 x 2400 screenshot, both
                            // factors are 0.5, so a touch at (100, 300) is recorded as (200, 600).
                            int y = (int) (event.getY() / scale);
                            // Mode 15 records a tap at the point where the finger lifted and marks
                            // it with a dot.
                            if (sel == 15)
                            {
                                b = DrawPoint(FControlView.BackMap, x, y);
                                tmpCmd = new command();
                                // Every command built by a gesture here waits 1000 before it runs.
                                tmpCmd.sleep = 1000;
                                tmpCmd.type = TypeS.Xy_Click;
                                tmpCmd.x = x;
                                tmpCmd.y = y;

                            }
                            else if (sel == 20)
                            {
                                // Mode 20 uses the rectangle from touch-down to lift. DrawRect has
                                // to run before bitmapToBase64, because DrawRect is what replaces
                                // selectBmp with the new crop.
                                b = DrawRect(FControlView.BackMap, mTouchStartX, mTouchStartY, x, y);
                                tmpCmd = new command();
                                tmpCmd.sleep = 1000;
                                tmpCmd.type = TypeS.Image_Click;
                                tmpCmd.image = CShell.bitmapToBase64(selectBmp);
                            }
                            else if (sel == 21)
                            {
                                // Mode 21 works like mode 20 but gives the All_Image_Click type.
                                b = DrawRect(FControlView.BackMap, mTouchStartX, mTouchStartY, x, y);
                                tmpCmd = new command();
                                tmpCmd.sleep = 1000;
                                tmpCmd.type = TypeS.All_Image_Click;
                                tmpCmd.image = CShell.bitmapToBase64(selectBmp);
                            }
                            else if (sel == 12)
                            {
                                // Mode 12 records a drag from the touch-down point to the lift
                                // point, previewed as a line with dots at both ends.
                                b = Draw(FControlView.BackMap, mTouchStartX, mTouchStartY, x, y);
                                tmpCmd = new command();
                                tmpCmd.sleep = 1000;
                                tmpCmd.type = TypeS.Drop;
                                tmpCmd.x = mTouchStartX;
                                tmpCmd.y = mTouchStartY;
                                tmpCmd.x2 = x;
                                tmpCmd.y2 = y;
                            }

                            else if (sel == 32)
                            {
                                // Mode 32 works like mode 20, with a wait of 30 added to the image
                                // command.
                                b = DrawRect(FControlView.BackMap, mTouchStartX, mTouchStartY, x, y);
                                tmpCmd = new command();
                                tmpCmd.sleep = 1000;
                                tmpCmd.wait = 30;//30秒
                                tmpCmd.type = TypeS.Image_Wait;
                                tmpCmd.image = CShell.bitmapToBase64(selectBmp);
                            }
                            else if (sel == 16)
                            {
                                // Mode 16 records a long press at the lift point.
                                b = DrawPoint(FControlView.BackMap, x, y);
                                tmpCmd = new command();
                                tmpCmd.sleep = 1000;
                                tmpCmd.type = TypeS.Xy_LongClick;
                                tmpCmd.x = x;
                                tmpCmd.y = y;
                            }
                            else if (sel == 80)
                            {
                                // Mode 80 draws nothing at lift, so the dot from the last move
                                // stays as the preview.
                                tmpCmd = new command();
                                tmpCmd.sleep = 1000;
                                // For this mode, other holds a decimal integer, or "*" for no
                                // limit.
                                tmpCmd.count = other.equals("*") ? Integer.MAX_VALUE : Integer.parseInt(other);
                                tmpCmd.type = TypeS.Run_Click;
                                tmpCmd.x = x;
                                tmpCmd.y = y;
                            }
                            // A null preview, from mode 80 or from a failed DrawRect, leaves the
                            // frame's current background in place.
                            if (b != null)
                            {
                                flt.setBackground(new BitmapDrawable(b));
                            }
                            // Every coordinate mode builds tmpCmd above, so ok is shown only when
                            // there is a command for it to confirm.
                            ok.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Moves only redraw the preview and never touch tmpCmd. Each move
                            // builds a new bitmap the size of the whole screenshot.
                            x = (int) (event.getX() / xscale);
                            y = (int) (event.getY() / scale);
                            // Modes 15, 16 and 80 preview a dot. The rectangle modes and the drag
                            // mode preview from the stored touch-down point.
                            if (sel == 15 || sel == 16||sel==80)
                            {
                                b = DrawPoint(FControlView.BackMap, x, y);
                            }
                            else if (sel == 20 || sel == 21 || sel == 32)
                            {
                                b = DrawRect(FControlView.BackMap, mTouchStartX, mTouchStartY, x, y);
                            }
                            else if (sel == 12)
                            {
                                b = Draw(FControlView.BackMap, mTouchStartX, mTouchStartY, x, y);
                            }

                            if (b != null)
                            {
                                flt.setBackground(new BitmapDrawable(b));
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            // Scaled the same way as the other cases, so the start point and the
                            // end point share one set of screenshot coordinates.
                            mTouchStartX = (int) (event.getX() / xscale);
                            mTouchStartY = (int) (event.getY() / scale);
                            // Hiding ok here keeps a gesture that has started but not finished
                            // from being confirmed.
                            ok.setVisibility(View.GONE);
                            break;
                    }
                }
                return true;
            }
        });

        //获取功能模式
        sel = getIntent().getIntExtra("sel", 1);
        // sel defaults to 1, which matches no branch below. In that case both flags stay false, no
        // boxes are built and every touch is ignored.
        other = getIntent().getStringExtra("other");
        //添加弹出按钮
        if (sel == 10)
        {
            // Element modes put their own action label at position 0, which the popup listener
            // maps to the mode's action, and delete at position 1.
            popupMenuItemList.add(getString(R.string.click));
            popupMenuItemList.add(getString(R.string.delete));
            // The runnable posted above runs after onCreate returns, so it sees this value.
            LoadXMLState = true;
        }
        else if (sel == 11)
        {
            popupMenuItemList.add(getString(R.string.click));
            popupMenuItemList.add(getString(R.string.delete));
            LoadXMLState = true;
        }
        else if (sel == 12)
        {
            // Coordinate modes only turn on touch handling. They get no popup items and no boxes.
            xyState = true;
        }
        else if (sel == 13)
        {
            popupMenuItemList.add(getString(R.string.Input));
            popupMenuItemList.add(getString(R.string.delete));
            LoadXMLState = true;
        }
        else if (sel == 15)
        {
            xyState = true;
        }
        else if (sel == 16)
        {
            xyState = true;
        }
        else if (sel == 17)
        {
            popupMenuItemList.add(getString(R.string.waitclick));
            popupMenuItemList.add(getString(R.string.delete));
            LoadXMLState = true;
        }
        else if (sel == 20)
        {
            xyState = true;
        }
        else if (sel == 21)
        {
            xyState = true;
        }
        else if (sel == 31)
        {
            popupMenuItemList.add(getString(R.string.Exists));
            popupMenuItemList.add(getString(R.string.delete));
            LoadXMLState = true;
        }
        else if (sel == 32)
        {
            xyState = true;
        }
        else if (sel >= 500 && sel < 520)
        {
            // Every mode from 500 to 519 shares the same get label. Which Lua snippet is produced
            // depends on sel alone.
            popupMenuItemList.add(getString(R.string.get));
            popupMenuItemList.add(getString(R.string.delete));
            LoadXMLState = true;
        }
        else if (sel == 80)
        {
            xyState = true;
        }
    }

    /**
     * Adds a box for each node at this level first, then recurses into each node's children.
     * Children are therefore added later than their parents and are drawn on top of them. An empty
     * list adds nothing.
     */
    public void LoadXml(final List<ANinfo> ans)
    {
        for (int i = 0; i < ans.size(); i++)
        {
            ANinfo an = ans.get(i);
            ImageView img = new ImageView(this);
            // The screenshot is stretched over the frame, so node bounds, in the screen's pixels,
            // are scaled on each axis: height and top by scale, width and left by xscale. With
            // both 0.5, a node 300 wide and 100 high at left 40, top 800 becomes a 150 x 50 box at
            // (20, 400).
            int w = (int) (an.width * xscale);
            // Truncation can turn a node under one frame pixel, for example 1 high at scale 0.5,
            // into a box of size 0.
            int h = (int) (an.height * scale);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            lp.leftMargin = (int) (an.left * xscale);
            lp.topMargin =(int) (an.top * scale);
            GradientDrawable myGrad = new GradientDrawable();
            //设置矩形的边线
            myGrad.setStroke(1, Color.RED);
            // The tag carries the node, so the popup and position 3 can read it back from the view
            // rather than from the loop variable.
            img.setTag(an);
            img.setBackground(myGrad);
            // Gives the previously selected box back its thin red outline and gives this box a
            // thick green one, so at most one box is green at a time.
            img.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (selected != null)
                    {
                        GradientDrawable myGrad = new GradientDrawable();
                        //设置矩形的边线
                        myGrad.setStroke(1, Color.RED);
                        selected.setBackground(myGrad);
                    }
                    GradientDrawable myGrad = new GradientDrawable();
                    //设置矩形的边线
                    myGrad.setStroke(3, Color.GREEN);
                    v.setBackground(myGrad);
                    selected = v;
                }
            });
            // Each box gets its own PopupList, and all of them share popupMenuItemList.
            PopupList popupWindowList = new PopupList(this);
            popupWindowList.bind(img, popupMenuItemList, new PopupList.PopupListListener()
                {
                    @Override
                    public boolean showPopupList(View adapterView, View contextView, int contextPosition)
                    {
                        return true;
                    }

                    @Override
                    public void onPopupListClick(View contextView, int contextPosition, int position)
                    {
                        // Read from the view the popup was opened on, so the action always applies
                        // to that box's node.
                        ANinfo an = (ANinfo) contextView.getTag();
                        if (position == 0)
                        {
                            // Modes 10 and 11 hand an element command straight to UpdateState.
                            // They differ only in type, clicking one match or all matches.
                            if (sel == 10)
                            {
                                command cmd = new  command();
                                cmd.sleep = 1000;
                                cmd.type = TypeS.Ele_Click;
                                cmd.ele = getElePath(an);
                                UpdateState(cmd,SelectItem.this);
                            }
                            else if (sel == 11)
                            {
                                command cmd = new  command();
                                cmd.sleep = 1000;
                                cmd.type = TypeS.All_Ele_Click;
                                cmd.ele = getElePath(an);
                                UpdateState(cmd,SelectItem.this);
                            }
                            else if (sel == 13)
                            {
                                // Mode 13 asks for the text first. Confirming with an empty field
                                // closes the dialog without building a command.
                                final EditText inputServer = new EditText(SelectItem.this);
                                AlertDialog.Builder builder = new AlertDialog.Builder(SelectItem.this);
                                builder.setTitle("请设置输入内容").setIcon(R.mipmap.app128).setView(inputServer).setNegativeButton("取消", null);
                                builder.setPositiveButton("确定", 
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            String str = inputServer.getText().toString();
                                            dialog.dismiss();
                                            if (str != null && !str.isEmpty())
                                            {
                                                command cmd = new  command();
                                                cmd.sleep = 1000;
                                                cmd.type = TypeS.Input;
                                                cmd.ele = getElePath(an);
                                                cmd.input = str;
                                                UpdateState(cmd,SelectItem.this);
                                            }
                                        }

                                    });
                                AlertDialog b = builder.create();
                                // The window type depends on the API level: TYPE_TOAST below N,
                                // TYPE_PHONE on N, and TYPE_APPLICATION_OVERLAY from O. From O,
                                // overlay windows use the last of these types, and it needs the
                                // overlay permission.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                                {
                                    //悬浮窗类型
                                    b.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                                }
                                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                                {
                                    b.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                                }
                                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                {
                                    //android 8.0提示类型
                                    b.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                }
                                b.show();
                            }
                            else if (sel == 31)
                            {
                                // Mode 31 shows a spinner from the addif layout, and the chosen
                                // getter decides which comparison snippet is written.
                                View viewif = LayoutInflater.from(SelectItem.this).inflate(R.layout.addif, null);
                                final Spinner eleif = viewif.findViewById(R.id.eleiiif);
                                AlertDialog.Builder builder = new AlertDialog.Builder(SelectItem.this);
                                builder.setView(viewif);
                                builder.setCancelable(true);
                                builder.setTitle("请选择要操作的类型");
                                builder.setNegativeButton("取消",null);
                                builder.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface p1, int p2)
                                        {
                                            // A local that shadows the field code. It holds the
                                            // spinner's chosen item, and that item's text selects
                                            // the template.
                                            String code = eleif.getSelectedItem().toString();
                                            if (code.equals("gettext"))
                                            {
                                                // The locator comes from getPath and the expected
                                                // value from the node as captured. Text values are
                                                // compared as quoted strings, numbers as bare
                                                // literals.
                                                StartActivity.selectCode = "--注释:判断元素的文本是否相等\nif(gettext(\"" + getPath(an) + "\")==\"" + luaText(an.textField) + "\") then\n--执行代码--\nend";
                                            }
                                            else if (code.equals("getclassname"))
                                            {
                                                StartActivity.selectCode = "--注释:判断元素的类名是否相等\nif(getclassname(\"" + getPath(an) + "\")==\"" + luaText(an.classField) + "\") then\n--执行代码--\nend";
                                            }
                                            else if (code.equals("getdescription"))
                                            {
                                                StartActivity.selectCode = "--注释:判断元素的备注是否相等\nif(getdescription(\"" + getPath(an) + "\")==\"" + luaText(an.contentdescField) + "\") then\n--执行代码--\nend";
                                            }
                                            else if (code.equals("getpackagename"))
                                            {
                                                StartActivity.selectCode = "--注释:判断元素的包名是否相等\nif(getpackagename(\"" + getPath(an) + "\")==\"" + luaText(an.packageField) + "\") then\n--执行代码--\nend";
                                            }
                                            else if (code.equals("gettop"))
                                            {
                                                // Numeric values are spliced in bare. Example: a top
                                                // of 800 gives gettop("...")==800.
                                                StartActivity.selectCode = "--注释:判断元素的顶边距是否相等\nif(gettop(\"" + getPath(an) + "\")==" + an.top + ") then\n--执行代码--\nend";
                                            }
                                            else if (code.equals("getleft"))
                                            {
                                                StartActivity.selectCode = "--注释:判断元素的左边距是否相等\nif(getleft(\"" + getPath(an) + "\")==" + an.left + ") then\n--执行代码--\nend";
                                            }
                                            else if (code.equals("getwidth"))
                                            {
                                                StartActivity.selectCode = "--注释:判断元素的宽度是否相等\nif(getwidth(\"" + getPath(an) + "\")==" + an.width + ") then\n--执行代码--\nend";
                                            }
                                            else if (code.equals("getheight"))
                                            {
                                                StartActivity.selectCode = "--注释:判断元素的高度是否相等\nif(getheight(\"" + getPath(an) + "\")==" + an.height + ") then\n--执行代码--\nend";
                                            }
                                            // Each template branch ends the same way: the snippet
                                            // is saved with CShell.saveLua using 2, a toast is
                                            // shown and the activity finishes, so no command is
                                            // recorded.
                                            CShell.saveLua(StartActivity.selectCode,2);
                                            CShell.Toast(804, "返回两步");
                                            SelectItem.this.finish();
                                        }
                                    });
                                final AlertDialog b = builder.create();
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                                {
                                    //悬浮窗类型
                                    b.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                                }
                                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                                {
                                    b.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                                }
                                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                {
                                    //android 8.0提示类型
                                    b.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                }

                                b.show();
                            }
                            else if (sel == 17)
                            {
                                // Mode 17 records a wait of 30 for the node to appear, then goes
                                // to UpdateState like the click modes.
                                command cmd = new  command();
                                cmd.sleep = 1000;
                                cmd.wait = 30;
                                cmd.type = TypeS.Ele_Wait;
                                cmd.ele = getElePath(an);
                                UpdateState(cmd,SelectItem.this);
                            }
                            else if (sel == 500)
                            {
                                // Each mode from 500 to 510 writes a single Lua assignment that
                                // uses the node's locator, then saves it and finishes. The text or
                                // count variable names are part of the emitted snippet.
                                StartActivity.selectCode = "--注释:获取元素文本,返回字符串\ntext=gettext(\"" + getPath(an) + "\");";
                                CShell.saveLua(StartActivity.selectCode,2);
                                CShell.Toast(804, "返回两步");
                                SelectItem.this.finish();}
                            else if (sel == 501)
                            {
                                StartActivity.selectCode = "--注释:获取获取文本统计,返回数字\ncount=gettextcount(\"" + getPath(an) + "\");";
                                CShell.saveLua(StartActivity.selectCode,2);
                                CShell.Toast(804, "返回两步");
                                SelectItem.this.finish();}
                            else if (sel == 502)
                            {
                                StartActivity.selectCode = "--注释:获取元素类名,返回字符串\ntext=getclassname(\"" + getPath(an) + "\");";
                                CShell.saveLua(StartActivity.selectCode,2);
                                CShell.Toast(804, "返回两步");
                                SelectItem.this.finish();}
                            else if (sel == 503)
                            {
                                StartActivity.selectCode = "--注释:获取子元素统计,返回数字\ncount=getchildcount(\"" + getPath(an) + "\");";
                                CShell.saveLua(StartActivity.selectCode,2);
                                CShell.Toast(804, "返回两步");
                                SelectItem.this.finish();}
                            else if (sel == 504)
                            {
                                StartActivity.selectCode = "--注释:获取元素备注,返回字符串\ntext=getdescription(\"" + getPath(an) + "\");";
                                CShell.saveLua(StartActivity.selectCode,2);
                                CShell.Toast(804, "返回两步");
                                SelectItem.this.finish();}
                            else if (sel == 505)
                            {
                                StartActivity.selectCode = "--注释:获取元素左边距,返回数字\ntext=getleft(\"" + getPath(an) + "\");";
                                CShell.saveLua(StartActivity.selectCode,2);
                                CShell.Toast(804, "返回两步");
                                SelectItem.this.finish();}
                            else if (sel == 506)
                            {
                                StartActivity.selectCode = "--注释:获取元素顶边距,返回数字\ntext=gettop(\"" + getPath(an) + "\");";
                                CShell.saveLua(StartActivity.selectCode,2);
                                CShell.Toast(804, "返回两步");
                                SelectItem.this.finish();}
                            else if (sel == 507)
                            {
                                StartActivity.selectCode = "--注释:获取元素宽度,返回数字\ntext=getwidth(\"" + getPath(an) + "\");";
                                CShell.saveLua(StartActivity.selectCode,2);
                                CShell.Toast(804, "返回两步");
                                SelectItem.this.finish();}
                            else if (sel == 508)
                            {
                                StartActivity.selectCode = "--注释:获取元素高度,返回数字\ntext=getheight(\"" + getPath(an) + "\");";
                                CShell.saveLua(StartActivity.selectCode,2);
                                CShell.Toast(804, "返回两步");
                                SelectItem.this.finish();}
                            else if (sel == 509)
                            {
                                StartActivity.selectCode = "--注释:获取屏幕高度,返回数字\ntext=getscreenheight(\"" + getPath(an) + "\");";
                                CShell.saveLua(StartActivity.selectCode,2);
                                CShell.Toast(804, "返回两步");
                                SelectItem.this.finish();}
                            else if (sel == 510)
                            {
                                StartActivity.selectCode = "--注释:获取屏幕宽度,返回数字\ntext=getscreenwdith(\"" + getPath(an) + "\");";
                                CShell.saveLua(StartActivity.selectCode,2);
                                CShell.Toast(804, "返回两步");
                                SelectItem.this.finish();}
                        }
                        else if (position == 1)
                        {
                            // Delete acts on contextView, the box that opened the popup, like
                            // the mode's action.
                            if (contextView != null)
                            {
                                // Every child of flt comes from LoadXml, which adds only
                                // ImageViews, so the cast holds. Positions are compared through
                                // getLeft and getTop, which reflect layout already done.
                                int ccount = flt.getChildCount();
                                for (int i = 0;i < ccount;i++)
                                {
                                    ImageView img = (ImageView) flt.getChildAt(i);
                                    // Nested nodes can share exactly the same bounds. Every box
                                    // matching that box in size and position is hidden along
                                    // with it.
                                    if (img.getWidth() == contextView.getWidth() && img.getHeight() == contextView.getHeight())
                                    {
                                        if (contextView.getLeft() == img.getLeft() && contextView.getTop() == img.getTop())
                                        {
                                            // Hidden boxes stay children of flt with visibility
                                            // GONE, so later deletions still loop over them.
                                            img.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                contextView.setVisibility(View.GONE);
                            }
                        }
                        else if (position == 3)
                        {
                            // Position 3 uses the green-selected box, not the box the popup opened
                            // on. With nothing selected it does nothing.
                            if (selected != null)
                            {
                                ANinfo anin = (ANinfo) selected.getTag();
                                // Shows the node's id, text and xpath in an editable field, so the
                                // values can be selected and copied.
                                String str = "id=" + anin.resourceidField + "\ntext=" + anin.textField + "\nxpath=" + anin.xpath;
                                EditText text = new EditText(SelectItem.this);
                                text.setText(str);
                                AlertDialog.Builder builder = new AlertDialog.Builder(SelectItem.this);
                                builder.setTitle("提示:");
                                builder.setView(text);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                        }
                                    });
                                AlertDialog b = builder.create();
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                                {
                                    //悬浮窗类型
                                    b.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                                }
                                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                                {
                                    b.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                                }
                                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                {
                                    //android 8.0提示类型
                                    b.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                }
                                b.show();
                            }
                        }
                    }

                });
            flt.addView(img, lp);
        }
        for (int i = 0;i < ans.size();i++)
        {
            ANinfo an = ans.get(i);
            if (an.ans != null && an.ans.size() > 0)
            {
                LoadXml(an.ans);
            }
        }
    }

    public static String getPath(ANinfo an)
    {
        // Locator priority: with xpathType 0 and non-empty text, "text=<text>"; with xpathType 2
        // and non-empty id, "id=<id>"; in every other case the raw xpath. For example, xpathType 0
        // with text "OK" gives "text=OK", while empty text falls back to the xpath. Callers splice
        // it into a double-quoted Lua string, so it comes escaped for one.
        if (StartActivity.xpathType == 0 && (an.textField != null && !an.textField.isEmpty()))
        {
            return luaText("text=" + an.textField);
        }
        if (StartActivity.xpathType == 2 && (an.resourceidField != null && !an.resourceidField.isEmpty()))
        {
            return luaText("id=" + an.resourceidField);
        }
        // luaText runs on the whole locator, including any prefix. Example: an xpath //a[@t="x"]
        // comes out as //a[@t=\"x\"].
        return luaText(an.xpath);
    }

    // Screen text inside a double-quoted Lua string: quotes, backslashes and line breaks escaped.
    public static String luaText(String s)
    {
        // Backslashes are doubled before quotes are escaped. Reversing the order would double the
        // backslash that was just added for a quote, turning a"b into a\\"b instead of a\"b. A
        // null argument becomes the four letters null through String.valueOf.
        return String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
    }

    /**
     * Follows the same priority as getPath but keeps the parts separate and unescaped. The xpath
     * is always set. text gets the node text under xpathType 0 or the resource id under xpathType
     * 2, and only when that value is non-empty; otherwise it is left unassigned. UpdateState shows
     * this text in the command labels.
     */
    public static ElePath getElePath(ANinfo an)
    {
        ElePath ep = new ElePath();
        if (StartActivity.xpathType == 0 && (an.textField != null && !an.textField.isEmpty()))
        {
            ep.text = an.textField;
        }
        if (StartActivity.xpathType == 2 && (an.resourceidField != null && !an.resourceidField.isEmpty()))
        {
            ep.text = an.resourceidField;
        }
        ep.xpath = an.xpath;
        return ep;
    }

    private Bitmap Draw(Bitmap bitmap, int sx, int sy, int ex, int ey)
    {
        // Draws on a new ARGB_8888 copy the same size as the screenshot, so the coordinates are in
        // screenshot pixels and FControlView.BackMap itself is never changed.
        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setStrokeWidth(StartActivity.sharedPreferences.getInt("drawline", 20));
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        Paint p = new Paint();
        // The line width comes from the drawline preference, 20 when it is unset. The end dots are
        // twice that width, so a default line is 20 wide with 40-wide dots.
        p.setStrokeWidth(StartActivity.sharedPreferences.getInt("drawline", 20) * 2);
        p.setAntiAlias(true);
        p.setColor(Color.RED);
        canvas.drawBitmap(bitmap, new Matrix(), paint);
        canvas.drawLine(sx, sy, ex, ey, paint);
        canvas.drawPoint(sx, sy, p);
        canvas.drawPoint(ex, ey, p);
        return bmp;
    }

    private Bitmap DrawPoint(Bitmap bitmap, int x, int y)
    {
        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        canvas.drawBitmap(bitmap, new Matrix(), paint);
        // Paint's default style is FILL, so this draws a solid dot with a radius of 20 screenshot
        // pixels. The stroke width set above does not change its size.
        canvas.drawCircle(x, y, 20f, paint);
        return bmp;
    }

    private Bitmap DrawRect(Bitmap bitmap, int sx, int sy, int ex, int ey)
    {
        try
        {
            Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);
            paint.setColor(Color.RED);
            canvas.drawBitmap(bitmap, new Matrix(), paint);
            // Four lines joining the two corners outline the rectangle, whichever way the drag
            // went.
            canvas.drawLine(sx, sy, sx, ey, paint);
            canvas.drawLine(sx, sy, ex, sy, paint);
            canvas.drawLine(ex, ey, ex, sy, paint);
            canvas.drawLine(ex, ey, sx, ey, paint);
            // The crop is taken from the unmarked screenshot, not from bmp, so the red outline
            // never appears in the image stored in the command.
            selectBmp=CShell.imageCrop(bitmap,sx, sy,ex-sx,ey-sy);
            return bmp;
        }
        catch (Exception e)
        {
            // Any exception gives null, so the caller keeps the current background. If the
            // exception is thrown before the assignment, selectBmp keeps its earlier crop.
            return null;
        }
    }
    /**
     * Static, so other screens can call it; ui may be null, and then no activity is finished. The
     * command is first stored as XML.fControlView.SelectCMD. Next, text and imgid are set from the
     * type, and any type not listed keeps the values it already had. Last, XML.PBTypeIndex chooses
     * where the command goes: 0 appends and runs it, 1 replaces the command at XML.PBIndex, 2
     * inserts it after that index. Any other value adds nothing, but the list view is still
     * refreshed.
     */
    public static void UpdateState(command cmd,Activity ui){
        XML.fControlView.SelectCMD = cmd;
        if (cmd.type == TypeS.Ele_Click)
        {
            // The element labels use ele.text, which getElePath sets only when the text or id it
            // chooses is non-empty.
            cmd.text = "点击元素:" + cmd.ele.text;
            cmd.imgid = R.drawable.click;
        }
        else if (cmd.type == TypeS.All_Ele_Click)
        {
            cmd.text = "点击所有元素:" + cmd.ele.text;
            cmd.imgid = R.drawable.all_click;
        }
        else if (cmd.type == TypeS.Input)
        {
            cmd.text = "输入:" + cmd.input;
            cmd.imgid = R.drawable.input;
        }
        else if (cmd.type == TypeS.Ele_Wait)
        {
            cmd.text = "等待出现:" + cmd.ele.text;
            cmd.imgid = R.drawable.waiting;
        }
        else if (cmd.type == TypeS.Xy_Click)
        {
            cmd.text = "坐标点击:" + cmd.x + " " + cmd.y;
            cmd.imgid = R.drawable.local;
        }
        else if (cmd.type == TypeS.Image_Click)
        {
            cmd.text = "找图点击";
            cmd.imgid = R.drawable.img_click;
        }
        else if (cmd.type == TypeS.All_Image_Click)
        {
            cmd.text = "点击所有相同的图像";
            cmd.imgid = R.drawable.img_click;
        }
        else if (cmd.type == TypeS.Drop)
        {
            cmd.text = "屏幕滑动";
            cmd.imgid = R.drawable.drop;
        }
        else if (cmd.type == TypeS.Image_Wait)
        {
            cmd.text = "等待图片";
            cmd.imgid = R.drawable.if_img;
        }
        else if (cmd.type == TypeS.Xy_LongClick)
        {
            cmd.text = "长按点击:" + cmd.x + " " + cmd.y;
            cmd.imgid = R.drawable.local;
        }
        else if (cmd.type == TypeS.Run_Click)
        {
            cmd.text = "极速点击:" + cmd.x + " " + cmd.y;
            cmd.imgid = R.drawable.local;
        }
        else if (cmd.type == TypeS.App)
        {
            cmd.text = "启动APP:" + cmd.app;
            cmd.imgid = R.drawable.appcio;
        }
        else if (cmd.type == TypeS.Key_home)
        {
            cmd.text = "返回桌面(Home)";
            cmd.imgid = R.drawable.appcio;
        }
        else if (cmd.type == TypeS.Key_back)
        {
            cmd.text = "返回键(Back)";
            cmd.imgid = R.drawable.appcio;
        }
        else if (cmd.type == TypeS.Key_task)
        {
            cmd.text = "任务键(Task)";
            cmd.imgid = R.drawable.appcio;
        }
        else if (cmd.type == TypeS.Key_notifications)
        {
            cmd.text = "下拉状态栏";
            cmd.imgid =  R.drawable.appcio;
        }
        else if (cmd.type == TypeS.App_Json)
        {
            cmd.text = "本机脚本";
            cmd.imgid =  R.drawable.appcio;
        }
        else if (cmd.type == TypeS.App_Url)
        {
            cmd.text = "Share脚本";
            cmd.imgid =  R.drawable.appcio;
        }
        if (XML.PBTypeIndex == 0)
        {
            // Index 0 adds the command to the end of the current list, closes the screen, then
            // runs the command once.
            XML.app2.commands.add(cmd);
            if(ui!=null){
                ui.finish();
                // Finishing comes first, and moving the task back clears the view so the command
                // runs against the app underneath.
                ui.moveTaskToBack(true);
            }
            if (XML.fControlView != null)
            {
                    // The sleep runs on the calling thread, which is the main thread when this is
                    // called from the click handlers in this activity.
                    CShell.Sleep(1000);
                    CShell.RunCode(cmd,ui);

            }
        }
        else if (XML.PBTypeIndex == 1)
        {
            XML.PB.cmd = cmd;
            // Replaces the command only when the index is inside the list. Example: with 5
            // commands, index 5 shows the toast and leaves the list unchanged.
            if (XML.PBIndex < XML.app2.commands.size())
            {
                XML.app2.commands.set(XML.PBIndex, cmd);
            }
            else
            {
                CShell.Toast("请保存后再修改节点");
            }
            if(ui!=null)
                ui.finish();
        }
        else if (XML.PBTypeIndex == 2)
        {
            XML.PB.cmd = cmd;
            // Inserts right after the chosen command. Example: with PBIndex 2 in a list of 5, the
            // new command becomes index 3 and the old commands at 3 and 4 move to 4 and 5.
            XML.app2.commands.add(XML.PBIndex + 1, cmd);
            if(ui!=null)
                ui.finish();
        }
        // Runs for every value of PBTypeIndex, so the list view shows the current state of
        // XML.app2.
        XML.Codeedit.InitListView(XML.app2, XML.app2.farther);
    }
}
