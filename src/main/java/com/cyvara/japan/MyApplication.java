package com.cyvara.japan;

import android.content.Context;

import f.j_2;

import k1.b_2;

/**
 * appContext is null until onCreate below has run; code that reads it earlier gets null.
 */
public class MyApplication extends b_2 {
    public static Context appContext;
    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.appContext = getApplicationContext();
        j_2.u(true);
    }
}
