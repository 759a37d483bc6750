/*
 * A list-row view that inflates an icon-and-label layout into itself and forwards taps on either
 * the icon or the label to one registered callback. A caller constructs the row, registers an
 * IMyClick with setOnMyClickListener, then calls Set to fill in the icon, the text and the id.
 * Each tap reports the id, the label text as it reads at that moment, and the row itself, so one
 * listener can serve many rows.
 */
package com.android.rpa.user;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.rpa.R;

public class menu_List extends FrameLayout {
    private View mView;
    private Context mContext;
    private ImageView sz;
    private TextView mname;
    public String Name;
    /**
     * Stays 0 until Set runs, so a tap before Set reports id 0.
     */
    public int id=0;
    /**
     * Lets a single listener tell rows apart by id or by the row instance.
     */
    public interface IMyClick {
        void onMyClick(int id, String text, menu_List sl);
    }

    IMyClick iMyClick = null;

    public menu_List(Context context) {
        super(context);
        init(context,null);
    }

    public menu_List(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public menu_List(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public menu_List(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    public void setOnMyClickListener(IMyClick iMyClick){
        this.iMyClick=iMyClick;
    }

    private void init(Context context, AttributeSet attrs) {

        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true makes the layout's views children of this
        // FrameLayout, which is why the findViewById calls below find them.
        mView = inflater.inflate(R.layout.menu_list, this, true);
        sz=findViewById(R.id.sz);
        sz.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading mname at click time, not at setup, is why it may be assigned after this
                // listener; a listener must be registered before the user can tap.
                iMyClick.onMyClick(id,mname.getText().toString(),menu_List.this);
            }
        });
        mname=findViewById(R.id.name);
        mname.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                iMyClick.onMyClick(id,mname.getText().toString(),menu_List.this);
            }
        });
    }
    /**
     * rid is a drawable resource id; iid becomes the id that both click handlers report.
     */
    public void Set(int iid, int rid, String tname) {
        Drawable d=getContext().getDrawable(rid);
        sz.setImageDrawable(d);
        mname.setText(tname);
        id=iid;
    }
}
