// Stand-in for OpenCV's Android glue, whose natives cannot load on this JVM; org.openpnp:opencv does the work.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
