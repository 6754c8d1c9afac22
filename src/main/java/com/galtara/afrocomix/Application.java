package com.galtara.afrocomix;

import android.util.DisplayMetrics;

/**
 * The app's Application: one instance, reachable from code that has no Context, and the size of
 * the display in pixels.
 */
public class Application extends android.app.Application {

    private static Application sInstance;

    private int mDisplayWidth;
    private int mDisplayHeight;

    public static Application getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mDisplayWidth = displayMetrics.widthPixels;
        mDisplayHeight = displayMetrics.heightPixels;
    }

    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    public int getDisplayHeight() {
        return mDisplayHeight;
    }
}
