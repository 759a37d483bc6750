package com.android.rpa.user;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ImageHelper {
    /**
     * Finds b2 inside b1 by normalized cross-correlation. If either bitmap converts to an empty
     * Mat, state stays false and xsd stays 0.
     */
    public static FindTu FindImage(Bitmap b1, Bitmap b2){
        FindTu ret=new FindTu();
        Mat img = new Mat();
        Utils.bitmapToMat(b1,img);
        if(img.empty()) {
            System.out.println("img1 enpty");
            return ret;
        }
        Mat templ = new Mat();
        Utils.bitmapToMat(b2,templ);
        if(templ.empty()) {
            System.out.println("img2 enpty");
            return ret;
        }
        // / Create the result matrix
        int result_cols = img.cols() - templ.cols() + 1;
        int result_rows = img.rows() - templ.rows() + 1;
        Mat result = new Mat(result_rows, result_cols, CvType.CV_32FC1);
        // / Do the Matching
        Imgproc.matchTemplate(templ, img, result, Imgproc.TM_CCORR_NORMED);
        // / Localizing the best match with minMaxLoc
        Core.MinMaxLocResult mm = Core.minMaxLoc(result);
        ret.state=true;
            ret.xsd=mm.maxVal;
            ret.p=mm.maxLoc;
        System.out.println("oper end"+String.valueOf(ret.xsd)+","+String.valueOf(ret.p.x)+","+String.valueOf(ret.p.y));
        return ret;
    }
    /**
     * Collects every match scoring 0.99 or more. Each match found is painted over in red inside b1
     * so the next search lands elsewhere. This changes b1, which must be mutable for Canvas to
     * accept it.
     */
    public static    List<FindTu> FindImages(Bitmap b1,Bitmap b2){

        Paint mpaint=new Paint();
        mpaint.setColor(Color.RED);
        List<FindTu> findTus=new ArrayList<FindTu>();
        FindTu result=FindImage(b1,b2);
        // The loop ends once the best score drops below 0.99. An empty conversion gives a score of
        // 0, which also ends it.
        while(result.xsd>=0.99){
            Canvas canvas = new Canvas(b1);
            RectF rectF=new RectF((float) result.p.x,(float) result.p.y,(float) result.p.x+b2.getWidth(),(float) result.p.y+b2.getHeight());
            canvas.drawRect(rectF,mpaint);
            //进入画布的保存堆栈
            canvas.save();
            //恢复
            canvas.restore();
            findTus.add(result);
            result=ImageHelper.FindImage(b1,b2);
        }
        return findTus;
    }
}
