// Stand-in for OpenCV's Android glue, whose natives cannot load on this JVM; org.openpnp:opencv does the work.
package org.opencv.android;

import android.content.Context;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
    }
}
