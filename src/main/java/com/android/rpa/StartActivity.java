/*
 * Drives the app's start screen. It shows a one-time consent dialog, then builds three tabs
 * (script list, tutorials, settings) and wires up the floating-window sliders, the battery and
 * scheduled-task switches, and the script create, import, rename, delete and share actions. Worker
 * threads (version check, trial countdown, card verification, imports, uploads) never touch views
 * directly; they post numbered messages through SendData to the static handler, which updates the
 * UI on the main thread. Much state is shared with other classes such as XML and FControlView
 * through static fields like sharedPreferences, handler, CardID, SelectName, freeCount and
 * freestate. HeadTitle must run before InitApp, because it sets the content view and opens the
 * preferences, and handler must exist before any worker thread posts.
 */
package com.android.rpa;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.rpa.user.menu_List;
import com.android.rpa.user.script_List;
import com.google.gson.Gson;
import com.yorhp.recordlibrary.OnScreenShotListener;
import com.yorhp.recordlibrary.ScreenRecordUtil;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

/**
 * A single activity that owns both the UI and the process-wide static state. Because many members
 * are static, a recreated instance keeps the counters, card and selection of the previous one,
 * while sa is repointed to the newest instance in InitApp.
 */
public class StartActivity extends Activity {

    /**
     * seekBar sets the floating icon size and seekxfc sets its opacity. seekBart and seekxfct are
     * the text labels that echo their saved values.
     */
    private SeekBar seekBar,seekxfc;
    private TextView seekBart,seekxfct;


    private ImageView vipImage;
    private TextView viptext;
    private Spinner spinner;

    /**
     * Request code passed to ActivityCompat.requestPermissions when asking for the two storage
     * permissions.
     */
    private static final int REQUEST_CODE = 1024;

    /**
     * The "config" preferences file, opened in HeadTitle. It is static so other classes can read
     * it, and it is null until HeadTitle has run.
     */
    public static SharedPreferences sharedPreferences;
    public LinearLayout layout;
    private LinearLayout gaojilay;
    public TabHost tabHost;
    /**
     * Reset to 0 just before XFC binds the floating-window service.
     */
    public static int Stype=0;
    /**
     * The current activity instance, assigned at the start of InitApp. Listeners, dialogs and
     * permission requests use it as their Context or Activity, so it is null if InitApp has not
     * yet run.
     */
    public static StartActivity sa = null;
    /**
     * Full-screen dark overlay behind the drop-down menu. The title-bar menu icon toggles it, and
     * tapping it or choosing a menu item hides it.
     */
    private FrameLayout backmenu;//菜单黑色背景

    /**
     * Authorisation card string, loaded from the "Card" preference. While non-empty, bk2task polls
     * the verification endpoint with it.
     */
    public static String CardID="";
    public static boolean RecState=false;
    public static String SelectName;
    /**
     * Per-install identifier: a random UUID stored once under "DeviceID" and used with its hyphens
     * removed in server URLs.
     */
    public static String DeviceID = "";
    /**
     * Server configuration parsed by the version-check thread. It is null until that request
     * succeeds, and UpVersion and BangDingCard both dereference it.
     */
    public PlayList pl=null;
    /**
     * Height of the system status bar in pixels. It stays 0 when the platform dimen resource
     * cannot be found.
     */
    static public  int statusBarHeight1=0;

    /**
     * Main-thread dispatcher for every numbered message. It is null until InitApp creates it, and
     * SendData silently drops messages while it is null.
     */
    public static Handler handler=null;
    /**
     * Screen metrics filled in InitApp from the default display.
     */
    public static DisplayMetrics dm;

    /**
     * Base URL for the API calls. Paths are appended directly, so the value must end with a slash.
     * It is reassigned in onCreate before any request is built.
     */
    public static String WebServer = "https://www.clicker.example/";

    /**
     * Set in InitApp and read by getIPAddress, which therefore needs InitApp to have run first.
     */
    private ConnectivityManager mConnectivityManager=null;
    private NetworkInfo mActiveNetInfo=null;

    /**
     * Steps run in a fixed order: set the base URL, build the window and preferences in HeadTitle,
     * make the status bar translucent, then either show the consent dialog or go straight to
     * InitApp.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaces the field initialiser before any worker thread builds a URL from WebServer, so
        // every later request and the fallback browser link use this value.
        WebServer = new String(new byte[]{104,116,116,112,115,58,47,47,119,119,119,46,50,49,114,112,97,46,99,111,109,47});
        super.onCreate(savedInstanceState);

        // Must come before checkPrivacy, because InitApp reads sharedPreferences and looks up
        // views that only exist once HeadTitle has called setContentView.
        HeadTitle();//使用自定义标题

        StatusBarUtil.setTranslucentStatus(this);
        // On a first launch InitApp is deferred until the consent checkbox is accepted. Otherwise
        // it runs immediately.
        checkPrivacy();
    }
    //-----------------------------------------------------------------------
    public void InitApp(){
        // Assigned first because the listeners below and the handler messages refer to sa.
        sa = this;
        menulyt = findViewById(R.id.menulyt);

        /********************************************************************************/
        int resourceId = getResources().getIdentifier("status_bar_height","dimen","android");
        // getIdentifier returns 0 when the resource is missing, which leaves statusBarHeight1 at
        // 0.
        if(resourceId>0){statusBarHeight1 = getResources().getDimensionPixelSize(resourceId);}
        /********************************************************************************/



        plist = findViewById(R.id.pList);

