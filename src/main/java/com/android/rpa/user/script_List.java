/*
 * A script-list row that inflates a layout with a name label, an edit button, a load button and an
 * icon. Each tap goes to the single IMyClick callback with a fixed action code (2 for the label, 1
 * for edit, 4 for load), the current label text and the row itself, so the listener can branch on
 * the code. SetSI fills in the script name, and SetBack switches the row between a highlighted
 * look, with the icon shown, and a plain look, with the icon hidden. Rows start plain because init
 * ends with SetBack(false), and a listener must be set before any tap.
 */
package com.android.rpa.user;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.rpa.R;

public class script_List extends FrameLayout {
    private View mView;
    private Context mContext;
    private ImageView sz;
    private TextView mname;
    private Button medit,mload;

    /**
     * Set only when SetSI gets a non-empty name, so it stays null until then.
     */
    public String Name;
    /**
     * The id argument carries the action code chosen by which view was tapped, not a row index.
     */
    public interface IMyClick {
        void onMyClick(int id,String text,script_List sl);
    }
    public interface MyLongClick {
        void onMyClick(int id,String text,script_List sl);
    }

    IMyClick iMyClick = null;
    MyLongClick iMyLongClick = null;

    public script_List(Context context) {
        super(context);
        init(context,null);
    }

    public script_List(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public script_List(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public script_List(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    public void setOnMyClickListener(IMyClick iMyClick){
        this.iMyClick=iMyClick;
    }
    public void setiMyLongClick(MyLongClick iMyLongClick){
        this.iMyLongClick=iMyLongClick;}

    private void init(Context context, AttributeSet attrs) {

        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.script_list, this, true);
        sz=findViewById(R.id.sz);
        mname=findViewById(R.id.name);
        mname.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 2 marks a tap on the name label.
                iMyClick.onMyClick(2,mname.getText().toString(),script_List.this);
            }
        });
        medit=findViewById(R.id.edit);
        medit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 marks the edit button.
                iMyClick.onMyClick(1,mname.getText().toString(),script_List.this);
            }
        });
        mload=findViewById(R.id.load);
        mload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 4 marks the load button.
                iMyClick.onMyClick(4,mname.getText().toString(),script_List.this);
            }
        });
        // Runs last because it needs sz, medit and mload already found; every new row starts in
        // the plain state.
        SetBack(false);
    }

    /**
     * A null or empty tname is ignored and leaves the label and Name as they were; sfilename is
     * not read.
     */
    public void SetSI(String tname,String sfilename) {
        if (tname!=null && !tname.isEmpty()){
            Name=tname;
            mname.setText(tname);
        }
    }

    public void SetSI(String s)
    {
    }

    /**
     * true gives the highlighted background, shows sz and puts the blue frame on both buttons;
     * false gives the light background, sets sz to GONE so it takes no space, and puts the
     * underline drawable on both buttons.
     */
    public void SetBack(boolean st)
    {
        if (st) {
            setBackgroundColor(Color.parseColor("#ff1d00"));
            sz.setVisibility(VISIBLE);
            mload.setBackground(getContext().getResources().
                    getDrawable(R.drawable.button_frame_shape_blue));
            medit.setBackground(getContext().getResources().
                    getDrawable(R.drawable.button_frame_shape_blue));
        }else {
            setBackgroundColor(Color.parseColor("#f5f5f5"));
            sz.setVisibility(GONE);
            mload.setBackground(getContext().getResources().
                    getDrawable(R.drawable.text_underline));
            medit.setBackground(getContext().getResources().
                    getDrawable(R.drawable.text_underline));
        }

    }
}
