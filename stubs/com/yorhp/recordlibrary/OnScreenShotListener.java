// Stand-in for the screen-recording library (served by no registry here): see ScreenRecordUtil.
package com.yorhp.recordlibrary;

public interface OnScreenShotListener {
    void screenShot();
}