        // Starts hidden; the title-bar menu button in HeadTitle makes it visible.
        backmenu = findViewById(R.id.menuflt);backmenu.setVisibility(View.GONE);
        backmenu.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                backmenu.setVisibility(View.GONE);
            }
        });




        seekBart = findViewById(R.id.seekBart);
        // The label and the slider both read the "fontSize" key with a default of 100, so a fresh
        // install shows 100 on both.
        int types=sharedPreferences.getInt("fontSize",100);
        seekBart.setText("悬浮窗图标大小:"+types);


        seekBar = findViewById(R.id.seekBar);
        int fontSize = sharedPreferences.getInt("fontSize",100);
        seekBar.setProgress(fontSize);
        // Only the end of a drag is handled, so the size is saved and applied once per gesture
        // rather than on every progress step.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //滑动结束时保存并应用图标大小
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Once the trial has ended, freestate is false. The change is then refused, a
                // toast explains why and message 801 is posted. The slider's new position is
                // neither saved nor applied.
                if(freestate==false){CShell.Toast(getString(R.string.test));SendData(801,null);return;}

                // The accessibility, storage and overlay checks come before the screenshot check.
                // Each failure opens its own dialog and abandons the change.
                if(hasPermissions()==false){showPermissionDialog(sa);return;}
                if(hasScreenShot()==false){showScreenShotDialog(sa); return;}

                // The value is applied live to the floating control, if one exists, and then
                // persisted. commit writes synchronously, so the value is on disk before the label
                // update is posted.
                int progress1 = seekBar.getProgress();
                //设置悬浮窗图标大小
                if(XML.fControlView!=null){
                    XML.fControlView.SetSize(progress1);
                }
                SharedPreferences.Editor edit=sharedPreferences.edit();
                edit.putInt("fontSize",progress1);
                edit.commit();

                // Message 800 rewrites the size label on the handler; for example, a drop at 60
                // shows "悬浮窗图标大小:60".
                Message msg = new Message();
                msg.what = 800;
                msg.obj=progress1;
                handler.sendMessage(msg);


            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });


        // Opacity slider in percent. Its label and position both come from "seekxfc", defaulting
        // to 100 (fully opaque).
        seekxfc = findViewById(R.id.seekxfc);
        seekxfct = findViewById(R.id.seekxfct);
        seekxfct.setText("悬浮窗透明度:"+sharedPreferences.getInt("seekxfc",100)+"%");
        seekxfc.setProgress(sharedPreferences.getInt("seekxfc",100));
        seekxfc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //滑动结束时保存并应用透明度
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same trial and permission gate as the size slider; a refused change is neither
                // saved nor applied.
                if(freestate==false){CShell.Toast(getString(R.string.test));SendData(801,null);return;}

                if(hasPermissions()==false){showPermissionDialog(sa);return;}
                if(hasScreenShot()==false){showScreenShotDialog(sa); return;}

                // The drop position is saved first and then echoed to the label through message
                // 901, before the floating window is updated.
                int progress1 = seekxfc.getProgress();
                SharedPreferences.Editor edit=sharedPreferences.edit();
                edit.putInt("seekxfc",progress1);
                edit.commit();
                Message msg = new Message();
                msg.what = 901;
                msg.obj=progress1;
                handler.sendMessage(msg);
                try {
                    if(FControlView.mWindowManager!=null){
                        // Dividing after the float cast keeps the fraction. A progress of 45 gives
                        // alpha 0.45f, whereas integer division would give 0 for any value below
                        // 100.
                        FControlView.wmParams.alpha=(float)progress1/100;
                        FControlView.mWindowManager.updateViewLayout(FControlView.mFloatingLayout, FControlView.wmParams);
                    }
                }catch (Exception e){}
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });


        //电池优化关闭
        Switch dianchi = findViewById(R.id.dingshitime);
        // The battery switch acts on click, not on check change, so the setChecked call below does
        // not trigger this request.
        dianchi.setOnClickListener(
                new View.OnClickListener(){
                    @SuppressLint("BatteryLife")
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(View v) {
                        PowerManager manager=(PowerManager) getSystemService(POWER_SERVICE);
                        // isIgnoringBatteryOptimizations and the exemption intent exist only from
                        // API 23. On older releases just the switch state is saved.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (dianchi.isChecked()){
                                // Opens the system exemption prompt only when the app is not
                                // already exempt. If the intent cannot be started, the user is
                                // asked to change the setting by hand.
                                if (!manager.isIgnoringBatteryOptimizations(getPackageName())){
                                    try {
                                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        startActivity(intent);
                                    }catch (Exception e){CShell.Toast("无法关闭电池优化,请手动关闭！");}
                                }

                                // startActivity returns before the user answers the prompt, so
                                // this check sees the state from before the request. The success
                                // toast therefore appears only when the exemption was already
                                // granted.
                                if(manager.isIgnoringBatteryOptimizations(getPackageName())){
                                    CShell.Toast("恭喜:放闪退已经打开(关闭电池优化).");
                                }
                            }
                        }

                        // The switch state is stored whatever the outcome. Unchecking only records
                        // false; it does not restore battery optimisation.
                        SharedPreferences.Editor edit=sharedPreferences.edit();
                        edit.putBoolean("dianchi",dianchi.isChecked());
                        edit.commit();
                    }
                }
        );
        // Restores the saved position after the listener is attached. Because the listener is an
        // OnClickListener, this call does not fire it.
        dianchi.setChecked(sharedPreferences.getBoolean("dianchi",false));//Switch默认选中


        //所有权限
        Button allquanxian = findViewById(R.id.allquanxian);
        // Walks the same permission chain as the other actions. Only when every check passes and
        // the app is already exempt from battery optimisation does it report that all permissions
        // are on.
        allquanxian.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("BatteryLife")
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                if(hasPermissions()==false){showPermissionDialog(sa);return;}
                if(hasScreenShot()==false){showScreenShotDialog(sa); return;}

                PowerManager manager=(PowerManager) getSystemService(POWER_SERVICE);
                // When the exemption is missing, the prompt is opened and the method returns
                // without the success toast, so the user has to tap again afterwards to confirm.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isIgnoringBatteryOptimizations(getPackageName())) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }catch (Exception e){CShell.Toast("无法关闭电池优化,请手动关闭！");}
                    return;
                }
                CShell.Toast("恭喜:所需权限已经全部打开.");
            }
        });

        //定时功能
        Switch dianchitask = findViewById(R.id.dingshitask);
        // Starts or stops the scheduler thread held in XML.task, which runs saved apps when the
        // time slot and weekday match.
        dianchitask.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Every refused case unchecks the switch again, so its position always
                        // matches whether a scheduler was actually started.
                        if(FControlView.VipState==false){CShell.Toast("试用版不支持定时功能!");dianchitask.setChecked(false);return;}

                        if(hasPermissions()==false){showPermissionDialog(sa);dianchitask.setChecked(false);return;}
                        if(hasScreenShot()==false){showScreenShotDialog(sa); dianchitask.setChecked(false);return;}

                        if(dianchitask.isChecked()){

                            // Stops the floating control's own worker and switches it into the
                            // scheduling mode. onResume and the off branch below put it back into
                            // the default mode.
                            if(XML.fControlView!=null){
                                XML.fControlView.ExitThread();
                                XML.fControlView.SetAdd_DingShi();
                            }

                            // Any previous scheduler is interrupted and dropped first, so at most
                            // one scheduler thread is tracked at a time.
                            if(XML.task!=null){XML.task.interrupt();XML.task=null;}//停止之前线程
                            layout.setEnabled(false);
                            // The app list is loaded once, when the switch is turned on. Edits
                            // made afterwards are not seen until the switch is toggled off and on
                            // again.
                            List<App> apps = XML.LoadAllAPP(sa);
                            // Must be set before start(), because the loop exits as soon as it
                            // reads false. Tab_2_AddListItem also refuses to run scripts while it
                            // is true.
                            XML.taskState=true;
                            XML.task = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String time1="";
                                    try {
                                        while (XML.taskState){
                                            int sjd=XML.getTime();
                                            int week=XML.getWeek();
                                            // The key joins the time slot and the weekday. If
                                            // XML.getTime() returned 930 and XML.getWeek()
                                            // returned 3, the key would be "9303", and an app
                                            // matching that pair runs at most once per key.
                                            String time2=sjd+""+week;
                                            if (!time2.equals(time1)){
                                                App app=XML.getApp(apps,week,sjd);
                                                // time1 advances only after an app has run, so a key
                                                // with no matching app is looked up again on the
                                                // next pass.
                                                if(app!=null){XML.RunAppCode(app,sa);time1=time2;}
                                            }
                                        }
                                    }catch (InterruptedException e){
                                    }catch (Exception e){
                                        // A failed run ends the schedule, and the user is told so.
                                        XML.taskState=false;CShell.Toast("定时任务出错,已停止.");
                                    }
                                }
                            });
                            XML.task.start();
                        }else{
                            // Clearing the flag ends the loop at its next check, and the interrupt
                            // also ends any call that is blocked and throws InterruptedException.
                            XML.taskState=false;

                            if(XML.task!=null){XML.task.interrupt();XML.task=null;}
                            if(XML.fControlView!=null){
                                XML.fControlView.SetAdd_Default();
                            }
                        }
                    }
                });



        // Saved for getIPAddress.
        mConnectivityManager = (ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);




        // Hidden until the trial countdown reaches zero. Tapping it posts 669 with true, which
        // sets freestate and resets freeCount to 0, starting a new trial period.
        free = findViewById(R.id.free);free.setVisibility(View.GONE);
        free.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                free.setVisibility(View.GONE);
                backmenu.setVisibility(View.GONE);
                CShell.Toast(getString(R.string.testok));
                SendData(669,true);
            }
        });




        // Opens the card-binding dialog. BangDingCard reads pl, so it relies on the version check
        // having succeeded.
        upvip = findViewById(R.id.buyvip);
        upvip.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {BangDingCard();}
        });
        vipImage = findViewById(R.id.vipImage);
        viptext = findViewById(R.id.viptext);





        // An empty stored value means first launch. The check runs before the hyphens are
        // stripped, so the stored form keeps them.
        DeviceID = sharedPreferences.getString("DeviceID","");
        CardID = sharedPreferences.getString("Card","");
        if(DeviceID==""){
            DeviceID = UUID.randomUUID().toString();
            SharedPreferences.Editor edit= sharedPreferences.edit();
            edit.putString("DeviceID",DeviceID);
            edit.commit();
        }
        // Done on every launch, so the in-memory form is always the 32-character hexadecimal form
        // of the 36-character UUID.
        DeviceID = DeviceID.replace("-","");



        //新建项目
        newscript = findViewById(R.id.newtime);
        newscript.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Creating a script only needs the accessibility, storage and overlay checks,
                    // not the screenshot permission.
                    if(hasPermissions()==false){showPermissionDialog(sa);return;}

                    final EditText inputServer = new EditText(StartActivity.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
                    builder.setTitle("请输入脚本名称").setView(inputServer);
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String name = inputServer.getText().toString();
                            dialogInterface.dismiss();
                            // An empty name is refused before any storage is touched. A false
                            // result from XML.CreateDb is reported to the user as a name that
                            // already exists.
                            if(name.isEmpty()){Utils.toast("名称不可为空，创建失败");return;}

                            if(!XML.CreateDb(StartActivity.this,name)){Utils.toast("名称已存在，创建失败");return;}
                            // Appends one row instead of rebuilding the list. Tab_2_AddListItem
                            // then re-applies the current selection highlight.
                            Tab_2_AddListItem(name);
                            CShell.Toast("创建成功:"+name);
                        }
                    });
                    builder.setPositiveButton("取消", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    //↓---------------弹出键盘关键---------------↓
                    Window window = dialog.getWindow();
                    // Clearing these two window flags lets the EditText receive focus and
                    // input-method events, and the soft-input mode then asks for the keyboard to
                    // open together with the dialog.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    //↑---------------弹出键盘关键---------------↑

                } catch (Exception e) {
                    CShell.Toast("请检测所需权限是否完全开启...");
                }
            }
        });


        //导入项目
        TextView importscript = findViewById(R.id.importscript);
        importscript.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Importing needs the permissions and a paid state; trial users are refused
                    // here before any dialog opens.
                    if(hasPermissions()==false){showPermissionDialog(sa);return;}
                    if(FControlView.VipState==false){CShell.Toast("抱歉，免费版本不支持此功能！");return;}


                    final EditText inputServer = new EditText(StartActivity.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
                    builder.setTitle("请输入share://开头的地址").setView(inputServer);
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String address = inputServer.getText().toString();
                            if(address.contains("share://")){

                                String newkey=address.replace("share://", "");

                                // Only cmd.app is read afterwards. The object just carries the
                                // download URL into the worker thread.
                                command cmd = new command();cmd.sleep=1000;
                                cmd.type=TypeS.App_Url;

                                cmd.app = "https://clicker.example//apps/1/ai/json/"+newkey+".json";


                                // The download runs off the main thread, so the result is reported
                                // through toasts and message 52 rather than by touching views
                                // directly.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String getpy = HttpUtil.Get(cmd.app);
                                        // An empty response ends the import without a message.
                                        if(!getpy.isEmpty()){
                                            // The downloaded JSON has to parse as an App. Its
                                            // title, not the share key, becomes the local file
                                            // name.
                                            App app1 = new Gson().fromJson(getpy, App.class);
                                            if(app1!=null){
                                                String name=app1.title+".json";
                                                // The name comes from the downloaded data, so it is
                                                // checked to resolve directly inside the files
                                                // directory. For example, a title of "../x" makes
                                                // the parent differ and the import is rejected.
                                                if(!isInFilesDir(name)){CShell.Toast("输入错误，脚本文件异常.");return;}

                                                // The raw downloaded text is stored unchanged.
                                                // Message 52 then rebuilds the list on the main
                                                // thread so the new script appears.
                                                CShell.Save(StartActivity.this,name,getpy);

                                                SendData(52,null);

                                            }else{CShell.Toast("输入错误，脚本文件异常.");}
                                        }
                                    }
                                }).start();

                            }else{CShell.Toast("输入错误，必须是share开头的地址.");}
                        }
                    });
                    builder.setPositiveButton("取消", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    //↓---------------弹出键盘关键---------------↓
                    Window window = dialog.getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    //↑---------------弹出键盘关键---------------↑

                } catch (Exception e) {
                    CShell.Toast("请检测所需权限是否完全开启...");
                }
            }
        });

        //************************************↑功能↑******************************************




        SelectName = CShell.ReadConfig(this, "Select", "");

        // Container for the script rows. InitScriptList, Tab_2_AddListItem and the selection
        // helpers assume every child is a script_List.
        layout = findViewById(R.id.tabList);

        /*******************************TAB***************************************/
        tabHost = findViewById(android.R.id.tabhost);
        // Must run before addTab, because a TabHost that is found by id outside a TabActivity is
        // not initialised until setup is called.
        tabHost.setup();

        // Tabs are added in display order. The settings tab uses content id tab2 while the
        // tutorial tab uses tab3.
        addTab("项目列表", R.drawable.list, R.id.tab1);
        addTab("使用教程", R.drawable.help, R.id.tab3);
        addTab("系统设置", R.drawable.setting, R.id.tab2);
        /********************读取脚本文件显示列表项**********************************/
        InitScriptList();
        /********************获取屏幕尺寸**********************************/
        dm = new DisplayMetrics();
        // Fills dm from the default display before the handler exists, so later messages can rely
        // on it.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Created on the main thread, so every branch below runs there and may touch views. Worker
        // threads reach it only through SendData, which uses the static field.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                //授权状态显示
                /************************************************************************************/
                if(msg.what==50){
                    if(FControlView.VipState==true){
                        free.setVisibility(View.GONE);
                        viptext.setText(getString(R.string.vipok));
                        vipImage.setImageResource(R.drawable.vip);
                        upvip.setVisibility(View.GONE);
                    }else{
                        // Once freeCount passes freetime, the remaining-time label is left as it
                        // was instead of showing a negative number.
                        if(freeCount<=freetime){
                            int hhh=freetime-freeCount;
                            viptext.setText("剩余时间:"+hhh);
                        }
                        vipImage.setImageResource(R.drawable.user);
                        upvip.setVisibility(View.VISIBLE);



                        if(freetime-freeCount<=0){
                            free.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else

                //分享码复制
                if(msg.what==51){
                    String mm=msg.obj.toString();
                    XML.SetClip(StartActivity.this,"share://"+mm);
                    CShell.Toast("复制成功:share://"+mm);
                }
                else

                //刷新列表
                if(msg.what==52){
                    // Message 52 rebuilds the whole script list from storage, for example after an
                    // import.
                    InitScriptList();
                }else

                //提示
                if(msg.what==100){
                    // Message 100 shows the text in msg.obj as a toast.
                    Utils.toast(msg.obj.toString());
                }else
                /*********************************************************************************/
                if(msg.what==202){
                    // Message 202 ends the whole process, not just this activity.
                    System.exit(0);
                }else
                //关闭悬浮窗服务
                if(msg.what==110){
                    // Message 110 stops the floating-window service.
                    Intent intent = new Intent(StartActivity.this,FControlView.class);
                    stopService(intent);
                }else

                //悬浮窗图标设置
                if(msg.what==800){
                    // Message 800 echoes a new icon size into its label.
                    seekBart.setText("悬浮窗图标大小:"+msg.obj.toString());
                }else

                //试用
                if(msg.what==669){
                    // Message 669 sets the trial flag from msg.obj. True also zeroes the counter,
                    // giving a full trial period again. A payload that is not a Boolean fails the
                    // cast and is ignored by the catch.
                    try {
                        freestate=(boolean)msg.obj;
                        if(freestate==true){
                            freeCount=0;
                        }
                    }catch (Exception e){e.toString();}
                }else

                //试用时间
                if(msg.what==670){

                    try {
                        // Message 670 is posted once per second while the trial runs. With
                        // freetime 300, the tick that brings freeCount to 300 gives a remainder of
                        // 0, reveals the free-trial button and shows the notice; the next tick
                        // reaches 301, and ThreadWhile then posts 669 with false.
                        if(freeCount<=freetime){
                            int hhh=freetime-freeCount;
                            viptext.setText(getString(R.string.vipno)+hhh);
                            if(hhh<=0){
                                free.setVisibility(View.VISIBLE);
                                AlertDialog.Builder dialog =new AlertDialog.Builder(sa);
                                dialog.setCancelable(true);
                                dialog.setTitle(getString(R.string.viptip));
                                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog dialog1 = dialog.create();
                                dialog1.setInverseBackgroundForced(true);


                                // The window type is picked by API level so the notice can appear
                                // above other apps. From API 26 only TYPE_APPLICATION_OVERLAY is
                                // accepted for that, and it needs the overlay permission.
                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                                    dialog1.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                                }
                                else
                                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                                    dialog1.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                                }
                                else
                                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
                                    dialog1.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                }
                                dialog1.show();

                            }

                        }
                    }catch (Exception e){}
                }else

                //悬浮窗透明度
                if(msg.what==901){
                    // Message 901 echoes the opacity percentage into its label.
                    seekxfct.setText("悬浮窗透明度:"+msg.obj.toString()+"%");
                }else
                if(msg.what==801){
                    // Message 801 shows a toast only while freestate is true.
                    if(freestate==true){
                        CShell.Toast("请先打开必要权限.");
                    }
                }else

                if(msg.what==804){
                    // Message 804 sends the whole task to the background without finishing the
                    // activity.
                    moveTaskToBack(true);
                }else

                if(msg.what==803){
                    // Message 803 posts 804 from a new thread, so the move to the background
                    // happens on a later pass of the handler rather than inside this one.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sa.SendData(804,null);
                        }
                    }).start();

                }else

                //系统更新
                if(msg.what==888){UpVersion();}else

                //检查更新错误
                if(msg.what==889){
                    // Message 889 follows a failed version check: the user is told to update and
                    // the base site opens in a browser, started from the application context with
                    // a new task.
                    CShell.Toast("发生错误,请下载最新版.");
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(WebServer);
                    intent.setData(content_url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//与实际界面无关，加此项便于在服务中启动浏览器
                    MyApp.mApp.startActivity(intent);
                }

                // Unrecognised codes fall through to the default Handler behaviour.
                super.handleMessage(msg);
            }
        };
        //检查版本,在handler建立之后,回复才有处可去
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Device details are sent as query parameters with the version request.
                String args="&MODEL="+Build.MODEL+"&SDK_INT="+Build.VERSION.SDK_INT+"&MANUFACTURER="+Build.MANUFACTURER+"&PRODUCT="+Build.PRODUCT;
                String get = HttpUtil.Get("http://www.clicker.example/apps/1/json/version.php?type=mi"+args);
                // An empty reply counts as failure and posts 889. Otherwise pl is filled on this
                // worker thread before 888 asks the main thread to run UpVersion, so UpVersion
                // sees the parsed value.
                if(!get.isEmpty()){
                    pl = new Gson().fromJson(get, PlayList.class);
                    SendData(888,null);
                }else{
                    SendData(889,null);
                }
            }
        }).start();
        /********************与服务器进行通讯检测VIP状态**********************************/
        ThreadWhile();
        /************************************************************************/

    }



    /**
     * While this is false, both background loops stop doing work. UpVersion clears it when the
     * server reports the app as free.
     */
    public static boolean AndMNQ = true;
    /**
     * Trial length in ticks of the countdown thread, about one second each. It is overwritten by
     * pl.freecount in UpVersion.
     */
    public static int freetime =300;
    /**
     * Seconds of trial used so far. It is incremented only while the user is not paid, and reset
     * by a successful verification or by message 669 with true.
     */
    public static int freeCount =0;
    /**
     * False once the trial is used up. The sliders and the script list refuse to act while it is
     * false and the user is not paid.
     */
    public static boolean freestate=true;
    public static long startTime=0L;
    public static String selectCode;
    /**
     * Free-trial button, looked up in InitApp and shown only when the countdown reaches zero.
     */
    private Button free=null;

    private Button upvip;
    public LinearLayout plist;
    public TextView newscript;

    //通讯Server
    public void ThreadWhile(){

        // Each thread is kept in a static field of XML and started only when that field is null,
        // so a recreated activity does not start a second copy.
        if(XML.bk1task==null){
            XML.bk1task = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs for the life of the process and is never stopped or interrupted by the
                    // code here.
                    while (true){
                        if(StartActivity.AndMNQ==true){
                            try {
                                Thread.sleep(1000);
                                // Paid users do not use up trial time, so the counter only
                                // advances while VipState is false.
                                if(FControlView.VipState==false){
                                    freeCount++;
                                    // With freetime 300, ticks 1 to 300 post 670 (countdown) and
                                    // every tick from 301 onward posts 669 with false, which keeps
                                    // freestate false.
                                    if(freeCount>=freetime+1){
                                        SendData(669,false);
                                    }else{
                                        SendData(670,false);
                                    }
                                }
                            }catch (Exception e){}

                        }
                    }
                }
            });
            XML.bk1task.start();
        }


        if(XML.bk2task==null){
            XML.bk2task = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true){
                        try {
                            // Verification runs only when the background loops are enabled and a
                            // card has been entered. Otherwise the loop just sleeps one second and
                            // checks again.
                            if(StartActivity.AndMNQ==true&&StartActivity.CardID.length()>0){
                                String get = HttpUtil.Get(StartActivity.WebServer+"api.php/do/verification/device/"+DeviceID+"?card="+StartActivity.CardID);
                                if(!get.isEmpty()){
                                    JSONObject json = new JSONObject(get);
                                    // A code of 1 marks the device as paid and zeroes the trial
                                    // counter; any other code clears the paid state. The data
                                    // value is not consulted here.
                                    int code=json.optInt("code");
                                    int data=json.optInt("data");
                                    if(code==1){
                                        FControlView.VipState = true;
                                        freeCount=0;
                                    }else{
                                        FControlView.VipState = false;
                                    }
                                    // Posts 50 so the licence area is redrawn on the main thread
                                    // with the new state.
                                    SendData(50,null);

                                    // After a reply is received, the next check happens about 61
                                    // seconds later. An empty reply skips this wait and retries
                                    // after one second.
                                    for(int i=0;i<60;i++){Thread.sleep(1000);}
                                }
                            }
                            Thread.sleep(1000);
                        }catch (Exception e){}
                    }
                }
            });
            XML.bk2task.start();
        }

        // Draws the licence area at once, without waiting for the first tick of either thread.
        SendData(50,null);

    }
    //隐私协议---------------------------------------------------
    private void checkPrivacy() {
        // The "is" preferences file holds the consent flag. "isfer" defaults to true, which means
        // consent has not been given yet.
        SharedPreferences sharedPreferences_ = getSharedPreferences("is", Context.MODE_PRIVATE);
        boolean b = sharedPreferences_.getBoolean("isfer", true);
        if (b) {
            showDialog();
        } else {
            InitApp();
        }
    }
    /**
     * Builds the custom consent dialog. The agreement links open their own screens and leave the
     * dialog in place.
     */
    private void showDialog(){
        AlertDialog.Builder mdialog = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
        mdialog.setView(view);
        CheckBox cb = view.findViewById(R.id.checkBox);
        TextView textOk = view.findViewById(R.id.but_ok);
        TextView textReturn = view.findViewById(R.id.but_return);
        TextView textYinsi = view.findViewById(R.id.YinSi);
        TextView textYonghu = view.findViewById(R.id.YongHu);
        // The dialog cannot be dismissed with Back or by tapping outside, so the user has to
        // accept or leave the app.
        mdialog.setCancelable(false);
        mdialog.setInverseBackgroundForced(true);

        AlertDialog show = mdialog.show();
        // Removes the default window background so only the custom layout's own background shows.
        show.getWindow().getDecorView().setBackground(null);

        //确定协议返回InitApp
        textOk.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The checkbox must be ticked. Only then is the flag stored as false and InitApp
                // run, which makes the consent a one-time step per install.
                if (cb.isChecked()){
                    show.dismiss();
                    SharedPreferences sharedPreferences_ = getSharedPreferences("is", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences_.edit();  //先获取编辑器
                    edit.putBoolean("isfer", false);
                    edit.commit(); //编辑器提交
                    InitApp();
                }else {
                    Utils.toast("请同意《用户协议》及《隐私协议》");
                }
            }
        });
        //取消协议退出软件
        textReturn.setOnClickListener(new View.OnClickListener() {
            // Declining finishes the activity, so InitApp never runs.
            @Override public void onClick(View v) {finish();}
        });
        //显示隐私协议
        textYinsi.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent login_in =new Intent(StartActivity.this,yinsi.class);
                login_in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(login_in);
            }
        });
        //显示用户协议
        textYonghu.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent login_in =new Intent(StartActivity.this,yonghu.class);
                login_in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(login_in);
            }
        });

    }

    //---------------------------------------------------
    public static String xPathCode = "";
    public static int xpathType = 0;
    //---------------------------------------------------

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Shows a fixed confirmation dialog and returns true so the long press is consumed.
        AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
        builder.setTitle("提示"). setMessage("这是一个提示信息").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(StartActivity.this, "点击了确认", Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
        return true;
    }

    //获取本机IPv4地址
    public String getIPAddress() {
        // Needs mConnectivityManager from InitApp. It returns null when there is no connected
        // network, when the network is neither mobile nor Wi-Fi, or when no address qualifies.
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // The mobile and Wi-Fi branches scan the interfaces the same way. The network type
            // only decides whether a scan happens at all.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                //当前使用2G/3G/4G网络
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface
                            .getNetworkInterfaces(); en.hasMoreElements();) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf
                                .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            // The first non-loopback IPv4 address in enumeration order wins, which
                            // may belong to a different interface than the active network.
                            if (!inetAddress.isLoopbackAddress()&& inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        } }
                } catch (SocketException e) {e.printStackTrace();}
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                //当前使用无线网络
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface .getNetworkInterfaces(); en.hasMoreElements();) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf
                                .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()&& inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {e.printStackTrace();}
            }
        }

        return null;
    }



    //悬浮窗
    public boolean XFC(boolean state){
        // True shows the floating window and false hides it. The return value says whether a
        // window manager already existed; a false return from a show request means binding was
        // started and the window is not on screen yet.
        if(state){
            if(FControlView.mWindowManager==null){
                ServiceConnection sc=new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        FControlView.MyBinder myBinder=(FControlView.MyBinder) service;
                        // The returned service reference is discarded. Binding alone, with
                        // auto-create, is what gets the floating service running.
                        myBinder.getService();
                    }
                    @Override
                    public void onServiceDisconnected(ComponentName name) {}
                };
                Intent intent = new Intent(this, FControlView.class);
                Stype=0;
                bindService(intent,sc,Service.BIND_AUTO_CREATE);

                return false;
            }else{
                // WindowManager rejects adding a view that is already attached, so this branch
                // expects the floating layout to have been removed earlier.
                FControlView.mWindowManager.addView(FControlView.mFloatingLayout,FControlView.wmParams);
            }

            return true;
        }
        else{
            if(FControlView.mWindowManager==null){
                return false;}
            else{
                // Removing a view that is not attached is also rejected, so a hide must follow a
                // show.
                FControlView.mWindowManager.removeView(FControlView.mFloatingLayout);
            }

            return true;
        }

    }

    //增加一个Tab title为显示的标题，icon为图标，id为内容布局
    private void addTab(String title, int icon, int id) {
        // The title doubles as the tab tag, so two tabs with the same title would share a tag.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(title);
        // Inflated against the tab widget without attaching it, so the widget's layout parameters
        // apply and TabHost does the attaching itself.
        View v2 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
        TextView title2 = v2.findViewById(R.id.title);
        title2.setText(title);
        title2.setTextColor(Color.BLACK);
        ImageView icon2 = v2.findViewById(R.id.icon);
        icon2.setImageResource(icon);
        tabSpec.setIndicator(v2);
        // The id must name a child of the TabHost's content frame, otherwise addTab fails.
        tabSpec.setContent(id);
        tabHost.addTab(tabSpec);
    }





    //************************************功能↓******************************************
    //绑定秘钥卡
    public void BangDingCard(){
        // Reading payurl here means the dialog can only open after the version check has filled
        // pl.
        String buyvip = pl.payurl;
        String url=WebServer+"api.php/do/set_a/device/"+DeviceID+"?card=";
        final EditText inputServer = new EditText(StartActivity.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
        builder.setTitle("请设置输入授权码").setView(inputServer).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String cardstr = inputServer.getText().toString();
                        // Input of 40 characters or fewer is refused locally without a request;
                        // for example, a 32-character code fails here.
                        if(!cardstr.isEmpty()&&cardstr.length()>40){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String get = HttpUtil.Get(url+cardstr);
                                    try {
                                        // An empty or malformed reply throws JSONException, which
                                        // is only logged, so the user gets no message in that
                                        // case.
                                        JSONObject json = new JSONObject(get);
                                        int code=json.optInt("code");
                                        int data=json.optInt("data");
                                        // The card is kept in memory before the reply is checked,
                                        // so bk2task starts polling with it even when binding
                                        // fails. Only a successful result is written to
                                        // preferences.
                                        StartActivity.CardID = cardstr;
                                        // Binding succeeds only when code is 1 and data is 2.
                                        // Success persists the card, marks the device as paid and
                                        // redraws the licence area through message 50.
                                        if(code==1&&data==2){
                                            SharedPreferences.Editor edit=sharedPreferences.edit();
                                            edit.putString("Card",cardstr);
                                            edit.commit();
                                            CShell.Toast(getString(R.string.bindok));
                                            FControlView.VipState=true;
                                            SendData(50,null);
                                        }else{
                                            CShell.Toast(getString(R.string.binderr));
                                        }

                                    } catch (JSONException e) {e.printStackTrace();}
                                }
                            }).start();
                        }else{CShell.Toast(getString(R.string.binderr));}
                    }
                })
                .setPositiveButton("购买授权码", new DialogInterface.OnClickListener() {
                    // The purchase button opens the payurl captured when the dialog was built, in
                    // a browser started as a new task.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(buyvip);
                        intent.setData(content_url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//与实际界面无关，加此项便于在服务中启动浏览器
                        MyApp.mApp.startActivity(intent);
                    }
                })
                .setNeutralButton("取消", null);
        AlertDialog dialog = builder.create();
        // Same window-type choice by API level as the trial notice, so the dialog can appear even
        // when it is not started from a foreground activity window.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        else
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }
        else
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }

        dialog.show();
    }

    /**
     * Container for the drop-down menu rows; Add_menu appends one row per call.
     */
    private LinearLayout menulyt;
    /**
     * The id comes back as the click key. 61 and 60 open the agreement screens, 44 exits, 100 runs
     * the permission checks, 102 does nothing, 43 shares url as text, and any other key, such as
     * 106 or 108, opens url in a browser.
     */
    public void Add_menu(int id ,int tp,String txt,String url){
        menu_List list = new menu_List(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        list.Set(id ,tp,txt);
        list.setOnMyClickListener(new menu_List.IMyClick() {
            @Override
            public void onMyClick(int key,String tag1, menu_List list1) {

                // The overlay is hidden first, so it closes whichever action follows.
                backmenu.setVisibility(View.GONE);
                //隐私协议
                if(key==61){
                    // The agreement screens are in-app activities, so the url passed with keys 60
                    // and 61 is not used.
                    Intent login_in =new Intent(StartActivity.this,yinsi.class);
                    login_in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(login_in);
                }else
                //用户协议
                if(key==60){
                    Intent login_in =new Intent(StartActivity.this,yonghu.class);
                    login_in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(login_in);
                }else
                //退出软件
                if(key==44){
                    // Exits the whole process, as message 202 does.
                    System.exit(0);
                }else
                if(key==100){
                    // Only runs the permission and screenshot checks; when both pass it does
                    // nothing further.
                    if(hasPermissions()==false){showPermissionDialog(sa);return;}
                    if(hasScreenShot()==false){showScreenShotDialog(sa); return;}



                }else
                if(key==102){



                }else
                //分享软件
                    if(key==43){
                        // The url string is sent as plain text through the system share chooser.
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                        startActivity(Intent.createChooser(shareIntent, "分享分享"));
                    }
                else

                {
                    // An empty or malformed url reaches the browser intent unchanged.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//与实际界面无关，加此项便于在服务中启动浏览器
                    MyApp.mApp.startActivity(intent);
                }

            }
        });
        // Rows are appended, so calling UpVersion again would add a second copy of the menu.
        menulyt.addView(list, params);
    }

    //软件更新
    public void UpVersion(){
        //1升级等功能
        LinearLayout lll = findViewById(R.id.vipshow);
        // Runs from message 888 once pl is set: it applies the free flag and trial length, fills
        // both tutorial lists, checks for a new version, then builds the menu.
        LinearLayout lll2 = findViewById(R.id.vipshow2);
        // A free build hides the purchase panel, stops both background loops by clearing AndMNQ
        // and marks the device as paid, so no countdown applies.
        if(pl.free){
            lll2.setVisibility(View.GONE);
            StartActivity.AndMNQ=false;
            FControlView.VipState=true;
            freestate=true;
            lll.setBackgroundResource(R.drawable.ad);
        }else{
            lll2.setVisibility(View.VISIBLE);
            lll.setBackgroundColor(Color.WHITE);
        }
        // The trial length comes from the server; a freecount of 600 gives about ten minutes of
        // countdown ticks.
        freetime=pl.freecount;

        //1.1教程列表
        BamAutoLineList bam = findViewById(R.id.school);
        // Each entry becomes a tile whose image is decoded from its Base64 text. A decode that
        // yields no image leaves the tile's image empty.
        for(int i=0;i<pl.l1.size();i++) {
            PlayInfo pi = pl.l1.get(i);
            bam.addView(GetSchool(pi.Title,pi.VideoUrl,base64ToBitmap(pi.BaseImage)));
        }
        //1.1.1教程列表2
        BamAutoLineList bam2 = findViewById(R.id.school2);
        for(int i=0;i<pl.l2.size();i++) {
            PlayInfo pi = pl.l2.get(i);
            bam2.addView(GetSchool(pi.Title,pi.VideoUrl,base64ToBitmap(pi.BaseImage)));
        }
        //1.2更多教程
        Button button = findViewById(R.id.moreschool);
        // Reads pl.moreUrl when tapped, not when the listener is attached.
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(pl.moreUrl);
                intent.setData(content_url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//与实际界面无关，加此项便于在服务中启动浏览器
                MyApp.mApp.startActivity(intent);
            }
        });

        //2效验软件更新
        SharedPreferences sharedPreferences_ = getSharedPreferences("is", Context.MODE_PRIVATE);
        // The previous server configuration is kept as JSON under "version" and compared with the
        // new one by its ver field.
        String versin = sharedPreferences_.getString("version", "");
        SharedPreferences.Editor edit = sharedPreferences_.edit();
        //JSON解析
        PlayList up = new Gson().fromJson(versin, PlayList.class);
        // Gson returns null for an empty string, so on a first run the current configuration is
        // stored and no upgrade prompt appears.
        if(up==null){
            edit.putString("version",new Gson().toJson(pl));
            edit.commit();
        }else{
            // When the stored and current ver values differ, an upgrade prompt is shown.
            if(!up.ver.equals(pl.ver)){

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("升级提示").setMessage("发现新版本,是否升级？");
                dialog.setPositiveButton("取消", null);
                // The confirm action sits on the negative button. Only confirming opens the
                // download link and stores the new configuration, so cancelling shows the prompt
                // again on the next check.
                dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(pl.download);

                        intent.setData(content_url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//与实际界面无关，加此项便于在服务中启动浏览器
                        MyApp.mApp.startActivity(intent);
                        //保存版本值
                        edit.putString("version",new Gson().toJson(pl));
                        // Stores the new ver only after the download link has been opened.
                        edit.commit();
                    }
                });
                dialog.show();
            }
        }

        //3加入子菜单项
        Add_menu(106,R.drawable.help,"在线教程",pl.web_school);
        // Order here is the order in the menu. The agreement entries pass WebServer, but their
        // keys open in-app screens instead.
        Add_menu(108,R.drawable.rz,"访问官网",pl.web_home);
        Add_menu(60,R.drawable.yonghu,"用户协议",WebServer);
        Add_menu(61,R.drawable.yinsi,"隐私协议",WebServer);
        Add_menu(106,R.drawable.lx,"关于我们",pl.web_about);
        Add_menu(44,R.drawable.exit,"退出软件","");
    }



    /**
     * Canonical paths resolve "." and ".." segments. The result is true only when the file's
     * direct parent is the files directory: "a.json" passes, while "sub/a.json" and "../a.json"
     * fail. An IOException counts as outside.
     */
    private boolean isInFilesDir(String name) {
        try {
            File base = getFilesDir().getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Callable from any thread, since it only enqueues a message. Anything sent before InitApp
     * creates the handler is lost without notice.
     */
    public void SendData(int type,Object str){
        Message msg = new Message();
        msg.what=type;
        msg.obj=str;
        if(handler!=null){handler.sendMessage(msg);}
    }

    public void HeadTitle(){
        // The custom title feature must be requested before setContentView, and setFeatureInt can
        // only set its layout afterwards, which fixes the order of these three calls.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_start);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_menu);
        // Opened here, before InitApp, because InitApp and the slider listeners read it straight
        // away.
        sharedPreferences = getSharedPreferences("config",MODE_PRIVATE);
        XML.HeadTitle = findViewById(R.id.mtitle);
        XML.HeadTitle.setText("AI智能自动化点击精灵");

        Button mback = findViewById(R.id.mback);mback.setVisibility(View.GONE);
        Button mnext = findViewById(R.id.mnext);mnext.setVisibility(View.GONE);



        ImageView menu = findViewById(R.id.menu);
        menu.setVisibility(View.VISIBLE);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the overlay, which holds the menu rows.
                if(backmenu.getVisibility()==View.VISIBLE){backmenu.setVisibility(View.GONE);}else{backmenu.setVisibility(View.VISIBLE);}
            }
        });

    }



    //Base64字符串转Bitmap
    public static Bitmap base64ToBitmap(String base64Data) {
        // Keeps only the text after the first comma, which drops a data-URI header such as
        // "data:image/png;base64,". Invalid Base64 makes Base64.decode throw, and bytes that are
        // not an image make BitmapFactory return null.
        byte[] bytes = Base64.decode(base64Data.contains(",")?base64Data.split(",")[1]:base64Data,Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Builds one tutorial tile. Tapping its image opens the video activity with the url and title
     * as extras.
     */
    public View GetSchool(String txt,String url,Bitmap pb){
        View view = getLayoutInflater().inflate(R.layout.layout_school,null);

        TextView title = view.findViewById(R.id.text);title.setText(txt);title.setGravity(Gravity.CENTER);
        ImageView image = view.findViewById(R.id.imageView);

        BitmapDrawable bitmapDrawable = new BitmapDrawable(pb);

        image.setImageDrawable(bitmapDrawable);
        image.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent login_in =new Intent(StartActivity.this,video.class);
                login_in.putExtra("uri",url);
                login_in.putExtra("title",txt);
                login_in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(login_in);
            }
        });

        return view;
    }




    //tab列项表 start
    public void InitScriptList(){
        // A null selection, which a delete sets, falls back to "Default", and that choice is
        // written to the config.
        if(SelectName==null){
            CShell.WriteConfig("Default");
            SelectName="Default";
            CShell.SaveConfig(sa,"Select","Default");
        }
        // The list is cleared and rebuilt from XML.GetAidbFile, so the rows match storage rather
        // than earlier in-memory edits.
        layout.removeAllViews();
        List<String> aidbFile = XML.GetAidbFile(this);
        for(int i =0;i<aidbFile.size();i++){
            String name =aidbFile.get(i);
            Tab_2_AddListItem(name);
        }
    }
    /**
     * Adds one row. The extra value passed to SetSI comes from the main preferences under the
     * script's own name, defaulting to "1".
     */
    public void Tab_2_AddListItem(String name){
        script_List list = new script_List(this);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        String yu = sharedPreferences.getString(name,"1");
        list.SetSI(name,yu);
        list.setOnMyClickListener(new script_List.IMyClick() {
            // type 1 opens the property menu and type 4 runs the script. Any tap first passes the
            // checks below and makes the tapped row the current selection.
            @Override public void onMyClick(int type, String tag, script_List list2) {
                // Scripts are locked while the scheduler is on, so a manual run cannot overlap a
                // scheduled one.
                if(XML.taskState){CShell.Toast("请先关闭定时任务.");return;}
                // Paid users pass regardless of the trial. Others are refused once freestate is
                // false.
                if(freestate==false&&FControlView.VipState==false){CShell.Toast(getString(R.string.test));SendData(801,null);return;}

                if(sa.hasPermissions()==false){sa.showPermissionDialog(sa);return;}
                if(sa.hasScreenShot()==false){sa.showScreenShotDialog(sa); return;}

                SelectName = tag;

                // Highlights the row and writes the selection to the config.
                Tab_2_SelectListItem(tag);

                // Running is wrapped because XML.RunWork can throw when a permission or service is
                // missing; the user then gets a toast instead of a crash.
                if(type==1){ShuXing(tag);}else
                if(type==4){
                    try {
                        SelectName = tag;
                        XML.RunWork(StartActivity.this,SelectName);
                    } catch (Exception e) {
                        CShell.Toast("请检测所需权限是否完全开启...");
                    }
                }
            }
        });
        // Sets the highlight at creation; the full pass below then re-applies the highlight to
        // every row added so far.
        if(name.equals(SelectName)){list.SetBack(true);}
        layout.addView(list,params1);

        Tab_2_SelectListItem(SelectName);
    }
    /**
     * Item indices follow the array: 0 edit, 1 delete, 2 rename, 3 copy share address, 4 just
     * closes.
     */
    public void ShuXing(String select) {
        final CharSequence[] items = {"编辑","删除","重命名","复制Share地址","关闭"};
        AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();

                // Scripts are stored as <name>.json directly in the files directory.
                String path=getFilesDir().getAbsolutePath()+"/"+select+".json";
                switch (item){
                    case 0:
                        Intent intent = new Intent(MyApp.mApp, codeedit.class);
                        intent.putExtra("path", select);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    case 1:
                        File file = new File(path);
                        // On success the selection is cleared, so InitScriptList falls back to
                        // "Default". A failed delete shows nothing.
                        if (file.delete()){
                            SelectName=null;
                            CShell.Toast("删除成功.");
                            InitScriptList();
                        }
                        break;
                    case 2:
                        tab_rename(select);
                        break;
                    case 3:
                        // Sharing is refused to non-paid users before any upload starts.
                        if(FControlView.VipState==false){CShell.Toast("试用版不支持此功能!");return;}

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String name = select+".json";
                                byte[] bytes = CShell.ReadByte(StartActivity.this,name);
                                // The upload key is an MD5 of the card string followed by the file
                                // name, so the same card and name always give the same key.
                                String key=Md5Util.get(StartActivity.CardID+name);
                                String getpy = HttpUtil.Post(bytes,key);

                                if(!getpy.isEmpty()){
                                    SendData(51,getpy);
                                }else{CShell.Toast("复制失败！");}
                            }
                        }).start();

                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog alert = dialog.create();
        alert.setTitle("请选择:");
        // Same window-type choice by API level as the other dialogs.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        else
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }
        else
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }

        alert.show();

    }

    /**
     * The field is pre-filled with the current name. Empty names and names already taken are
     * refused, and a missing source file ends silently.
     */
    private void tab_rename( final String select){
        final EditText inputServer = new EditText(StartActivity.this);inputServer.setText(select);
        AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
        builder.setTitle("请输入新名称").setView(inputServer);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String newname = inputServer.getText().toString();

                dialogInterface.dismiss();
                if(newname.isEmpty()){Utils.toast("名称不可为空.");return;}

                String path=getFilesDir().getAbsolutePath()+"/"+select+".json";

                File file = new File(path);
                File newfile = new File(getFilesDir().getAbsolutePath()+"/"+newname+".json");
                if (newfile.exists()){Utils.toast("名称已存在.");return;}
                if (file.exists()){
                    // renameTo reports failure instead of throwing, so a false result is shown to
                    // the user and the selection stays unchanged.
                    if(!file.renameTo(newfile)){CShell.Toast("修改失败.");return;}
                    CShell.Toast("修改成功");
                    // The renamed script becomes the selection before the list is rebuilt, so its
                    // new row comes up highlighted.
                    SelectName=newname;
                    InitScriptList();
                }
            }
        });
        builder.setPositiveButton("取消", null);
        AlertDialog dialog=builder.create();
        dialog.show();
        //↓---------------弹出键盘关键---------------↓
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//显示键盘
        //↑---------------弹出键盘关键---------------↑
    }

    /**
     * Removes only the first row whose Name matches.
     */
    private void Tab_2_RemoveListItem(String NameTag){
        int childCount = layout.getChildCount();
        for (int i =0;i<childCount;i++){
            script_List childAt = (script_List)layout.getChildAt(i);
            if(childAt.Name.equals(NameTag)){
                layout.removeView(childAt);
                break;
            }
        }
    }
    /**
     * Every row whose Name matches is highlighted and all others are cleared. The config is
     * written once per match, so duplicate names would each save the same value.
     */
    public void Tab_2_SelectListItem(String NameTag){
        int childCount = layout.getChildCount();
        for (int i =0;i<childCount;i++){
            script_List childAt = (script_List)layout.getChildAt(i);
            if(childAt.Name.equals(NameTag)){
                childAt.SetBack(true);
                CShell.SaveConfig(sa,"Select",NameTag);
            }
            else{
                childAt.SetBack(false);
            }
        }
    }



    /**
     * Blocks the calling thread for the given number of seconds and shows a countdown every third
     * second: for 10, toasts appear after seconds 3, 6 and 9 showing 7, 4 and 1. An interrupt ends
     * the wait early.
     */
    public static void Sleep(int sleeps,String msg) {
        for (int i = 0; i < sleeps; i++) {
            try {
                Thread.sleep(1000);
                if(i%3==0&&i!=0){CShell.Toast(100,msg+":"+String.valueOf(sleeps-i));}
            } catch (Exception e) { break; }
        }
    }
    public static void MySleep(int seconds) {
        try {
            // The long cast applies to 1000, so the multiplication happens in long; in int, 1000
            // times more than 2147483 seconds would overflow.
            Thread.sleep((long) 1000 * seconds);
        } catch (Exception e) {}
    }

    /**
     * Can open up to three dialogs at once (screen capture, overlay, storage), each sending the
     * user to the matching request, and it returns true whatever is granted.
     */
    private boolean KaiQiQuanXian() {
        new AlertDialog.Builder(this).setTitle("提示"). setMessage("软件需要开启屏幕录制权限,点击《确定》开启，否则部分功能将不能正常使用.")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        ScreenRecordUtil.getInstance().screenShot(sa, new OnScreenShotListener() {
                            @Override public void screenShot() {}});
                    }
                }).setNegativeButton("取消", null).show();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            new AlertDialog.Builder(this).setTitle("提示"). setMessage("软件需要开启悬浮窗权限,点击《确定》开启，否则部分功能将不能正常使用.")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", null).show();
        }

         // Storage is treated as missing when either permission is denied. Before API 23 the
         // dialog is not shown at all.
         boolean result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&result==false){
            new AlertDialog.Builder(this).setTitle("提示"). setMessage("软件需要开启存储权限,点击《确定》开启，否则部分功能将不能正常使用.")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(sa, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                        }
                    }).setNegativeButton("取消", null).show();
        }
        return true;
    }



    public void showPermissionDialog(Context context){
        // Resolves the Activity behind the given Context, which the storage request and the
        // screen-capture request need.
        final Activity activity = XML.getActivityByContext(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_permission, null);//创建自定义布局，内容为空弹窗
        Dialog dialog = builder.create(); // 创建对话框
        dialog.show(); //显示对话框
        // The custom layout is set only after show(), so it replaces the window content of the
        // dialog that has already been built.
        dialog.getWindow().setContentView(view); // 在对话框之后,设置自定义布局到对话框

        Button b1 = view.findViewById(R.id.wz1);
        Button b2 = view.findViewById(R.id.wz2);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);startActivity(intent);} catch (Exception error) {}
            }
        });
        // For each permission, the first button of a pair is an action shown while the permission
        // is missing and the second is a plain granted marker. Here the pair is driven by whether
        // the accessibility service is running.
        boolean start = MyService.isStart();
        if(start==false){b1.setVisibility(View.VISIBLE);b2.setVisibility(View.GONE);}else{b1.setVisibility(View.GONE);b2.setVisibility(View.VISIBLE);}

