/*
 * Command types. The edit dialogs compare a command against Ele_Wait, Image_Wait, Ele_Click,
 * Image_Click and Run_Click to choose which option rows to show.
 */
package com.android.rpa;

public enum TypeS {
    Null,
    App,
    Xy_Click,
    Xy_LongClick,
    Run_Click,

    Image_Click,
    All_Image_Click,

    Ele_Click,
    All_Ele_Click,

    Ele_Wait,
    Image_Wait,

    Input,
    Ele_DClick,
    Drop,

    Key_home,
    Key_back,
    Key_notifications,
    Key_task,
    App_Url,
    App_Json
}
