/*
 * Plain record of three ids, a message, a sleep value and a set-state flag.
 */
package com.android.rpa;

class ViewFBMsg {
    public long  id ;
    public long fid ;
    public long aid;
    public String msg;
    public long sleep;
    public boolean setstate ;
}
