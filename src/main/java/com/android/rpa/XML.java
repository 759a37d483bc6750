/*
 * Holds the static state shared by the project editor, the floating control view and the runner,
 * plus helpers around it. Each project is stored as '<title>.json' in the app's internal files
 * folder. CreateDb writes a new one, GetAidbFile lists the names, and ReadJson and LoadAllAPP
 * parse them with Gson into App objects. getWeek and getTime give the weekday index and HHmm
 * number that getApp matches against each project's schedule. RunAppCode then replays that
 * project's commands through CShell.RunCode while taskState stays true. ShowXFC and XFC show or
 * hide the FControlView floating window.
 */
package com.android.rpa;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class XML {
    public static TextView HeadTitle;
    public static codeedit Codeedit;
    public static PetBean PB;
    public static int PBTypeIndex;
    public static int PBIndex;
    public static  int PBIndex2;
    /**
     * RunAppCode2 checks this before each command, and RunAppCode's endless mode loops while it
     * stays true. Clearing it skips the remaining commands, but retries of the command in progress
     * still finish.
     */
    public static boolean taskState;//模拟运行状态
    public static FControlView fControlView;
    public static int fControlViewIndex;
    public static SelectItem selectItem;
    /**
     * The command list the editor currently shows. Its farther link leads back to the enclosing
     * list and is null at the project's root.
     */
    public static AppList app2;
    public static App app;
    public static Button save;
    public static String AppFileName;
    public static Thread thread;
    public static Thread task,bk1task,bk2task;

    /**
     * Creates '<key>.json' in internal storage holding a default App titled key, so key 'demo'
     * gives 'demo.json'. Returns false and writes nothing when that file already exists.
     */
    public static boolean CreateDb(Context c, String key){
        String s = key + ".json";
        File f = new File(c.getFilesDir(), s);
        if(f.exists()){
            return false;
        }
        App app = new App();
        app.title = key;
        Gson gson = new Gson();
        CShell.Save(c, s, gson.toJson(app));
        return true;
    }

    public static void shareTxtFile2(Context c, String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        File file = new File(path);
        Uri uri = null;
        if (file.exists()) {
            // The copy keeps the full file name and gains ".json", so "demo.json" is shared as
            // "Download/demo.json.json" in the app's external files folder.
            String path2 = c.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/"+file.getName()+".json";
            // CopySdcardFile returns 0 only after a full copy. Any failure shows a toast and
            // shares nothing.
            if (CopySdcardFile(path, path2) != 0) {
                CShell.Toast("复制失败！");
                return;
            }
            shareIntent.setType("*/*");//此处可发送多种文件

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //进行版本的判断
                uri = FileProvider.getUriForFile(c.getApplicationContext(), "com.android.rpa.fileProvider", new File(path2));
                //通过FileProvider创建一个content类型的Uri
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.parse(path);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "发送文件...");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "发送文件...");
            c.startActivity(Intent.createChooser(shareIntent, "Share File"));

        }
    }

    /**
     * Shares the path string itself as plain text, not the file's contents. The path also serves
     * as the chooser title.
     */
    public static void shareTxtFile(Context c, String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, path);
        intent.putExtra(Intent.EXTRA_TITLE, "代码分享");
        intent.setType("text/plain");
        c.startActivity(Intent.createChooser(intent, path));
    }

    public static void SetClip(Context c, String s) {
        ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", s));
    }

    /**
     * Copies in 1 KB chunks and returns 0 on success or -1 on any exception, such as a missing
     * source or an unwritable target. An existing target is overwritten.
     */
    public static int CopySdcardFile(String fromFile, String toFile) {

        // Both streams close however the copy ends.
        try (InputStream fosfrom = new FileInputStream(fromFile);
             OutputStream fosto = new FileOutputStream(toFile)) {
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }

            return 0;

        } catch (Exception ex) {
            return -1;
        }
    }
    //获取时分
    public static int getTime() {
        // Parsing HHmm in UTC+8 as an int drops leading zeros, so 09:05 gives 905 and 00:30 gives
        // 30. getApp turns stored times such as '9:05' or '0:30' into the same numbers.
        SimpleDateFormat format = new SimpleDateFormat("HHmm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return Integer.parseInt(format.format(new Date(System.currentTimeMillis())));
    }
    //获取星期
    public static int getWeek(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this returns 0 for Sunday
        // through 6 for Saturday. That is the order of App.weeks as codeedit.Init_Week fills it.
        return calendar.get(Calendar.DAY_OF_WEEK)-1;
    }

    //获取要执行的文件,null-不需要执行。
    public static App getApp(List<App> apps,int week,int time) {
        for (int i=0;i<apps.size();i++){
            App app = apps.get(i);
            if(app.weeks[week]){//运行星期
                for (int j=0;j<app.times.size();j++){
                    int t = Integer.parseInt(app.times.get(j).replace(":",""));
                    if(t==time){//运行时间
                        return app;
                    }
                }
            }
        }
        return null;
    }

    //执行文件命令
    public static void RunAppCode(App app,Context c)throws InterruptedException{
        if (app.home) {//回到首页
            MyService.mService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);//自动回到桌面
            Thread.sleep(1000);//停留桌面1s
        }
        if(!app.runstate){
            for (int i=0;i<app.runcount;i++){
                RunAppCode2(app,c);
            }
        }else{
            while (taskState){
                RunAppCode2(app,c);
                Thread.sleep(1000);
            }
        }
    }

    /**
     * Makes one pass over the command list. Because this also returns home when app.home is set,
     * RunAppCode's home step is repeated at the start of every pass.
     */
    public static void RunAppCode2(App app,Context c) throws InterruptedException {
        if (app.home) {//回到首页
            MyService.mService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);//自动回到桌面
            Thread.sleep(1000);//停留桌面1s
        }
        for (int j = 0; j < app.applst.commands.size(); j++) {
            if (taskState) {
                command cc = app.applst.commands.get(j);//指令
                // Each command runs up to wait times and stops early on success, sleeping cc.sleep
                // ms after every attempt, the successful one included. With wait 3 and sleep 500,
                // one failure then a success gives two runs and 1 s of sleep. A wait of 0 or less
                // skips the command.
                for (int k = 0; k < cc.wait; k++) {//失败重试
                    Boolean b= CShell.RunCode(cc,c);
                    Thread.sleep(cc.sleep);
                    if (b) break;//如果成功继续下一个步骤
                }
            }
        }
    }

    //软键盘
    public static void showKeyboard(EditText editText) {
        if (null != editText) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    /**
     * This only interrupts, and the thread stops only if its code reacts to the interrupt. The
     * field is cleared either way.
     */
    public static void StopThread() {
        try {
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        } catch (Exception ex) {
        }
    }
    //读取文本Json
    public static App ReadJson(Context context,String indexfile){
        // The title is always replaced by the file name, so a project takes its name from its file
        // whatever title the JSON holds. Empty content returns null.
        String s = CShell.Read(context,indexfile+".json");
        if(!s.isEmpty()) {
            Gson gson = new Gson();
            App s2 = gson.fromJson(s, App.class);
            s2.title = indexfile;
            return s2;
        }
        return null;
    }
    //载入所有Json编辑器文件
    public static List<App> LoadAllAPP(Context c){
        List<App> als = new ArrayList<>();
        List<String> l = GetAidbFile(c);
        // Adds one entry per name from GetAidbFile, in the order the folder lists them. A file
        // with empty content adds a null entry.
        for (int i=0;i<l.size();i++){//载入数据库文件
            App a = XML.ReadJson(c,l.get(i));
            als.add(a);
        }
        return als;
    }

    //运行工作流程
    public static void RunWork(Activity c,String file){
        // Does nothing without the floating control view. Otherwise it sends the activity to the
        // back, switches the floating control to its stop state, records the file name and then
        // starts the run.
        if(XML.fControlView!=null){
            c.moveTaskToBack(true);
            fControlView.SetAdd_Stop();
            XML.AppFileName = file;
            fControlView.StartWork(c,file);
        }
    }

    //获取文件夹下面所有文本文件名//filesPath = getInternalStoreFilesPath
    public static List<String> GetAidbFile(Context c ){
        // Returns the names of the '.json' files in the internal files folder, without the
        // extension. A folder that cannot be listed gives an empty list.
        String dir = getInternalStoreFilesPath(c)+"/";
        File f = new File(dir);
        List<String> ss = new ArrayList<>();
        File[] tempList = f.listFiles();
        if(tempList==null)return ss;
        for (int i = 0; i < tempList.length; i++) {
            if(tempList[i].getName().endsWith(".json")){
                ss.add(tempList[i].getName().replace(".json",""));
            }
        }
        return ss;
    }
    //获取内部存储绝对路径
    public static String getInternalStoreFilesPath(Context c) {
        return c.getFilesDir().getAbsolutePath();
    }

    //显示悬浮窗
    public static Boolean ShowXFC(Context c){
        // Two checks come before the window is shown, and each returns false on failure. Without
        // freestate it toasts and posts message 801 to StartActivity's handler. Without
        // permissions it opens the permission dialog.
        if(!StartActivity.freestate){//授权认证
            CShell.Toast(c.getString(R.string.test));
            Message msg = new Message();
            msg.what = 801;
            StartActivity.handler.sendMessage(msg);
            return false;
        }
        if(!StartActivity.sa.hasPermissions()){//检查权限
            StartActivity.sa.showPermissionDialog(c);
            return false;
        }
        return  XFC(true,c);
    }

    //获取上下文对应窗口 目前可用于Dialog.
    public static Activity getActivityByContext(Context context) {
        // Unwraps ContextWrapper layers through getBaseContext until an Activity appears. A chain
        // that ends in a plain Context gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
    //xfc 显示、隐藏悬浮窗
    public static boolean XFC(boolean m,Context c){
        if(m){
            // Until FControlView has created its window manager, this only binds the service with
            // BIND_AUTO_CREATE and returns false. A later call is needed to add the view.
            if(FControlView.mWindowManager==null){
                ServiceConnection mFCView = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        FControlView.MyBinder binder = (FControlView.MyBinder)service;
                        binder.getService();
                    }
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };
                Intent i2 = new Intent(c, FControlView.class);
                c.bindService(i2,mFCView, Context.BIND_AUTO_CREATE);
                return false;
            }else{
                FControlView.mWindowManager.addView(FControlView.mFloatingLayout, FControlView.wmParams);

                return true;
            }
        }else{
            if(FControlView.mWindowManager==null){
                return false;
            }else{
                FControlView.mWindowManager.removeView(FControlView.mFloatingLayout);
                return true;
            }
        }
    }
    //获取唯一ID 如UUID.randomUUID().toString()
    public static String getUUID(){
        return UUID.randomUUID().toString();
    }

}
