/*
 * A list adapter that shows one row per entry of an AppList's commands and lets the user edit,
 * remove or act on each entry. getView inflates a row once, wires its click listeners, and on
 * every bind writes the row position into btn1's tag and the note icon's tag. The listeners read
 * those tags to pick a command, copy it into XML.PB and XML.PBIndex, and then open one of the two
 * edit dialogs or hand off to XML.fControlView. Both dialogs parse their fields through saveFields
 * into XML.PB.cmd and then call UpdateView on the static petAdapter. Because the constructor sets
 * petAdapter, the adapter built most recently is the one that receives the refresh.
 */
package com.android.rpa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PetAdapter extends BaseAdapter {
    /**
     * Holds the holder of the row bound most recently, not of any chosen row. UpdateView writes
     * into this one.
     */
    public MyViewHolder viewHolder = null;

    /**
     * Source of the rows. When it is null, getCount returns 0.
     */
    private AppList data;
    private Activity ctx;

    /**
     * Each constructor call overwrites this field, so it names the adapter built last. The static
     * dialog methods use it to refresh after a successful save.
     */
    public static PetAdapter petAdapter;

    public PetAdapter(AppList data, Activity context) {
        this.data = data;
        this.ctx = context;
        petAdapter = this;
    }
    @Override
    public int getCount() {
        if (this.data != null)
            return this.data.commands.size();
        return 0;
    }
    @Override
    public Object getItem(int position) {
        // Returns null for every position. The listeners in this class look up commands by the
        // tagged position instead.
        return null;
    }
    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift down by one for later rows whenever an entry
        // is removed.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Listeners are attached only when a row is first inflated. A recycled row reuses them
        // through the holder in its tag and gets this position's tags below.
        if (convertView == null) {
            // The row is inflated against parent so that it gets layout params, but it is not
            // attached, because the list adds the returned view itself.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.customized_layout, parent, false);
            viewHolder = new MyViewHolder();

            viewHolder.lv2 = convertView.findViewById(R.id.list2);
            // This tag, like the tags of the buttons below, is set only on first inflation and is
            // not refreshed when the row is recycled.
            viewHolder.lv2.setTag(Integer.valueOf(position));


            viewHolder.touxiang = convertView.findViewById(R.id.touxiang);
            viewHolder.add2 = convertView.findViewById(R.id.add2);
            viewHolder.add2.setTag(Integer.valueOf(position));
            viewHolder.add2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });

            viewHolder.beizhu = convertView.findViewById(R.id.beizhu);
            viewHolder.beizhu.setTag(Integer.valueOf(position));

            viewHolder.beizhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    CShell.Toast("sss");
                    // The tag holds an Integer. Concatenating it with an empty string and parsing
                    // the result back gives the row position, so a tag of 3 gives index 3.
                    int index = Integer.parseInt("" + arg0.getTag());
                    // The new PetBean keeps a reference to the same command object, so edits the
                    // dialog makes to XML.PB.cmd change the entry held in XML.app2.commands.
                    XML.PB = new PetBean(XML.app2.commands.get(index));
                    XML.PBIndex = index;
                    showDialog(arg0.getContext());

                }
            });

            // Each inflated row has its own control panel, and the four toggle listeners below
            // capture it.
            LinearLayout control = convertView.findViewById(R.id.control);

            viewHolder.control2 = convertView.findViewById(R.id.control2);

            Button btn1 = convertView.findViewById(R.id.btn1);
            btn1.setTag(Integer.valueOf(position));
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // When fControlView is null, the click does nothing.
                    if (XML.fControlView != null) {
                        int index = Integer.parseInt("" + btn1.getTag());
                        XML.PB = new PetBean(XML.app2.commands.get(index));

                        XML.PBIndex = index;
                        // The activity's task is sent to the background before the control view is
                        // told to start, so the control view is what the user sees next.
                        XML.getActivityByContext(arg0.getContext()).moveTaskToBack(true);
                        XML.fControlView.SetAdd_HuiFang();
                    }
                }
            });
            Button btn2 = convertView.findViewById(R.id.btn2);
            btn2.setTag(Integer.valueOf(position));
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    if (XML.fControlView != null) {
                        // This reads btn1's tag rather than btn2's own, because btn1's tag is the
                        // only button tag refreshed on rebind, so a recycled row acts on its
                        // current position.
                        int index = Integer.parseInt("" + btn1.getTag());
                        // The only difference between this handler and btn3's is the value set
                        // here: 2 here and 1 there, before SetAdd_Update is called.
                        XML.PBTypeIndex = 2;
                        XML.PB = new PetBean(XML.app2.commands.get(index));
                        XML.PBIndex = index;
                        XML.getActivityByContext(arg0.getContext()).moveTaskToBack(true);
                        XML.fControlView.SetAdd_Update();
                        CShell.Toast(XML.PB.getName());
                    }
                }
            });
            Button btn3 = convertView.findViewById(R.id.btn3);
            btn3.setTag(Integer.valueOf(position));
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    if (XML.fControlView != null) {
                        int index = Integer.parseInt("" + btn1.getTag());
                        XML.PBTypeIndex = 1;
                        XML.PB = new PetBean(XML.app2.commands.get(index));
                        XML.PBIndex = index;
                        XML.getActivityByContext(arg0.getContext()).moveTaskToBack(true);
                        XML.fControlView.SetAdd_Update();
                        CShell.Toast(XML.PB.getName());
                    }
                }
            });

            Button btn4 = convertView.findViewById(R.id.btn4);
            btn4.setTag(Integer.valueOf(position));
            btn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    int index = Integer.parseInt("" + btn1.getTag());
                    // index is a primitive int, so this calls List.remove(int) and removes by
                    // position, not by object. The shortened list and its farther are then passed
                    // to XML.Codeedit.InitListView.
                    data.commands.remove(index);
                    XML.Codeedit.InitListView(data, data.farther);
                }
            });

            Button btn5 = convertView.findViewById(R.id.btn5);
            btn5.setTag(Integer.valueOf(position));
            btn5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    int index = Integer.parseInt("" + btn1.getTag());
                    XML.PB = new PetBean(XML.app2.commands.get(index));
                    XML.PBIndex = index;
                    // This opens the same fields as the note icon, but in a builder dialog with
                    // two buttons instead of a bottom-anchored window.
                    showDialog_1(arg0.getContext());

                }
            });


            viewHolder.touxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Tapping the icon, the number, the title or the description shows or hides
                    // this row's control panel.
                    if(control.getVisibility()==View.VISIBLE){
                        control.setVisibility(View.GONE);
                    }else {
                        control.setVisibility(View.VISIBLE);

                    }

                }
            });

            viewHolder.Index = convertView.findViewById(R.id.Index);
            viewHolder.Index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    if(control.getVisibility()==View.VISIBLE){
                        control.setVisibility(View.GONE);
                    }else {
                        control.setVisibility(View.VISIBLE);

                    }

                }
            });

            viewHolder.nametitle = convertView.findViewById(R.id.nametitle);
            viewHolder.nametitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    if(control.getVisibility()==View.VISIBLE){
                        control.setVisibility(View.GONE);
                    }else {
                        control.setVisibility(View.VISIBLE);

                    }

                }
            });
            viewHolder.description = convertView.findViewById(R.id.description);
            viewHolder.description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    if(control.getVisibility()==View.VISIBLE){
                        control.setVisibility(View.GONE);
                    }else {
                        control.setVisibility(View.VISIBLE);

                    }
                }
            });

            // The holder is stored as the row's tag so that a recycled row can reach its views
            // without calling findViewById again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }

        if (data != null) {
            // Every row button reads btn1's tag; the note icon reads its own.
            convertView.findViewById(R.id.btn1).setTag(Integer.valueOf(position));
            viewHolder.beizhu.setTag(Integer.valueOf(position));
            // Displayed numbers start at 1, so position 0 shows as 1.
            viewHolder.Index.setText( "" + (position+1));
            // The command's imgid is used as a drawable resource for the avatar's background.
            viewHolder.touxiang.setBackgroundResource(data.commands.get(position).imgid);
            viewHolder.nametitle.setText(data.commands.get(position).text);
            // This builds the same text as PetBean.getDescription. For example, type Ele_Click
            // with sleep 500 shows "Ele_Click sleep:500".
            viewHolder.description.setText(data.commands.get(position).type + " sleep:"+data.commands.get(position).sleep);
            return convertView;
        }
        return null;
    }


    /**
     * Shows the edit fields for XML.PB.cmd in a dialog pinned to the bottom of the screen. The
     * window type is chosen by API level (TYPE_TOAST before N, TYPE_PHONE on 7.x,
     * TYPE_APPLICATION_OVERLAY from O onward) and is set before show() adds the window.
     */
    public static void showDialog(final Context context) {
        final AlertDialog mDialog = new AlertDialog.Builder(context).create();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // 7.x
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        mDialog.show();
        // The window already exists after show(), so gravity, content and size are applied to the
        // live window.
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        View view = View.inflate(context, R.layout.layout_beizhu_sleep, null);
        LinearLayout lsleep = view.findViewById(R.id.lsleep);
        LinearLayout lcount = view.findViewById(R.id.lcount);
        LinearLayout lwait = view.findViewById(R.id.lwait);
        // All three option rows start hidden. Only the rows for this command's type are then
        // shown: wait for the two wait types, wait and sleep for Ele_Click and Image_Click, count
        // for Run_Click, and sleep for every other type.
        lsleep.setVisibility(View.GONE);
        lwait.setVisibility(View.GONE);
        lcount.setVisibility(View.GONE);

        if(XML.PB.cmd.type == TypeS.Ele_Wait ||XML.PB.cmd.type == TypeS.Image_Wait) {

            lwait.setVisibility(View.VISIBLE);

        }
        else if(XML.PB.cmd.type == TypeS.Ele_Click||  XML.PB.cmd.type == TypeS.Image_Click) {
            lwait.setVisibility(View.VISIBLE);
            lsleep.setVisibility(View.VISIBLE);
        }
        else if(XML.PB.cmd.type == TypeS.Run_Click) {
            lcount.setVisibility(View.VISIBLE);
        }
        else {
            lsleep.setVisibility(View.VISIBLE);
        }

       final EditText text = view.findViewById(R.id.text);
        // Every field is filled whether or not its row is visible, so saveFields still has the
        // stored value to parse from a hidden row.
        text.setText(""+XML.PB.cmd.text);

        final EditText w = view.findViewById(R.id.wait);
        w.setText(""+XML.PB.cmd.wait);

        final EditText c = view.findViewById(R.id.count);
        c.setText(""+XML.PB.cmd.count);

        final EditText s = view.findViewById(R.id.sleep);
        s.setText(""+XML.PB.cmd.sleep);

        Button save = view.findViewById(R.id.save);
         save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog closes before parsing. Empty or non-numeric input changes nothing
                // and says so.
                mDialog.dismiss();

                if (!saveFields(text, s, c, w)) return;
                petAdapter.UpdateView();
                CShell.Toast("保存成功.");
            }
        });

        // Setting the window's content directly means the dialog shows no builder title or
        // buttons, only this layout.
        window.setContentView(view);

        // The dialog spans the full width and is only as tall as its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);



    }

     /**
      * Same field and visibility setup as showDialog, shown through AlertDialog.Builder with a
      * save button and a cancel button.
      */
     public static void showDialog_1(final Context context) {

        View view = View.inflate(context, R.layout.layout_beizhu_sleep, null);
        LinearLayout lsleep = view.findViewById(R.id.lsleep);
        LinearLayout lcount = view.findViewById(R.id.lcount);
        LinearLayout lwait = view.findViewById(R.id.lwait);
        lsleep.setVisibility(View.GONE);
        lwait.setVisibility(View.GONE);
        lcount.setVisibility(View.GONE);

        if(XML.PB.cmd.type == TypeS.Ele_Wait ||XML.PB.cmd.type == TypeS.Image_Wait) {

            lwait.setVisibility(View.VISIBLE);

        }
        else if(XML.PB.cmd.type == TypeS.Ele_Click||  XML.PB.cmd.type == TypeS.Image_Click) {
            lwait.setVisibility(View.VISIBLE);
            lsleep.setVisibility(View.VISIBLE);
        }
        else if(XML.PB.cmd.type == TypeS.Run_Click) {
            lcount.setVisibility(View.VISIBLE);
        }
        else {
            lsleep.setVisibility(View.VISIBLE);
        }

        final EditText text = view.findViewById(R.id.text);
        text.setText(""+XML.PB.cmd.text);

        final EditText w = view.findViewById(R.id.wait);
        w.setText(""+XML.PB.cmd.wait);

        final EditText c = view.findViewById(R.id.count);
        c.setText(""+XML.PB.cmd.count);

        final EditText s = view.findViewById(R.id.sleep);
        s.setText(""+XML.PB.cmd.sleep);

    // Dialog对象
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(view);
        builder.setCancelable(true);//可取消

        // The save action is on the negative button and cancel is on the positive one. The save
        // handler dismisses the dialog, parses the fields and refreshes the list only when parsing
        // succeeds.
        builder.setNegativeButton("保存设置",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();
                        if (!saveFields(text, s, c, w)) return;
                        petAdapter.UpdateView();
                        CShell.Toast("保存成功.");
                    }
                });


        // A null listener means this button just closes the dialog.
        builder.setPositiveButton("取消", null);

        AlertDialog dialog = builder.create();
        dialog.setInverseBackgroundForced(true);
        // The overlay type is chosen by API level as in showDialog, and is set after create() but
        // before show().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // 7.x
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.show();

    }

    /**
     * Saves both dialogs' fields into XML.PB.cmd. The numbers are parsed first, so empty or
     * non-numeric input changes nothing; it is reported and false is returned.
     */
    private static boolean saveFields(EditText text, EditText s, EditText c, EditText w) {
        try {
            // Example: sleep "500", count "1" and wait "abc" throw at the wait parse before any
            // field of XML.PB.cmd is written, so sleep also keeps its old value. The text field is
            // copied as is, without checks.
            int sleep = Integer.parseInt(s.getText().toString());
            int count = Integer.parseInt(c.getText().toString());
            int wait = Integer.parseInt(w.getText().toString());
            XML.PB.cmd.text = text.getText().toString();
            XML.PB.cmd.sleep = sleep;
            XML.PB.cmd.count = count;
            XML.PB.cmd.wait = wait;
            return true;
        } catch (NumberFormatException e) {
            CShell.Toast("输入错误,请输入数字.");
            return false;
        }
    }

    /**
     * Writes the edited name and description into viewHolder, then notifies XML.Codeedit.adapter
     * so that the list rebinds its rows. This requires getView to have bound at least one row
     * first, because viewHolder starts out null.
     */
    public void UpdateView(){

        viewHolder.nametitle.setText(XML.PB.cmd.text);
        viewHolder.description.setText(XML.PB.getDescription());

        XML.Codeedit.adapter.notifyDataSetChanged();
    }

     /**
      * Caches one row's looked-up views. It is stored as the row view's tag and is reused when the
      * row is recycled.
      */
     static class MyViewHolder {
        //单个条目的实例
       public ImageView add2;
        public ImageView beizhu;
        public TextView Index;
        public ImageView touxiang;
        public TextView nametitle;
        public TextView description;
        public ListView lv2;
        public LinearLayout control2;
        public List<command> userBean = new ArrayList<command>();
    }

}
