// Stand-in for OpenCV's Android glue, whose natives cannot load on this JVM; it loads openpnp's natives.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    public static final String OPENCV_VERSION_3_0_0 = "3.0.0";

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        boolean ok = initDebug();
        if (ok) callback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        return ok;
    }
}
