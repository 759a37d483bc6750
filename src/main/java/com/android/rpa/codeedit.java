/*
 * Edits one saved project. InitLoadConfig reads the JSON named by the 'path' extra into XML.app
 * and fills the name, run count, schedule switches and time chips. Init_Week and InitListView show
 * the weekday boxes and the command list. Every control writes straight into XML.app in memory,
 * and the file changes only through Save, called by the save button and the return-home switch.
 * Adding a step hands over to the floating FControlView, and onResume sets it back to play.
 * HeadTitle must set the content view before InitLoadConfig finds views and loads XML.app, which
 * the later steps read.
 */
package com.android.rpa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.util.Calendar;

public class codeedit extends Activity {
    EditText editname;
    /**
     * bal_list holds one chip per entry of XML.app.times, in the same order, which the chip
     * removal in Add_Time relies on. week_list holds the seven weekday boxes.
     */
    private BamAutoLineList bal_list,week_list;
    String filename = "";
    public ListView lv;
    public PetAdapter adapter;
    /**
     * Footer holding the add-step button. InitListView removes and re-adds it on every call, so
     * exactly one footer shows.
     */
    View footView;//Listview底部视图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, so HeadTitle, which does both,
        // runs first.
        HeadTitle();
        StatusBarUtil.setTranslucentStatus(this);
        InitLoadConfig();
        Init_Week();

