/*
 * Reads Activity.isInMultiWindowMode; saveMultiWindowMode stores it in one static flag shared by
 * every activity, which isMultiWindowModeChangedToTrue later compares with the current mode.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Tells the activity whether it runs in a resizable (multi-window) window, and whether it has just
 * switched into one since the last onPause.
 */
public class MultiWindowSupport
{
    private static boolean s_LastMultiWindowMode = false;

    public static boolean getAllowResizableWindow(Activity activity)
    {
        return activity.isInMultiWindowMode();
    }

    public static void saveMultiWindowMode(Activity activity)
    {
        s_LastMultiWindowMode = activity.isInMultiWindowMode();
    }

    public static boolean isMultiWindowModeChangedToTrue(Activity activity)
    {
        // Example: saved false and now true gives true; saved true gives false.
        return !s_LastMultiWindowMode && activity.isInMultiWindowMode();
    }
}
