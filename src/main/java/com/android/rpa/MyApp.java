/*
 * Keeps the running Application in a static field, set in onCreate, so static helpers can reach a
 * Context.
 */
package com.android.rpa;

import android.app.Application;

public class MyApp extends Application {
    public static MyApp mApp;

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
    }
}
