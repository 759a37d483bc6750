/*
 * Holds a title, a video URL and a base image. Note that the constructor takes them in the order
 * title, video URL, image.
 */
package com.android.rpa;

public class PlayInfo {
    String Title;
    String BaseImage;
    String VideoUrl;
    public PlayInfo(String title,String videoUrl,String baseImage)
    {
        Title=title;
        BaseImage=baseImage;
        VideoUrl=videoUrl;
    }
}
