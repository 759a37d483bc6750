/*
 * Runs a draggable overlay toolbar from a service and switches which of its buttons show according
 * to whether the app is idle, recording, playing a JSON script or replaying a command. onCreate
 * builds the window parameters, inflates and attaches the layout, wires every listener in
 * initFloating and then restores the saved position and size. Play and replay start work on
 * XML.thread; when that work ends or is stopped, ExitThread or the worker posts a code to the
 * static mHandler, which swaps the buttons on the main thread. The add and update buttons capture
 * the screen and element list and post code 21, whose handler builds the action-picker dialogs.
 * Position and size go back to preferences through save after every drag and every resize.
 */
package com.android.rpa;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.rpa.user.ANinfo;
import com.android.rpa.user.ControllView;
import com.yorhp.recordlibrary.ScreenRecordUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that owns the floating toolbar. The views and window fields it keeps static are
 * shared with other classes, and onCreate points XML.fControlView at the live instance so code
 * elsewhere can call SetSize, StartWork or ExitThread on it.
 */
public class FControlView extends Service {

    /**
     * Root view inflated from alert_float_video_layout. initWindow adds it to the window manager
     * and closeWindow removes it, and every findViewById in initFloating searches inside it, so it
     * must exist before initFloating runs.
     */
    public static View mFloatingLayout;

    /**
     * Window manager taken from the application context in initWindow; every position or flag
     * change to the toolbar goes through its updateViewLayout.
     */
    public static WindowManager mWindowManager;

    /**
     * Window parameters of the toolbar. With LEFT|TOP gravity, x and y are pixel offsets from the
     * screen's top-left corner; FloatingListener shifts them while dragging, save writes them out
     * and onCreate reads them back.
     */
    public static WindowManager.LayoutParams wmParams;
    public command SelectCMD = new command();
    public ImageButton appico;
    public CardView card;
    /**
     * Created in initFloating with the no-argument constructor, so it belongs to the looper of the
     * thread running onCreate, which for a service is the main thread. Worker threads send it
     * codes 18 and 22, and the add and update buttons send 21, so the view changes they trigger
     * run on that thread.
     */
    public static Handler mHandler;
    /**
     * Raw screen coordinates of the last touch point seen by FloatingListener; each move event
     * adds the difference between the current and the last point to the window offset and then
     * replaces the last point.
     */
    public int mTouchStartX, mTouchStartY;
    public int mTouchCurrentX, mTouchCurrentY;
    private boolean clickflag;
    /**
     * Static text of the current recording. Each start-recording handler resets it to empty, and
     * stopRec saves it under the name the user enters.
     */
    public static String script = "";
    private LayoutInflater inflater;
    public ImageButton dingshi;
    private LinearLayout more;
    public RadioButton rb1, rb2, rb3;
    //下面控制
    private ImageButton move = null;
    private TextView movet = null;

    private ImageButton move2 = null;
    private TextView movet2 = null;

    private ImageButton splay = null;
    private TextView splayt = null;

    private ImageButton appzk = null;
    private TextView appzkt = null;

    private ImageButton appsq = null;
    private TextView appsqt = null;
    private ImageButton btn_update = null;

    private ImageButton add = null;
    private TextView addt = null;

    private ImageButton exit = null;
    private TextView exitt = null;

    private ImageButton huifang = null;
    private TextView huifangt = null;

    private ImageButton stop = null;
    private TextView stopt = null;

    private LinearLayout moren;

    public static boolean VipState;
    /**
     * Screenshot and element list captured just before message 21 opens the action picker; both
     * are static, so the values taken at the moment add or update was pressed stay reachable after
     * the click handler returns.
     */
    public static Bitmap BackMap;
    public static List<ANinfo> BackAns;

    /**
     * Message code ExitThread sends to mHandler. StartWork sets 22 and the replay button sets 18,
     * so whichever run was started last decides which button comes back; the initial 0 matches no
     * case in the handler, so an ExitThread before any run changes no views.
     */
    int stopcode = 0;

    /**
     * Each bind returns a fresh MyBinder, and all of them hand back this same service through
     * getService.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public FControlView getService() {
            return FControlView.this;
        }
    }

    /**
     * Hides the icons and labels of the mode buttons, the app icon, the timer icon and the card.
     * It leaves movet, exit, exitt, appzk, appzkt, more and moren as they are. It dereferences
     * fields set in initFloating, so it must not run before onCreate has finished.
     */
    public void SetAdd_None() {
        dingshi.setVisibility(View.GONE);
        appico.setVisibility(View.GONE);
        card.setVisibility(View.GONE);
        splay.setVisibility(View.GONE);
        splayt.setVisibility(View.GONE);
        stop.setVisibility(View.GONE);
        stopt.setVisibility(View.GONE);
        appsq.setVisibility(View.GONE);
        appsqt.setVisibility(View.GONE);
        move2.setVisibility(View.GONE);
        movet2.setVisibility(View.GONE);
        move.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
        addt.setVisibility(View.GONE);
        huifang.setVisibility(View.GONE);
        huifangt.setVisibility(View.GONE);
        btn_update.setVisibility(View.GONE);
    }

    /**
     * Each SetAdd_ variant clears through SetAdd_None and then shows a single icon, never its
     * label, so the outcome does not depend on which variant ran before. This one leaves only the
     * app icon among those views.
     */
    public void SetAdd_Default() {
        SetAdd_None();
        appico.setVisibility(View.VISIBLE);

    }

    public void SetAdd_DingShi() {
        SetAdd_None();
        dingshi.setVisibility(View.VISIBLE);

    }

    /**
     * Reached through message 18 when a replay ends or is stopped.
     */
    public void SetAdd_HuiFang() {
        SetAdd_None();
        huifang.setVisibility(View.VISIBLE);

    }

    public void SetAdd_Add() {
        SetAdd_None();
        add.setVisibility(View.VISIBLE);

    }

