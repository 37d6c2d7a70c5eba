/*
 * Application class extending MultiDexApplication, adding nothing to its onCreate.
 */
package com.garnelor.kumpooldriverapp;

import androidx.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication  {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
