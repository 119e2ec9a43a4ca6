/*
 * Keeps the application context in a static field when the process starts, and lets compat views
 * load vector drawables from resources.
 */
package com.cyvara.japan;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import androidx.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {
    /**
     * Set once in onCreate, so it is null until the application has been created.
     */
    public static Context appContext;
    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.appContext = getApplicationContext();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
