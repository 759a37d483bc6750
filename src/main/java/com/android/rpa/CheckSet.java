/*
 * Settings screen that mirrors six stored boolean flags onto check boxes and writes them back.
 * onCreate inflates the layout and, for each box, reads its key with CShell.ReadConfig, defaulting
 * to the string False, and parses it. The save button's listener stores each box's state under the
 * same key, then leaves the screen and shows a toast.
 */
package com.android.rpa;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class CheckSet extends Activity{

    CheckBox cb0,cb1,cb2,cb3,cb4,cb5;

    LinearLayout controlLayout;
    Button save;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_set);



        cb0 = findViewById(R.id.cb0);
        // Boolean.parseBoolean ignores case, so a stored "true" or the default "False" both parse
        // as intended; any other text reads as unchecked.
        cb0.setChecked(Boolean.parseBoolean(CShell.ReadConfig(CheckSet.this,"F0","False")));


        cb1 = findViewById(R.id.cb1);
        cb1.setChecked(Boolean.parseBoolean(CShell.ReadConfig(CheckSet.this,"F1","False")));

        cb2 = findViewById(R.id.cb2);
        cb2.setChecked(Boolean.parseBoolean(CShell.ReadConfig(CheckSet.this,"F2","False")));

        cb3 = findViewById(R.id.cb3);
        cb3.setChecked(Boolean.parseBoolean(CShell.ReadConfig(CheckSet.this,"F3","False")));

        cb4 = findViewById(R.id.cb4);
        cb4.setChecked(Boolean.parseBoolean(CShell.ReadConfig(CheckSet.this,"F4","False")));

        cb5 = findViewById(R.id.cb5);
        cb5.setChecked(Boolean.parseBoolean(CShell.ReadConfig(CheckSet.this,"F5","False")));


        controlLayout = findViewById(R.id.zikongjian);

        save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending an empty string turns the boolean into "true" or "false", the form the
                // load path parses back.
                CShell.SaveConfig(CheckSet.this,"F0",cb0.isChecked()+"");
                CShell.SaveConfig(CheckSet.this,"F1",cb1.isChecked()+"");
                CShell.SaveConfig(CheckSet.this,"F2",cb2.isChecked()+"");
                CShell.SaveConfig(CheckSet.this,"F3",cb3.isChecked()+"");
                CShell.SaveConfig(CheckSet.this,"F4",cb4.isChecked()+"");
                CShell.SaveConfig(CheckSet.this,"F5",cb5.isChecked()+"");
                CheckSet.this.onBackPressed();
                Utils.toast("保存成功");
            }
        });

    }

}
