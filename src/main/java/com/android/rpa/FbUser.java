/*
 * Package-private user record; numeric fields default to zero and reg to null.
 */
package com.android.rpa;

class FbUser {
    public long id = 0;
    public String name = "";
    public String image = "";
    public String user = "";
    public long sex = 0;
    public String computer = "";
    public Reg reg = null;
    public long count = 0;
    public long state = 0;
}
