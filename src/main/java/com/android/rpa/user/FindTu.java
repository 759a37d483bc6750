package com.android.rpa.user;

import org.opencv.core.Point;

/**
 * Result of a template search. state is true once a search has run, p is the top-left of the best
 * match and xsd is its score.
 */
public class FindTu {
    public boolean state=false;
    public  Point p=new Point();
    public  double xsd=0;
    public  FindTu(){

    }
}