    public void SetAdd_Update() {
        SetAdd_None();
        btn_update.setVisibility(View.VISIBLE);

    }

    /**
     * Reached through message 22 when a playback started by StartWork ends or is stopped.
     */
    public void SetAdd_Play() {
        SetAdd_None();
        splay.setVisibility(View.VISIBLE);

    }

    /**
     * Used when playback or replay starts, leaving the stop icon as the way to reach ExitThread.
     */
    public void SetAdd_Stop() {
        SetAdd_None();
        stop.setVisibility(View.VISIBLE);

    }

    /**
     * Order matters here: initWindow creates the window manager, params and layout that
     * initFloating searches, and XML.fControlView must be set before SetSize is reached through
     * it. The saved x and y default to 300 when nothing was stored and replace the 400 and 100 set
     * in initWindow; the saved size defaults to 100, which SetSize turns into 100-pixel icons and
     * text size 6.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initWindow();
        initFloating();
        XML.fControlView = FControlView.this;
        SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        wmParams.x = sharedPreferences.getInt("x", 300);
        wmParams.y = sharedPreferences.getInt("y", 300);
        XML.fControlView.SetSize(sharedPreferences.getInt("fontSize", 100));
        mWindowManager.updateViewLayout(mFloatingLayout, wmParams);
    }

    /**
     * Defers to the base Service behaviour; all setup happens in onCreate, so repeated start
     * requests add nothing here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the toolbar from the window manager; the view must still be attached at this
        // point, since removeView rejects a view that is not.
        closeWindow();
    }

    /**
     * Builds the overlay window parameters, inflates the layout and attaches it in one step, so
     * after this call the toolbar is on screen at 400, 100 until onCreate moves it to the saved
     * position.
     */
    private void initWindow() {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // Chooses the overlay window type by API level: TYPE_TOAST below Android 7, TYPE_PHONE on
        // 7.x, and TYPE_APPLICATION_OVERLAY from Android 8, where apps may no longer use the older
        // overlay types. The same ladder is repeated for every dialog in this class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //兼容 Android 7
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // NOT_FOCUSABLE keeps key input and the back key with the app underneath, NOT_TOUCH_MODAL
        // lets touches outside the toolbar reach other windows, and LAYOUT_IN_SCREEN places the
        // window relative to the whole screen so x and y are screen offsets.
        wmParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Top-left gravity makes x and y plain offsets from the screen corner, which both the drag
        // code and the saved preferences rely on.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 400;
        wmParams.y = 100;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.alpha = 1.0f;
        wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        inflater = LayoutInflater.from(getApplicationContext());
        // Inflated with no parent, so the root's layout parameters from the file are dropped and
        // the window size comes from the WRAP_CONTENT values above.
        mFloatingLayout = inflater.inflate(R.layout.alert_float_video_layout, null);
        mWindowManager.addView(mFloatingLayout, wmParams);
    }