//------------------------------------------------------------------------------------------------------------


        Button c1 = view.findViewById(R.id.cc1);
        Button c2 = view.findViewById(R.id.cc2);
        c1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
            }
        });
        // From API 23 storage is checked at runtime. On older releases it is shown as granted,
        // because it is granted at install time there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            boolean result = (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            if(result){c1.setVisibility(View.GONE);c2.setVisibility(View.VISIBLE);}else{c1.setVisibility(View.VISIBLE);c2.setVisibility(View.GONE);}
        }else{
            c1.setVisibility(View.GONE);c2.setVisibility(View.VISIBLE);
        }

//------------------------------------------------------------------------------------------------------------
        Button a1 = view.findViewById(R.id.xf1);
        Button a2 = view.findViewById(R.id.xf2);
        // Overlay permission is likewise checked only from API 23, and older releases show it as
        // granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(this)){
                a1.setVisibility(View.VISIBLE);a2.setVisibility(View.GONE);
            }else{
                a1.setVisibility(View.GONE);a2.setVisibility(View.VISIBLE);
            }
        }else{
            a1.setVisibility(View.GONE);a2.setVisibility(View.VISIBLE);
        }

        a1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

//------------------------------------------------------------------------------------------------------------

        Button aa1 = view.findViewById(R.id.pm1);
        Button aa2 = view.findViewById(R.id.pm2);
        aa1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ScreenRecordUtil.getInstance().screenShot(activity, new OnScreenShotListener() {
                    @Override public void screenShot() {}});
            }
        });
        // A non-null screenshot from ScreenRecordUtil is treated as proof that screen capture was
        // already granted.
        Bitmap wx = ScreenRecordUtil.getInstance().getScreenShot();
        if(wx==null){aa1.setVisibility(View.VISIBLE);aa2.setVisibility(View.GONE);}else{aa1.setVisibility(View.GONE);aa2.setVisibility(View.VISIBLE);}

    }
    /**
     * Checks the accessibility service, then storage and overlay permissions from API 23. When all
     * pass, it also creates the floating control if none exists, so a call can have that side
     * effect.
     */
    public boolean hasPermissions(){//检查所需权限
            if(MyService.isStart()==false){return false;}

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//文件访问
                boolean result = (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                if(result==false){
                    return false;
                }
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                return false;
            }

            if(XML.fControlView==null){
                XML.XFC(true,sa);
            }
            return true;
    }
    /**
     * Screen capture counts as granted exactly when ScreenRecordUtil can already return a
     * screenshot bitmap.
     */
    public boolean hasScreenShot(){//截屏权限
        Bitmap bitmap = ScreenRecordUtil.getInstance().getScreenShot();
        if(bitmap==null){
            return false;
        }
        return true;
    }
    /**
     * The parameter shadows the static field, so the capture request goes to whichever activity is
     * passed in.
     */
    public void showScreenShotDialog(Activity sa){
        new AlertDialog.Builder(sa).setTitle("提示"). setMessage("软件需要截取屏幕,请开启对应权限.")
                .setPositiveButton("取消", null)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        ScreenRecordUtil.getInstance().screenShot(sa, new OnScreenShotListener() {
                            @Override public void screenShot() {}});
                    }
                }).show();
    }

    //***********************************************************************************
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the task to the background instead of finishing, so the activity, its handler
        // and the background threads stay alive.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            moveTaskToBack(true);return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Releases the screen recorder before the activity is destroyed; failures during release are
     * ignored.
     */
    @Override
    protected void onDestroy() {
        try {
            ScreenRecordUtil.getInstance().destroy();
        }catch (Exception e){}
        super.onDestroy();
    }
    /**
     * OpenCV is initialised on every resume. If loading the bundled libraries fails, the
     * asynchronous loader is used; otherwise the success callback is invoked directly. When no
     * scheduled task is running, the floating control is then put back into its default mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_0_0, this, mLoaderCallback);
        } else {
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }

        if(XML.taskState==false&&XML.fControlView!=null){
            XML.fControlView.SetAdd_Default();
        }


    }
    //opencv
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        // SUCCESS needs no further action here. Any other status is passed to the base class's
        // default handling.
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };

}
