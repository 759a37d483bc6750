/*
 * Package-private task parameters; count defaults to one and JueDui to false.
 */
package com.android.rpa;

import java.util.List;

class GetTask{
    public String computer;
    public List<String> ls;
    public String[] Sql;
    public int count = 1;
    public String FbAcc;
    public String lp;
    public boolean JueDui = false;
}