    /**
     * Looks up every control in the inflated layout and attaches its listeners. Handlers refer to
     * fields such as more, add or huifang that are assigned further down; that works because they
     * are only read when a click happens, after this method has returned.
     */
    private void initFloating() {
        card = mFloatingLayout.findViewById(R.id.card);
        splay = mFloatingLayout.findViewById(R.id.splay);
        splayt = mFloatingLayout.findViewById(R.id.splayt);
        // Setting the background drawable's alpha to 0 leaves only the icon visible; each image
        // button below does the same.
        splay.getBackground().setAlpha(0);
        // Play switches the bar to the stop-only layout first and then starts the JSON run for
        // XML.AppFileName on a worker thread through StartWork.
        splay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAdd_Stop();
                StartWork(FControlView.this, XML.AppFileName);
            }
        });
        stopt = mFloatingLayout.findViewById(R.id.stopt);
        stop = mFloatingLayout.findViewById(R.id.stop);
        stop.getBackground().setAlpha(0);
        // Stop and its label both call ExitThread, which posts the current stopcode so the bar
        // returns to the play or replay layout.
        stop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitThread();
            }
        });

        stopt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitThread();
            }
        });

        appsqt = mFloatingLayout.findViewById(R.id.appsqt);
        appsq = mFloatingLayout.findViewById(R.id.appsq);
        appsq.getBackground().setAlpha(0);
        // Collapse: hides the more panel and shows the expand pair, the inverse of the appzk
        // handlers below. The label does the same so either can be tapped.
        appsq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                more.setVisibility(View.GONE);
                appzk.setVisibility(View.VISIBLE);
                appzkt.setVisibility(View.VISIBLE);
            }
        });
        appsqt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                more.setVisibility(View.GONE);
                appzk.setVisibility(View.VISIBLE);
                appzkt.setVisibility(View.VISIBLE);
            }
        });


        exitt = mFloatingLayout.findViewById(R.id.exit2);
        exit = mFloatingLayout.findViewById(R.id.exit);
        exit.getBackground().setAlpha(0);
        // The exit icon only brings the app's launch activity forward; getLaunchIntentForPackage
        // already marks that intent for a new task, which a service context needs to start an
        // activity.
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = MyApp.mApp.getPackageManager().getLaunchIntentForPackage(getPackageName());
                MyApp.mApp.startActivity(intent);
            }
        });
        exitt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit label asks for confirmation first. On confirm XML.XFC(false, this) is
                // called and any exception from it is ignored so the dialog is still dismissed;
                // cancel closes the dialog and does nothing else.
                AlertDialog.Builder builder = new AlertDialog.Builder(FControlView.this);
                builder.setTitle("确定要退出吗？").setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            XML.XFC(false, FControlView.this);
                        } catch (Exception e) {
                        }
                        dialog.dismiss();
                    }
                });
                AlertDialog mCt = builder.create();
                // A dialog built from a service context has no activity window to attach to, so
                // its window is given the same overlay type as the toolbar before show is called;
                // without that, show would fail.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    //兼容 Android 7
                    mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
                mCt.show();
            }
        });

        appzkt = mFloatingLayout.findViewById(R.id.appzkt);
        appzk = mFloatingLayout.findViewById(R.id.appzk);
        appzk.getBackground().setAlpha(0);
        // Expand: shows the more panel and hides the expand pair until a collapse button brings it
        // back.
        appzk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                more.setVisibility(View.VISIBLE);
                appzk.setVisibility(View.GONE);
                appzkt.setVisibility(View.GONE);
            }
        });

        appzkt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                more.setVisibility(View.VISIBLE);
                appzk.setVisibility(View.GONE);
                appzkt.setVisibility(View.GONE);
            }
        });


        movet = mFloatingLayout.findViewById(R.id.movet);
        move = mFloatingLayout.findViewById(R.id.move);
        movet2 = mFloatingLayout.findViewById(R.id.movet2);
        move2 = mFloatingLayout.findViewById(R.id.move22);
        move.getBackground().setAlpha(0);
        // Starting a recording clears script, raises StartActivity.RecState, stamps
        // StartActivity.startTime in milliseconds and hides every control except the stop-record
        // pair. XFC(true) then brings up the ControllView overlay. The flags are narrowed to
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL, dropping the other three set in initWindow; the
        // stop-record handlers leave the flags as they are.
        move.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                script = "";
                StartActivity.RecState = true;
                StartActivity.startTime = System.currentTimeMillis();
                move.setVisibility(View.GONE);
                movet.setVisibility(View.GONE);
                movet2.setVisibility(View.VISIBLE);
                move2.setVisibility(View.VISIBLE);
                splay.setVisibility(View.GONE);
                splayt.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
                addt.setVisibility(View.GONE);
                appsq.setVisibility(View.GONE);
                appsqt.setVisibility(View.GONE);
                appzk.setVisibility(View.GONE);
                appzkt.setVisibility(View.GONE);
                huifang.setVisibility(View.GONE);
                huifangt.setVisibility(View.GONE);
                exit.setVisibility(View.GONE);
                exitt.setVisibility(View.GONE);
                XFC(true);
                wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                mWindowManager.updateViewLayout(mFloatingLayout, wmParams);
            }
        });

        // Same steps as the move icon, so tapping the label also starts a recording.
        movet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StartActivity.RecState = true;
                script = "";
                StartActivity.startTime = System.currentTimeMillis();
                move.setVisibility(View.GONE);
                movet.setVisibility(View.GONE);
                movet2.setVisibility(View.VISIBLE);
                move2.setVisibility(View.VISIBLE);
                splay.setVisibility(View.GONE);
                splayt.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
                addt.setVisibility(View.GONE);
                appsq.setVisibility(View.GONE);
                appsqt.setVisibility(View.GONE);
                appzk.setVisibility(View.GONE);
                appzkt.setVisibility(View.GONE);
                huifang.setVisibility(View.GONE);
                huifangt.setVisibility(View.GONE);
                exit.setVisibility(View.GONE);
                exitt.setVisibility(View.GONE);
                XFC(true);
                wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                mWindowManager.updateViewLayout(mFloatingLayout, wmParams);
            }
        });

        move2.getBackground().setAlpha(0);
        // Ending a recording lowers RecState and restores the main bar: play, add, collapse,
        // replay, exit and the start-record pair come back, while the expand pair stays hidden.
        // stopRec runs last, so its save dialog appears over the restored bar.
        move2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StartActivity.RecState = false;
                move.setVisibility(View.VISIBLE);
                movet.setVisibility(View.VISIBLE);
                movet2.setVisibility(View.GONE);
                move2.setVisibility(View.GONE);
                splay.setVisibility(View.VISIBLE);
                splayt.setVisibility(View.VISIBLE);
                add.setVisibility(View.VISIBLE);
                addt.setVisibility(View.VISIBLE);
                appsq.setVisibility(View.VISIBLE);
                appsqt.setVisibility(View.VISIBLE);
                appzk.setVisibility(View.GONE);
                appzkt.setVisibility(View.GONE);
                huifang.setVisibility(View.VISIBLE);
                huifangt.setVisibility(View.VISIBLE);
                exit.setVisibility(View.VISIBLE);
                exitt.setVisibility(View.VISIBLE);
                if (ControllView.fc != null) {
                    ControllView.fc.closeWindow();
                }
                stopRec();
            }
        });


        // Mirror of the move2 handler for the label.
        movet2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StartActivity.RecState = false;
                move.setVisibility(View.VISIBLE);
                movet.setVisibility(View.VISIBLE);
                movet2.setVisibility(View.GONE);
                move2.setVisibility(View.GONE);
                splay.setVisibility(View.VISIBLE);
                splayt.setVisibility(View.VISIBLE);
                add.setVisibility(View.VISIBLE);
                addt.setVisibility(View.VISIBLE);
                appsq.setVisibility(View.VISIBLE);
                appsqt.setVisibility(View.VISIBLE);
                appzk.setVisibility(View.GONE);
                appzkt.setVisibility(View.GONE);
                huifang.setVisibility(View.VISIBLE);
                huifangt.setVisibility(View.VISIBLE);
                exit.setVisibility(View.VISIBLE);
                exitt.setVisibility(View.VISIBLE);
                if (ControllView.fc != null) {
                    ControllView.fc.closeWindow();
                }
                stopRec();
            }
        });

        // Overrides dispatchMessage rather than handleMessage; calling super first still runs any
        // callback attached to the message, then the switch applies the view change for the code.
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);

                //获取一下在主线程中传递过来的msg中的内容(即表示的是UI上要变化的内容)
                switch (msg.what) {
                    // 18 ends a replay: the replay button returns and XML.taskState is cleared.
                    case 18:
                        SetAdd_HuiFang();
                        XML.taskState = false;
                        break;
                    // 22 ends a playback: the play button returns and XML.taskState is cleared.
                    case 22:
                        SetAdd_Play();
                        XML.taskState = false;
                        break;
                    // 21 opens the action picker built from the settings layout: ele chooses a
                    // category and ele1 to ele7 hold the choices inside each category.
                    case 21:
                        View settings = LayoutInflater.from(FControlView.this).inflate(R.layout.settings, null);
                        final Spinner ele = settings.findViewById(R.id.ele);
                        final Spinner ele1 = settings.findViewById(R.id.ele1);
                        final Spinner ele2 = settings.findViewById(R.id.ele2);
                        final Spinner ele3 = settings.findViewById(R.id.ele3);
                        final Spinner ele4 = settings.findViewById(R.id.ele4);
                        final Spinner ele5 = settings.findViewById(R.id.ele5);
                        final Spinner ele6 = settings.findViewById(R.id.ele6);
                        final Spinner ele7 = settings.findViewById(R.id.ele7);
                        // Only the sub-spinner of the current category stays visible. The mapping
                        // is not in order: category 2 shows ele7 and categories 3 to 6 show ele3
                        // to ele6, and a position above 6 leaves all of them hidden. Spinner
                        // reports its initial selection once laid out, so the dialog opens with
                        // ele1 shown.
                        ele.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onNothingSelected(AdapterView<?> parent) {
                            }

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                ele1.setVisibility(View.GONE);
                                ele2.setVisibility(View.GONE);
                                ele3.setVisibility(View.GONE);
                                ele4.setVisibility(View.GONE);
                                ele5.setVisibility(View.GONE);
                                ele6.setVisibility(View.GONE);
                                ele7.setVisibility(View.GONE);
                                if (position == 0) {
                                    ele1.setVisibility(View.VISIBLE);
                                } else if (position == 1) {
                                    ele2.setVisibility(View.VISIBLE);
                                } else if (position == 2) {
                                    ele7.setVisibility(View.VISIBLE);
                                } else if (position == 3) {
                                    ele3.setVisibility(View.VISIBLE);
                                } else if (position == 4) {
                                    ele4.setVisibility(View.VISIBLE);
                                } else if (position == 5) {
                                    ele5.setVisibility(View.VISIBLE);
                                } else if (position == 6) {
                                    ele6.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FControlView.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setView(settings);
                        builder.setCancelable(true);
                        builder.setTitle("请选择要操作的类型");
                        builder.setNegativeButton("取消", null);
                        // On confirm, the chosen category and sub-choice decide the action. Most
                        // branches start SelectItem with a numeric sel extra, and
                        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a service.
                        // The picker is dismissed before any follow-up dialog is shown.
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                final Intent intentx = new Intent(MyApp.mApp, SelectItem.class);
                                intentx.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                dialog.dismiss();
                                // Category 0 maps ele1 positions 0 to 9 onto sel 10, 11, 12, 13,
                                // 15, 16, 20, 21, 17 and 32; the codes are not sequential, so
                                // position 4 sends 15 and position 8 sends 17. A position past 9
                                // starts nothing.
                                if (ele.getSelectedItemPosition() == 0) {
                                    if (ele1.getSelectedItemPosition() == 0) {
                                        intentx.putExtra("sel", 10);
                                        startActivity(intentx);
                                    } else if (ele1.getSelectedItemPosition() == 1) {
                                        intentx.putExtra("sel", 11);
                                        startActivity(intentx);
                                    } else if (ele1.getSelectedItemPosition() == 2) {
                                        intentx.putExtra("sel", 12);
                                        startActivity(intentx);
                                    } else if (ele1.getSelectedItemPosition() == 3) {
                                        intentx.putExtra("sel", 13);
                                        startActivity(intentx);
                                    } else if (ele1.getSelectedItemPosition() == 4) {
                                        intentx.putExtra("sel", 15);
                                        startActivity(intentx);
                                    } else if (ele1.getSelectedItemPosition() == 5) {
                                        intentx.putExtra("sel", 16);
                                        startActivity(intentx);
                                    } else if (ele1.getSelectedItemPosition() == 6) {
                                        intentx.putExtra("sel", 20);
                                        startActivity(intentx);
                                    } else if (ele1.getSelectedItemPosition() == 7) {
                                        intentx.putExtra("sel", 21);
                                        startActivity(intentx);
                                    } else if (ele1.getSelectedItemPosition() == 8) {
                                        intentx.putExtra("sel", 17);
                                        startActivity(intentx);
                                    } else if (ele1.getSelectedItemPosition() == 9) {
                                        intentx.putExtra("sel", 32);
                                        startActivity(intentx);
                                    }
                                } else if (ele.getSelectedItemPosition() == 1) {
                                    if (ele2.getSelectedItemPosition() == 0) {
                                        final View settings = LayoutInflater.from(FControlView.this).inflate(R.layout.applist, null);
                                        final Spinner spinner1 = settings.findViewById(R.id.elesp);
                                        List<String> list = new ArrayList<>();
                                        // Spinner entries are the display labels of the packages
                                        // from CShell.getPackages, in the same order; the label,
                                        // not the package name, becomes the command's app value.
                                        List<PackageInfo> pi = CShell.getPackages();
                                        for (int i = 0; i < pi.size(); i++) {
                                            list.add(pi.get(i).applicationInfo.loadLabel(getPackageManager()).toString());
                                        }
                                        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(FControlView.this, android.R.layout.simple_spinner_item, list);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinner1.setAdapter(adapter);
                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FControlView.this);
                                        builder.setView(settings);
                                        builder.setCancelable(true);
                                        builder.setTitle("请选择要启动的应用");
                                        builder.setNegativeButton("取消", null);
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int id) {
                                                command putcmd = new command();
                                                putcmd.sleep = 1000;
                                                putcmd.type = TypeS.App;
                                                putcmd.app = spinner1.getSelectedItem().toString();
                                                SelectItem.UpdateState(putcmd, XML.getActivityByContext(FControlView.this));
                                            }
                                        });
                                        android.app.AlertDialog mCt = builder.create();
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                            //兼容 Android 7
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                        }
                                        mCt.show();
                                    } else if (ele2.getSelectedItemPosition() == 1) {
                                        command putcmd = new command();
                                        putcmd.sleep = 1000;
                                        putcmd.type = TypeS.Key_home;
                                        SelectItem.UpdateState(putcmd, XML.getActivityByContext(FControlView.this));
                                    } else if (ele2.getSelectedItemPosition() == 2) {
                                        command putcmd = new command();
                                        putcmd.sleep = 1000;
                                        putcmd.type = TypeS.Key_back;
                                        SelectItem.UpdateState(putcmd, XML.getActivityByContext(FControlView.this));
                                    } else if (ele2.getSelectedItemPosition() == 3) {
                                        command putcmd = new command();
                                        putcmd.sleep = 1000;
                                        putcmd.type = TypeS.Key_task;
                                        SelectItem.UpdateState(putcmd, XML.getActivityByContext(FControlView.this));
                                    } else if (ele2.getSelectedItemPosition() == 4) {
                                        command putcmd = new command();
                                        putcmd.sleep = 1000;
                                        putcmd.type = TypeS.Key_notifications;
                                        SelectItem.UpdateState(putcmd, XML.getActivityByContext(FControlView.this));
                                    } else if (ele2.getSelectedItemPosition() == 5) {
                                        final View settings = LayoutInflater.from(FControlView.this).inflate(R.layout.applist, null);
                                        final Spinner spinner1 = settings.findViewById(R.id.elesp);
                                        // Entries come from XML.GetAidbFile, and the chosen entry
                                        // becomes the app value of an App_Json command.
                                        List<String> list = XML.GetAidbFile(FControlView.this);
                                        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(FControlView.this, android.R.layout.simple_spinner_item, list);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinner1.setAdapter(adapter);
                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FControlView.this);
                                        builder.setView(settings);
                                        builder.setCancelable(true);
                                        builder.setTitle("请选择要运行的项目");
                                        builder.setNegativeButton("取消", null);
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int id) {
                                                String selstate = spinner1.getSelectedItem().toString();
                                                command putcmd = new command();
                                                putcmd.sleep = 1000;
                                                putcmd.type = TypeS.App_Json;
                                                putcmd.app = selstate;
                                                SelectItem.UpdateState(putcmd, XML.getActivityByContext(FControlView.this));
                                            }
                                        });
                                        android.app.AlertDialog mCt = builder.create();
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                            //兼容 Android 7
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                        }
                                        mCt.show();
                                    } else if (ele2.getSelectedItemPosition() == 6) {

                                        final EditText inputServer = new EditText(FControlView.this);
                                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FControlView.this);
                                        builder.setView(inputServer);
                                        builder.setCancelable(true);
                                        builder.setTitle("请输入脚本地址(share://开头)");
                                        builder.setNegativeButton("取消", null);
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int id) {
                                                String selstate = String.valueOf(inputServer.getText());
                                                if (selstate.contains("share://")) {
                                                    selstate = selstate.replace("share://", "");
                                                    command putcmd = new command();
                                                    putcmd.sleep = 1000;
                                                    putcmd.type = TypeS.App_Url;
                                                    putcmd.app = "https://scripts.example//apps/1/ai/json/" + selstate + ".json";
                                                    SelectItem.UpdateState(putcmd, XML.getActivityByContext(FControlView.this));
                                                } else {
                                                    CShell.Toast("输入错误，必须是share开头的地址.");
                                                }
                                            }
                                        });
                                        android.app.AlertDialog mCt = builder.create();
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                            //兼容 Android 7
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                        }
                                        mCt.show();
                                    }
                                } else if (ele.getSelectedItemPosition() == 2) {
                                    // Category 2 reads ele7 and always sends sel 80 with a count in
                                    // "other". Positions 0 to 5 give "10", "50", "100", "200",
                                    // "500" and "1000", position 7 gives "*", and position 6 asks
                                    // for a number prefilled with "300".
                                    int p = ele7.getSelectedItemPosition();
                                    // sel is set before the branch, so the count dialog for
                                    // position 6 reuses the same intent and only adds other when
                                    // confirmed; cancelling it starts nothing, and so does any
                                    // position above 7.
                                    intentx.putExtra("sel", 80);

                                    if (p == 0) {
                                        intentx.putExtra("other", "10");
                                        startActivity(intentx);
                                    } else if (p == 1) {
                                        intentx.putExtra("other", "50");
                                        startActivity(intentx);
                                    } else if (p == 2) {
                                        intentx.putExtra("other", "100");
                                        startActivity(intentx);
                                    } else if (p == 3) {
                                        intentx.putExtra("other", "200");
                                        startActivity(intentx);
                                    } else if (p == 4) {
                                        intentx.putExtra("other", "500");
                                        startActivity(intentx);
                                    } else if (p == 5) {
                                        intentx.putExtra("other", "1000");
                                        startActivity(intentx);
                                    } else if (p == 7) {
                                        intentx.putExtra("other", "*");
                                        startActivity(intentx);
                                    } else if (p == 6) {
                                        // The final intentx is captured by the confirm handler,
                                        // which reads the field at that moment; an empty field
                                        // sends an empty other value.
                                        final EditText inputServer = new EditText(FControlView.this);
                                        inputServer.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        inputServer.setText("300");
                                        inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
                                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FControlView.this);
                                        builder.setView(inputServer);
                                        builder.setCancelable(true);
                                        builder.setTitle("请输入要保存的名称.");
                                        builder.setNegativeButton("取消", null);
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int id) {
                                                intentx.putExtra("other", inputServer.getText().toString());
                                                startActivity(intentx);
                                            }
                                        });
                                        android.app.AlertDialog mCt = builder.create();
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                            //兼容 Android 7
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                        }
                                        mCt.show();
                                    }

                                } else if (ele.getSelectedItemPosition() == 3) {
                                    // Category 3 reads ele3: positions 0, 1 and 2 send sel 20, 21
                                    // and 32.
                                    int p = ele3.getSelectedItemPosition();
                                    if (p == 0) {
                                        intentx.putExtra("sel", 20);
                                        startActivity(intentx);
                                    } else if (p == 1) {
                                        intentx.putExtra("sel", 21);
                                        startActivity(intentx);
                                    } else if (p == 2) {
                                        intentx.putExtra("sel", 32);
                                        startActivity(intentx);
                                    }
                                } else if (ele.getSelectedItemPosition() == 4) {
                                    // Category 4 reads ele4. Position 0 builds a Lua numeric for
                                    // loop from the entered number, and since Lua bounds are
                                    // inclusive, entering 5 gives six passes (0 to 5). Position 3
                                    // builds an endless while loop, and positions 1 and 2 send sel
                                    // 31 and 32.
                                    int p = ele4.getSelectedItemPosition();
                                    // The dialog opens with 1, which by the rule above gives two
                                    // passes, 0 and 1. The generated text is handed to
                                    // CShell.saveLua with 2, the same call every Lua-producing
                                    // branch here uses.
                                    if (p == 0) {
                                        final EditText inputServer = new EditText(FControlView.this);
                                        inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
                                        inputServer.setText("1");
                                        inputServer.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FControlView.this);
                                        builder.setView(inputServer);
                                        builder.setCancelable(true);
                                        builder.setTitle("请输入循环的秒数");
                                        builder.setNegativeButton("取消", null);
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int id) {
                                                // The field text is concatenated directly, so the
                                                // number is written into the Lua text exactly as
                                                // typed.
                                                StartActivity.selectCode = "for i = 0, " + inputServer.getText() + ", 1 do\n" +
                                                        "--执行代码,10代表循环次数,1代表步进\n" +
                                                        "end";
                                                CShell.saveLua(StartActivity.selectCode, 2);
                                            }
                                        });
                                        android.app.AlertDialog mCt = builder.create();
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                            //兼容 Android 7
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                        }
                                        mCt.show();
                                    } else if (p == 1) {
                                        intentx.putExtra("sel", 31);
                                        startActivity(intentx);
                                    } else if (p == 2) {
                                        intentx.putExtra("sel", 32);
                                        startActivity(intentx);
                                    } else if (p == 3) {
                                        StartActivity.selectCode = "while(true)\ndo\n" +
                                                "   --执行代码,10代表循环次数,1代表步进\n" +
                                                "end";
                                        CShell.saveLua(StartActivity.selectCode, 2);
                                    }
                                } else if (ele.getSelectedItemPosition() == 5) {
                                    // Category 5 reads ele5. Position 0 lists saved projects and
                                    // generates a script("name") call. Positions 1 and 2 insert
                                    // placeholder luacode and luaweb calls.
                                    int p = ele5.getSelectedItemPosition();
                                    if (p == 0) {
                                        View settings = LayoutInflater.from(FControlView.this).inflate(R.layout.applist, null);
                                        final Spinner spinner1 = settings.findViewById(R.id.elesp);
                                        List<String> list = new ArrayList<>();
                                        // A list holding only one empty entry is treated as no
                                        // projects: Default is written to the config and used in
                                        // its place. Blank entries are skipped, so a read of a, an
                                        // empty entry and b offers a and b.
                                        String[] listfile = CShell.ReadConfig();
                                        if (listfile.length == 1 && listfile[0].equals("")) {
                                            CShell.WriteConfig("Default");
                                            listfile[0] = "Default";
                                        }
                                        for (int i = 0; i < listfile.length; i++) {
                                            if (listfile[i].trim().length() > 0) {
                                                list.add(listfile[i]);
                                            }
                                        }
                                        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(FControlView.this, android.R.layout.simple_spinner_item, list);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinner1.setAdapter(adapter);
                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FControlView.this);
                                        builder.setView(settings);
                                        builder.setCancelable(true);
                                        builder.setTitle("请选择要运行的项目");
                                        builder.setNegativeButton("取消", null);
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int id) {
                                                String selstate = spinner1.getSelectedItem().toString();
                                                // Choosing Default produces a Lua comment line
                                                // naming the project followed by script("Default");,
                                                // which is saved through saveLua like the other
                                                // branches.
                                                StartActivity.selectCode = "--运行[" + selstate + "]项目--\n" +
                                                        "script(\"" + selstate + "\");";
                                                CShell.saveLua(StartActivity.selectCode, 2);
                                            }
                                        });
                                        android.app.AlertDialog mCt = builder.create();
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                            //兼容 Android 7
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                        }
                                        mCt.show();
                                    } else if (p == 1) {
                                        StartActivity.selectCode = "luacode(\"待执行的代码\");";
                                        CShell.saveLua(StartActivity.selectCode, 2);
                                    } else if (p == 2) {
                                        StartActivity.selectCode = "luaweb(\"云端代码网址\");";
                                        CShell.saveLua(StartActivity.selectCode, 2);
                                    }
                                } else if (ele.getSelectedItemPosition() == 6) {
                                    // Category 6 reads ele6 and sends 500 plus its position;
                                    // for example, position 2 sends 502.
                                    int p = ele6.getSelectedItemPosition();
                                    intentx.putExtra("sel", 500 + p);
                                    startActivity(intentx);
                                }
                            }
                        });
                        android.app.AlertDialog mCt = builder.create();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            //兼容 Android 7
                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        }
                        mCt.show();
                    default:
                        break;
                }
            }
        };


        // Update and add run the same steps: the element list from MyService.mService.findAllEx
        // and a screenshot from ScreenRecordUtil are stored in BackAns and BackMap, then code 21
        // is posted so the action picker is built on a later pass of the main looper, after this
        // click has been handled.
        btn_update = mFloatingLayout.findViewById(R.id.btn_update);
        btn_update.getBackground().setAlpha(0);
        btn_update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BackAns = MyService.mService.findAllEx();
                BackMap = ScreenRecordUtil.getInstance().getScreenShot();
                Message m = new Message();
                m.what = 21;
                mHandler.sendMessage(m);
            }
        });
        addt = mFloatingLayout.findViewById(R.id.addt);
        add = mFloatingLayout.findViewById(R.id.add);
        add.getBackground().setAlpha(0);
        // Same capture and message 21 as the update button.
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BackAns = MyService.mService.findAllEx();
                BackMap = ScreenRecordUtil.getInstance().getScreenShot();
                Message m = new Message();
                m.what = 21;
                mHandler.sendMessage(m);
            }
        });
        huifangt = mFloatingLayout.findViewById(R.id.huifangt);
        huifang = mFloatingLayout.findViewById(R.id.huifang);
        huifang.getBackground().setAlpha(0);
        // Replay mirrors StartWork with code 18: the bar switches to the stop icon, stopcode is
        // set so ExitThread brings the replay button back, XML.StopThread runs before a new thread
        // is stored in XML.thread, and taskState stays raised until the run ends.
        huifang.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAdd_Stop();
                stopcode = 18;
                XML.StopThread();
                XML.taskState = true;
                XML.thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception from CShell.RunCode is swallowed, so an error ends the
                            // replay the same way as finishing: taskState is cleared and 18 is
                            // posted.
                            CShell.RunCode(XML.PB.cmd, FControlView.this);
                        } catch (Exception e) {

                        }
                        XML.taskState = false;
                        Message m = new Message();
                        m.what = 18;
                        // m.obj carries the replay button, but the handler switches only on what
                        // and never reads obj. When stop was pressed during the run, ExitThread
                        // has already posted 18 as well; both messages lead to the same layout.
                        m.obj = huifang;
                        mHandler.sendMessage(m);
                    }
                });
                XML.thread.start();
            }
        });
        moren = mFloatingLayout.findViewById(R.id.small_size_preview);
        // An empty click listener still makes the preview area clickable, so taps on it are
        // consumed there instead of passing to the parent.
        moren.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dingshi = mFloatingLayout.findViewById(R.id.dingshi);
        appico = mFloatingLayout.findViewById(R.id.appico);
        // Tapping the app icon opens the app's launch activity; that intent already carries the
        // new-task flag a service needs.
        appico.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = MyApp.mApp.getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
            }
        });
        //拖动
        appico.setOnTouchListener(new FloatingListener());
        // Each view listed here, appico included, gets its own FloatingListener, but all of them
        // write the same outer fields, so only one drag is tracked at a time. Stop, exit and the
        // stop-record pair get none, so drags that start on them do not move the bar.
        splay.setOnTouchListener(new FloatingListener());
        splayt.setOnTouchListener(new FloatingListener());
        add.setOnTouchListener(new FloatingListener());
        addt.setOnTouchListener(new FloatingListener());
        appsq.setOnTouchListener(new FloatingListener());
        appsqt.setOnTouchListener(new FloatingListener());
        appzk.setOnTouchListener(new FloatingListener());
        appzkt.setOnTouchListener(new FloatingListener());
        huifang.setOnTouchListener(new FloatingListener());
        huifangt.setOnTouchListener(new FloatingListener());
        move.setOnTouchListener(new FloatingListener());
        movet.setOnTouchListener(new FloatingListener());
        btn_update.setOnTouchListener(new FloatingListener());
        dingshi.setOnTouchListener(new FloatingListener());
        // more is assigned last, but only the collapse and expand handlers read it, and they run
        // after this method returns.
        more = mFloatingLayout.findViewById(R.id.more);
    }

    /**
     * View-local coordinates of the touch at down and up, compared in FloatingListener to set
     * isMove.
     */
    private int mStartX, mStartY, mStopX, mStopY;
    private boolean isMove;

    /**
     * Runs the JSON script named filename on a new XML.thread. stopcode 22 makes ExitThread
     * restore the play button, XML.StopThread runs before the new thread replaces the old
     * reference, and taskState stays raised for the run. context is used only to read the file.
     */
    public void StartWork(final Context context, final String filename) {
        stopcode = 22;
        XML.StopThread();
        XML.taskState = true;
        XML.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits through CShell.Sleep(1000) before reading the file with XML.ReadJson
                    // and running it with XML.RunAppCode. Any exception shows a toast and falls
                    // through, so ExitThread always runs at the end of the thread and posts 22
                    // whether the run finished or failed.
                    CShell.Sleep(1000);
                    XML.RunAppCode(XML.ReadJson(context, filename), FControlView.this);
                } catch (Exception e) {
                    CShell.Toast("Stop");
                }
                ExitThread();
            }
        });
        XML.thread.start();
    }

    /**
     * Offers to save the recorded script under a name typed into a dialog. Cancel leaves script
     * unsaved, and it is cleared again when the next recording starts.
     */
    private void stopRec() {
        if (script == "") {
            return;
        }
        final EditText inputServer = new EditText(this);
        inputServer.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setView(inputServer);
        builder.setCancelable(true);
        builder.setTitle("请输入要保存的名称.");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int id) {
                String name = String.valueOf(inputServer.getText());
                // A new name is written to the config, passed to Tab_2_AddListItem and
                // Tab_2_SelectListItem, stored as StartActivity.SelectName, and only then is the
                // script body saved with CShell.Save. An existing name saves nothing and shows a
                // failure toast, so a recording never overwrites a project here.
                if (!CShell.ExistsConfig(name)) {
                    CShell.WriteConfig(name);
                    StartActivity.sa.Tab_2_AddListItem(name);
                    StartActivity.SelectName = name;
                    StartActivity.sa.Tab_2_SelectListItem(name);
                    CShell.Save(FControlView.this, name, script);
                    CShell.Toast("脚本:" + name + ",创建成功.");
                } else {
                    CShell.Toast("脚本已经存在，创建失败.");
                }
            }
        });
        android.app.AlertDialog mCt = builder.create();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //兼容 Android 7
            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mCt.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        mCt.show();
    }

    /**
     * Can be called from a worker thread, as StartWork does, because views change only when the
     * posted message is handled on the main thread. The message is queued before taskState is
     * cleared and XML.StopThread runs; with stopcode still 0 it matches no case.
     */
    public void ExitThread() {
        Message m = new Message();
        m.what = stopcode;
        mHandler.sendMessage(m);
        XML.taskState = false;
        XML.StopThread();
    }

    private class mLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            Intent intent = new Intent(FControlView.this, StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return false;
        }
    }

    /**
     * Moves the window by the raw-screen distance between successive move events. For a down at
     * 500, 800 and a move to 520, 790, x grows by 20 and y shrinks by 10, and the next move is
     * measured from 520, 790. Raw coordinates stay fixed while the window moves under the finger,
     * whereas view-local ones would shift with it.
     */
    private class FloatingListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isMove = false;
                    mTouchStartX = (int) event.getRawX();
                    mTouchStartY = (int) event.getRawY();
                    mStartX = (int) event.getX();
                    mStartY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mTouchCurrentX = (int) event.getRawX();
                    mTouchCurrentY = (int) event.getRawY();
                    wmParams.x += mTouchCurrentX - mTouchStartX;
                    wmParams.y += mTouchCurrentY - mTouchStartY;
                    mWindowManager.updateViewLayout(mFloatingLayout, wmParams);
                    mTouchStartX = mTouchCurrentX;
                    mTouchStartY = mTouchCurrentY;
                    break;
                // On release the position is saved with save(0), which skips the size entry.
                // isMove is set when the finger ended at least one pixel away, measured inside the
                // view.
                case MotionEvent.ACTION_UP:
                    mStopX = (int) event.getX();
                    mStopY = (int) event.getY();
                    if (Math.abs(mStartX - mStopX) >= 1 || Math.abs(mStartY - mStopY) >= 1) {
                        isMove = true;
                    }
                    save(0);
                    break;
            }
            // Returning false leaves the event to the view's own handling, so a tap still reaches
            // its click listener.
            return false;
        }
    }

    /**
     * Shows or hides the ControllView overlay and reports whether a window call was made. For true
     * with no ControllView window manager yet, that service is bound with BIND_AUTO_CREATE and
     * false is returned; otherwise its layout is added again and true is returned. For false, the
     * layout is removed when the manager exists. Any exception, such as adding a view that is
     * already attached, yields false.
     */
    public boolean XFC(boolean state) {
        try {
            if (state) {
                if (ControllView.mWindowManager == null) {
                    ServiceConnection conn = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            ControllView.MyBinder binder = (ControllView.MyBinder) service;
                            binder.getService(); //拿到Service里面的方法
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {

                        }
                    };
                    Intent intent = new Intent(this, ControllView.class);
                    bindService(intent, conn, Service.BIND_AUTO_CREATE);
                } else {
                    ControllView.mWindowManager.addView(ControllView.mFloatingLayout, ControllView.wmParams);
                    return true;
                }
            } else {
                if (ControllView.mWindowManager == null) {
                } else {
                    ControllView.mWindowManager.removeView(ControllView.mFloatingLayout);
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Resizes the icons to npx by npx pixels and the labels to npx / 15 scaled pixels, using
     * integer division: 100 gives 6, 50 gives 3 and anything below 15 gives 0. New LinearLayout
     * parameters replace whatever margins or weights the layout file gave these views. The size is
     * then persisted by save.
     */
    public void SetSize(int npx) {
        appico.setLayoutParams(new LinearLayout.LayoutParams(npx, npx));
        splay.setLayoutParams(new LinearLayout.LayoutParams(npx, npx));
        splayt.setTextSize(npx / 15);
        dingshi.setLayoutParams(new LinearLayout.LayoutParams(npx, npx));
        stop.setLayoutParams(new LinearLayout.LayoutParams(npx, npx));
        stopt.setTextSize(npx / 15);
        move.setLayoutParams(new LinearLayout.LayoutParams(npx, npx));
        movet.setTextSize(npx / 15);
        move2.setLayoutParams(new LinearLayout.LayoutParams(npx, npx));
        movet2.setTextSize(npx / 15);
        add.setLayoutParams(new LinearLayout.LayoutParams(npx, npx));
        addt.setTextSize(npx / 15);
        appsq.setLayoutParams(new LinearLayout.LayoutParams(npx, npx));
        appsqt.setTextSize(npx / 15);
        appzk.setLayoutParams(new LinearLayout.LayoutParams(npx, npx));
        appzkt.setTextSize(npx / 15);
        huifang.setLayoutParams(new LinearLayout.LayoutParams(npx, npx));
        huifangt.setTextSize(npx / 15);
        exit.setLayoutParams(new LinearLayout.LayoutParams(npx, npx));
        exitt.setTextSize(npx / 15);
        btn_update.setLayoutParams(new LinearLayout.LayoutParams(npx, npx));
        save(npx);
    }

    /**
     * Reapplies the layout and stores the position and, when npx is positive, the size. A failed
     * updateViewLayout, for example with the view detached, is ignored so the values are still
     * written. commit writes synchronously on the calling thread into
     * StartActivity.sharedPreferences, which must already be set.
     */
    public void save(int npx) {
        try {
            mWindowManager.updateViewLayout(mFloatingLayout, wmParams);
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = StartActivity.sharedPreferences.edit();
        if (npx > 0) {
            editor.putInt("fontSize", npx);
        }
        editor.putInt("x", wmParams.x);
        editor.putInt("y", wmParams.y);
        editor.commit();
    }

    /**
     * Detaches the toolbar; AddWindow attaches it again with the same params. Calls must
     * alternate, since the window manager rejects removing a detached view or adding an attached
     * one.
     */
    public void closeWindow() {
        mWindowManager.removeView(mFloatingLayout);
    }

    public void AddWindow() {
        mWindowManager.addView(mFloatingLayout, wmParams);
    }

}