        // The root list gets no parent, so pressing back at this level finishes the activity.
        InitListView(XML.app.applst,null);
    }

    //添加时间
    private void Add_Time(String s,Boolean add){
        String s2 = XML.getUUID();
        View view = getLayoutInflater().inflate(R.layout.layout_time, null);
        // The chip and its close button share a fresh UUID tag, so the click handler finds this
        // chip even after earlier chips are removed and positions shift.
        view.setTag(s2);
        TextView title = view.findViewById(R.id.ttitle);
        TextView close = view.findViewById(R.id.tclose);
        title.setText(s);
       close.setTag(s2);
       //删除时间
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = ""+close.getTag();
                int count = bal_list.getChildCount();
                for(int i=0;i<count;i++){
                    View v2 = bal_list.getChildAt(i);
                    if(tag.equals(""+v2.getTag())) {
                        bal_list.removeView(v2);
                        // The child position doubles as the index into XML.app.times. With times
                        // ['8:00','9:30'], closing the second chip finds it at i = 1 and removes
                        // times[1].
                        XML.app.times.remove(i);
                        break;
                    }
                }
            }
        });
        // Appending to times and to bal_list together keeps the two lists in the same order.
        if(add)XML.app.times.add(s);
        bal_list.addView(view);
    }
    //初始化星期选择
    public void Init_Week() {
        View view = getLayoutInflater().inflate(R.layout.layout_week, null);
            CheckBox b = view.findViewById(R.id.z1);
            b.setText("周日");
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XML.app.weeks[0]=b.isChecked();
                }
            });
        // setChecked does not fire an OnClickListener, so showing the stored value writes nothing
        // back.
        b.setChecked(XML.app.weeks[0]);
        week_list.addView(view);

        View view1 = getLayoutInflater().inflate(R.layout.layout_week, null);
        CheckBox b1 = view1.findViewById(R.id.z1);
        b1.setText("周一");
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XML.app.weeks[1]=b1.isChecked();
            }
        });
        b1.setChecked(XML.app.weeks[1]);
        week_list.addView(view1);

        View view2 = getLayoutInflater().inflate(R.layout.layout_week, null);
        CheckBox b2 = view2.findViewById(R.id.z1);
        b2.setText("周二");
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XML.app.weeks[2]=b2.isChecked();
            }
        });
        b2.setChecked(XML.app.weeks[2]);
        week_list.addView(view2);

        View view3 = getLayoutInflater().inflate(R.layout.layout_week, null);
        CheckBox b3 = view3.findViewById(R.id.z1);
        b3.setText("周三");
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XML.app.weeks[3]=b3.isChecked();
            }
        });
        b3.setChecked(XML.app.weeks[3]);
        week_list.addView(view3);

        View view4 = getLayoutInflater().inflate(R.layout.layout_week, null);
        CheckBox b4 = view4.findViewById(R.id.z1);
        b4.setText("周四");
        b4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XML.app.weeks[4]=b4.isChecked();
            }
        });
        b4.setChecked(XML.app.weeks[4]);
        week_list.addView(view4);

        View view5 = getLayoutInflater().inflate(R.layout.layout_week, null);
        CheckBox b5 = view5.findViewById(R.id.z1);
        b5.setText("周五");
        b5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XML.app.weeks[5]=b5.isChecked();
            }
        });
        b5.setChecked(XML.app.weeks[5]);
        week_list.addView(view5);

        View view6 = getLayoutInflater().inflate(R.layout.layout_week, null);
        CheckBox b6 = view6.findViewById(R.id.z1);
        b6.setText("周六");
        b6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XML.app.weeks[6]=b6.isChecked();
            }
        });
        b6.setChecked(XML.app.weeks[6]);
        week_list.addView(view6);
    }

    //初始化列表
    public void InitListView(AppList ann,AppList fa){
        XML.app2 = ann;
        ann.farther = fa;
        XML.HeadTitle.setText(ann.Title);
        // The adapter is cleared before the footer is re-added, since ListView before Android 4.4
        // takes footers only while no adapter is set. Removing the footer first keeps repeated
        // calls from stacking footers.
        lv.setAdapter(null);
        lv.removeFooterView(footView);
        adapter = new PetAdapter(ann, this);
        lv.addFooterView(footView);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void HeadTitle(){
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.codeedit);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_menu);
        XML.HeadTitle = findViewById(R.id.mtitle);
        XML.HeadTitle.setText("项目编辑");
        Button back = findViewById(R.id.mback);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first returns the floating control to its default state. It then climbs one
                // list level, or closes the editor at the root.
                if(XML.fControlView!=null) {
                    XML.fControlView.SetAdd_Default();
                }
                if(XML.app2.farther!=null){
                    XML.Codeedit.InitListView(XML.app2.farther,XML.app2.farther.farther);
                }else{
                    finish();
                }
            }
        });
         XML.save = findViewById(R.id.mnext);
        XML.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save shows its own failure toast, so only success is reported here.
                if(Save()) {
                    CShell.Toast("保存成功");
                }

            }
        });
    }
    /**
     * The file name follows XML.app.title, which takes the name field's text. An empty name, or
     * one of another project, saves nothing and returns false.
     */
    public boolean Save(){
        Gson gson = new Gson();
        String name = editname.getText().toString();
        // && binds tighter than ||, so the save fails when the name is empty, or when it differs
        // from the current title and '<name>.json' already exists. With title 'a', name 'a'
        // overwrites a.json, while name 'b' fails if b.json exists.
        if(name.isEmpty()||!name.equals(XML.app.title)&&new File(getFilesDir(),name+".json").exists()){
            CShell.Toast("名称为空或已存在,保存失败.");
            return false;
        }
        // Renaming saves under the new name and this method deletes nothing, so the file under the
        // old name stays.
        XML.app.title = XML.AppFileName = name;
        CShell.Save(this,XML.app.title+".json",gson.toJson(XML.app));
        return true;
    }
    private void InitLoadConfig() {
        filename = getIntent().getStringExtra("path");
        // XML.app is loaded before any view is filled, since every control below reads it.
        XML.app = XML.ReadJson(this,filename);
        // The root list carries the project title, so InitListView shows that title in the title
        // bar at the top level.
        XML.app.applst.Title = XML.app.title;
        XML.AppFileName = XML.app.title;
        // Stored so the back button can reach InitListView through XML.Codeedit.
        XML.Codeedit = this;
        lv =findViewById(R.id.listcode);
        bal_list = findViewById(R.id.bal_list);
        week_list = findViewById(R.id.week_list);
        footView = LayoutInflater.from(this).inflate(R.layout.view_footer, null, false);
        TextView add = footView.findViewById(R.id.addbuzhou);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type index 0 is chosen and the floating control switches to add mode. This
                // activity then steps back, leaving the screen to the floating window.
                if(XML.fControlView!=null) {
                    XML.PBTypeIndex = 0;
                    XML.fControlView.SetAdd_Add();
                    moveTaskToBack(true);
                }
            }
        });

        final TextView runcount = findViewById(R.id.runcount);
        // A set runstate means endless running, which is shown as 无限 instead of the count.
        if(XML.app.runstate){
            runcount.setText("无限");
        }else {
            runcount.setText(XML.app.runcount + "");
        }
        runcount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowRunCount( runcount);
            }
        });
        TextView runcount2 = findViewById(R.id.runcount2);
        runcount2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowRunText(runcount);
            }
        });

        editname = findViewById(R.id.editname);
        editname.setText(XML.app.title);

        //定时开关
        final LinearLayout cset = findViewById(R.id.cset);
        final Switch dingshi = findViewById(R.id.dingshitime);
        dingshi.setChecked(XML.app.dingshi);
        //定时
        dingshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!dingshi.isChecked()){
                    cset.setVisibility(View.GONE);
                    XML.app.dingshi = false;
                    CShell.Toast("定时已关闭.");
                }else{
                    cset.setVisibility(View.VISIBLE);
                    XML.app.dingshi = true;
                    CShell.Toast("定时已开启.");
                }
            }
        });
        // Sets the starting visibility to match the stored flag, since the listener above runs
        // only on clicks.
        if(XML.app.dingshi){
            cset.setVisibility(View.VISIBLE);
        }else{
            cset.setVisibility(View.GONE);
        }
          //定时退出到首页
        Switch dingshiback = findViewById(R.id.dingshiback);
        dingshiback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This switch saves at once, which also writes every other pending edit. If Save
                // rejects the name, home stays changed in memory only.
                XML.app.home = dingshiback.isChecked();
                Save();
            }
        });
        dingshiback.setChecked(XML.app.home);

        //添加动作节点
        TextView addjiedian = findViewById(R.id.addjiedian);
        addjiedian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(XML.fControlView!=null) {
                    XML.PBTypeIndex = 0;
                    XML.fControlView.SetAdd_Add();
                    moveTaskToBack(true);
                }
            }
        });
        //添加定时任务
        TextView newtime = findViewById(R.id.newtime);
        newtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar ca=Calendar.getInstance();
                // The picker opens five minutes ahead of now in 24-hour mode, so at 23:58 it shows
                // 0:03.
                ca.setTimeInMillis(System.currentTimeMillis()+5*60*1000);
                int mHour=ca.get(Calendar.HOUR_OF_DAY);
                int mMinute=ca.get(Calendar.MINUTE);
                TimePickerDialog dialog = new TimePickerDialog(codeedit.this, TimePickerDialog.THEME_HOLO_LIGHT , new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        //时间选择后回调
                        final String specifyTime = hourOfDay + ":" + String.format("%02d", minute);
                        Add_Time(specifyTime,true);

                        //Toast 是一种简易的消息提示框
                        Toast.makeText(codeedit.this, specifyTime, Toast.LENGTH_SHORT).show();
                    }
                }, mHour,mMinute,true);
                //弹出时间选择器Dialog
                dialog.show();
            }
        });
        //载入定时显示
        for(int i=0;i<XML.app.times.size();i++){
            Add_Time(XML.app.times.get(i),false);
        }
    }

    //Text输出内容对话框
    public void ShowRunText(final TextView tex){
        View view = getLayoutInflater().inflate(R.layout.activity_input, null);
        final EditText etcout = view.findViewById(R.id.inputtext);
        etcout.setText(XML.app.randomText);
        etcout.setHorizontallyScrolling(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(view);
        builder.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        XML.app.randomText = etcout.getText().toString();
                    }
                });
        builder.setPositiveButton("取消", null);
        builder.setInverseBackgroundForced(true);
        AlertDialog alert = builder.create();
        alert.show();
        //清除对话框的焦点限制，使软键盘可以弹出
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    //运行次数设定
    public void ShowRunCount(final TextView tex){
        View view = getLayoutInflater().inflate(R.layout.activity_runcount, null);
        final Switch wuxian = view.findViewById(R.id.wuxian);
        final EditText etcout = view.findViewById(R.id.editcount);
        final SeekBar bar = view.findViewById(R.id.seekBarcount);
        // myc holds the count controls and is hidden while endless mode is on.
        final LinearLayout myc = view.findViewById(R.id.myc);
        if(XML.app.runstate){
            myc.setVisibility(View.GONE);
            wuxian.setChecked(true);
        }else{
            myc.setVisibility(View.VISIBLE);
            wuxian.setChecked(false);
        }
        // Raises the bar's max above a larger stored count so setProgress is not clamped. For
        // example, a count of 150 with a lower max sets the max to 151.
        if(XML.app.runcount >=bar.getMax()){
            bar.setMax(XML.app.runcount +1);
        }
        bar.setProgress(XML.app.runcount);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Moving the bar copies its value into the text field, skipping identical text.
                // Typing does not move the bar, and 确定 reads the field's text.
                if(!etcout.getText().toString().equals(i+"")){
                    etcout.setText(i+"");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // setProgress fires the listener only when the value changes, so the stored count is
        // written into the field directly as well.
        etcout.setText(XML.app.runcount +"");
        wuxian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wuxian.isChecked()) {
                    myc.setVisibility(View.GONE);
                } else {
                    myc.setVisibility(View.VISIBLE);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(view);
        builder.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Both values apply only on 确定, and the switch alone decides runstate. A
                        // count that is not a number keeps the old one.
                        try {
                            XML.app.runcount = Integer.parseInt(etcout.getText().toString());
                        } catch (NumberFormatException e) {
                            CShell.Toast("输入错误,请输入数字.");
                        }
                        XML.app.runstate = wuxian.isChecked();
                        if(XML.app.runstate){
                            tex.setText("无限");
                        }else{
                            tex.setText(XML.app.runcount +"");
                        }
                    }
                });
        builder.setPositiveButton("取消", null);
        builder.setInverseBackgroundForced(true);
        AlertDialog alert = builder.create();
        alert.show();

        //清除对话框的焦点限制，使软键盘可以弹出
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        XML.AppFileName = XML.app.title;
        if(XML.fControlView!=null) {
            XML.fControlView.ExitThread();
            XML.fControlView.SetAdd_Play();
        }
    }
}
