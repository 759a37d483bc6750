package com.android.rpa.user;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.rpa.CShell;
import com.android.rpa.FControlView;
import com.android.rpa.R;
import com.android.rpa.StartActivity;
import com.android.rpa.XML;

import java.util.List;

/**
 * Full-screen, half-transparent overlay. While recording, each touch is appended to
 * FControlView.script, then the control view is hidden and the gesture is replayed through
 * CShell.Tap.
 */
public class ControllView extends Service {
    private ImageButton move=null;
    private TextView movet=null;
    private ImageButton move2=null;
    private TextView movet2=null;
    private ImageButton splay=null;
    private TextView splayt=null;
    private ImageButton appzk=null;
    private TextView appzkt=null;
    private ImageButton appsq=null;
    private TextView appsqt=null;
    private ImageButton add=null;
    private TextView addt=null;
    private ImageButton huifang=null;
    private TextView huifangt=null;
    private ImageButton stop=null;
    public static Bitmap BackMap=null;
    private LayoutInflater inflater;
    private LinearLayout moren;
    private LinearLayout more;
    private long  time;
    private long startTime;
    private int mStartX;
    private int mStartY;
    private int mStopX;
    private int mStopY;
    private boolean clickflag;
    private Handler mHandler;
    public static WindowManager.LayoutParams wmParams;
    public static WindowManager mWindowManager;
    public static View mFloatingLayout;
    /**
     * These statics are set in onCreate and reach the running service; they are null before that.
     */
    public static ControllView fc;
    public static List<ANinfo> BackAns;
    public class MyBinder extends Binder {
        public ControllView getService() {
            return ControllView.this;
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {



        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent){
        return new MyBinder();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        initWindow();
        fc=this;
        // The codes are 300 to replay a click, 301 to replay a drag and 100 to show the control
        // view again. Replays run on worker threads so their sleeps do not block the main thread.
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case 300://点击事件

                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    // tap() hides the control view before posting 300, so the
                                    // replay runs after that hide and 100 is sent only once the
                                    // tap has returned.
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                }
                                // A click replays with equal start and end points and the recorded
                                // press time.
                                CShell.Tap(mStartX,mStartY,mStartX,mStartY,time);
                                  try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                    }
                                Message message = new Message();
                                message.what = 100;
                                // This goes back through mHandler, which was created in onCreate,
                                // so XFC(true) runs on the main thread.
                                mHandler.sendMessage(message);
                            }
                        }).start();
                        break;
                    case 100://恢复显示
                        XML.fControlView.XFC(true);
                        break;
                    case 301://拖动事件
                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                }
                                // A drag replays from the press point to the release point over
                                // the recorded press time.
                                CShell.Tap(mStartX,mStartY,mStopX,mStopY,time);
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                    }
                                Message message = new Message();
                                message.what = 100;
                                mHandler.sendMessage(message);
                            }
                        }).start();
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeWindow();
    }
    /**
     * Sorts the last gesture and records it. If any coordinate is 0 or less the gesture is
     * dropped. Under 50 px of travel on both axes it is a click, otherwise a drag. For example
     * (100,200) to (130,260) gives jx 30 and jy 60, so it is a drag.
     */
    private void tap(){
        int x=FControlView.wmParams.x;
        int y=FControlView.wmParams.y;
        // The bounds of the control view's window, inclusive. A gesture starting inside them is
        // replayed but not written to the script.
        int x2=x+FControlView.mFloatingLayout.getWidth();
        int y2=y+FControlView.mFloatingLayout.getHeight();
        int type=0;
        int x1=0;
        int y1=0;
        if(mStartX>0&&mStartY>0&&mStopX>0&&mStopY>0){

            x1=mStartX;
            y1=mStartY;
            int jx = Math.abs(mStopX - mStartX);
            int jy = Math.abs(mStopY - mStartY);
            if(jx<50&&jy<50){
                type=1;//点击事件
            }else{
                type=2;//拖动事件
            }
        }else{
            return;
        }
        if(type==1){
            if(x1 < x ||x1 > x2|| y1 < y|| y1 > y2){
                // Each recorded action is preceded by a sleep of the value from
                // CShell.GetLongTime.
                int longtime=CShell.GetLongTime();
                FControlView.script+="\n\n--注释:延迟["+longtime+"]毫秒--";
                FControlView.script+="\nsleep("+longtime+");";
                FControlView.script+="\n\n--注释:执行点击--";
                // Click lines use the same tap format as drags and carry the stop point and
                // duration too.
                FControlView.script+="\ntap("+x1+","+y1+","+mStopX+","+mStopY+","+time+");";
            }
            System.out.println("Cilci X1:"+x1+" Y:"+y1+" X2:"+mStopX+" Y2:"+mStopY);
            XML.fControlView.XFC(false);
            Message message = new Message();
            message.what = 300;
            mHandler.sendMessage(message);
        }else if(type==2){
            if(x1 < x ||x1 > x2|| y1 < y|| y1 > y2){
                int longtime=CShell.GetLongTime();
                FControlView.script+="\n\n--注释:延迟["+longtime+"]毫秒--";
                FControlView.script+="\nsleep("+longtime+");";
                FControlView.script+="\n\n--注释:执行拖动--";
                FControlView.script+="\ntap("+x1+","+y1+","+mStopX+","+mStopY+","+time+");";
            }
            System.out.println("Drop X1:"+x1+" Y:"+y1+" X2:"+mStopX+" Y2:"+mStopY);
            XML.fControlView.XFC(false);
            Message message = new Message();
            message.what = 301;
            mHandler.sendMessage(message);
        }
    }
    private void initWindow() {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        //设置window type
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        //设置参数
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //宽高
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        //起始位置
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.format = PixelFormat.RGBA_8888;

        // Half alpha keeps the screen under the overlay visible.
        wmParams.alpha=0.5F;
        wmParams.screenOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        //获取布局
        inflater = LayoutInflater.from(getApplicationContext());
        // The parent is null because WindowManager owns this view. The listeners are attached
        // before addView.
        mFloatingLayout = inflater.inflate(R.layout.alert_float_control_layout, null);
        mFloatingLayout.setOnTouchListener(new FloatingListener());
        mFloatingLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        // Setting a click listener makes the view clickable. That is why it keeps getting
        // ACTION_MOVE and ACTION_UP after FloatingListener returns false on ACTION_DOWN.
        mFloatingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = new Message();
                message.what = 301;
                mHandler.sendMessage(message);
            }
        });
        // The overlay is attached here already, and addView throws if the view is still attached,
        // so AddWindow must follow closeWindow.
        mWindowManager.addView(mFloatingLayout, wmParams);

    }
    /**
     * Paints the gesture as a red line with 20 px circles at both ends onto a bitmap the size of
     * the overlay. The overlay must already be laid out, because a zero width or height makes
     * createBitmap throw.
     */
    public void DrawLine(){
        // 创建图片
        Bitmap bm = Bitmap.createBitmap(mFloatingLayout.getWidth(), mFloatingLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bm);// 画布
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);  // 清空画布
        Paint paint = new Paint();
        paint.setStrokeWidth(10);// 画笔宽度
        paint.setColor(Color.RED);
        // Raw Y is measured from the screen top and is shifted by the status bar height into
        // overlay coordinates. For example, raw 300 with a 72 px bar is drawn at 228.
        int y1=mStartY-StartActivity.statusBarHeight1;
        int y2=mStopY -StartActivity.statusBarHeight1;
        canvas.drawLine(mStartX,y1,mStopX,y2,paint);
        canvas.drawCircle(mStartX,y1,20,paint);
        canvas.drawCircle(mStopX,y2,20,paint);
        BitmapDrawable drawable= new BitmapDrawable(bm);
        mFloatingLayout.setBackgroundDrawable(drawable);

    }
    /**
     * Errors from removeView are swallowed, so a repeat call or a call before adding does not
     * throw.
     */
    public void closeWindow() {
        try {
            mWindowManager.removeView(mFloatingLayout);
        } catch (Exception e) {}
    }
    public void AddWindow() {
        mWindowManager.addView(mFloatingLayout, wmParams);
    }
    private class FloatingListener implements View.OnTouchListener {


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // With recording off, the first touch removes the overlay instead of being recorded.
            if(StartActivity.RecState) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        startTime = System.currentTimeMillis();
                        // Raw coordinates are screen-absolute, not relative to the overlay.
                        mStartX = (int) event.getRawX();
                        mStartY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE://滑动过中 多次执行
                        break;
                    case MotionEvent.ACTION_UP:
                        // Press duration in milliseconds, replayed as the tap time.
                        time = System.currentTimeMillis() - startTime;
                        mStopX =(int) event.getRawX();
                        mStopY = (int)event.getRawY();
                        DrawLine();
                        tap();

                        break;
                }
            }else{
                closeWindow();
            }
            return false;
        }
    }
}
