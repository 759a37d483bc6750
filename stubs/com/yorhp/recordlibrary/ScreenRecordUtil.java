// Stand-in for the screen-recording library, which no registry serves here; screen capture is the
// device's. Consent is granted at once, and the "screen" is the consenting activity's window.
package com.yorhp.recordlibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenRecordUtil {
    private static final ScreenRecordUtil instance = new ScreenRecordUtil();
    private Activity activity;

    public static ScreenRecordUtil getInstance() {
        return instance;
    }

    public void screenShot(Activity activity, OnScreenShotListener listener) {
        this.activity = activity;
        listener.screenShot();
    }

    //截屏,未授权时为null
    public Bitmap getScreenShot() {
        if (activity == null) return null;
        View view = activity.getWindow().getDecorView();
        if (view.getWidth() == 0 || view.getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void destroy() {
        activity = null;
    }
}
