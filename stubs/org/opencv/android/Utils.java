// Stand-in for OpenCV's Android glue: copies a Bitmap's real pixels into an RGBA Mat.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] data = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            data[i * 4] = (byte) (p >> 16);
            data[i * 4 + 1] = (byte) (p >> 8);
            data[i * 4 + 2] = (byte) p;
            data[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }
}
