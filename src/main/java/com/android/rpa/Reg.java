/*
 * Plain record of an id, a web string and a type, each zero or empty by default.
 */
package com.android.rpa;

class Reg {
    public long id = 0 ;
    public String web ="";
    public long type =0;
}
