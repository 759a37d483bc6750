/*
 * Plain record holding an id, a title, zan, the long fields F1 to F5 and Y1, and two vip strings.
 */
package com.android.rpa;

class Price {
    public long id;
    public String title;
    public long zan;
    public long F1;
    public long F2;
    public long F3;
    public long F4;
    public long F5;
    public long Y1;

    public String vip;
    public String vip2;
}
