// Stand-in for the game engine's player view; the engine itself is not rebuilt. It shows a solid
// colour and logs each call under the tag "Unity", which is also where the game's answers are read.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
    private static final String TAG = "Unity";

    /**
     * Ignores the listener, which Unity's player keeps and calls when it unloads or quits.
     */
    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents lifecycleEvents)
    {
        super(activity);
        setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Only logs; Unity calls the named method on that GameObject.
     */
    public static void UnitySendMessage(String object, String method, String arg)
    {
        Log.i(TAG, object + "." + method + "(" + arg + ")");
    }

    public void resume() { Log.i(TAG, "resume"); }

    public void pause() { Log.i(TAG, "pause"); }

    public void destroy() { Log.i(TAG, "destroy"); }

    public void lowMemory() { Log.i(TAG, "lowMemory"); }

    public void newIntent(Intent intent) { Log.i(TAG, "newIntent " + intent); }

    public void configurationChanged(Configuration config) { Log.i(TAG, "configurationChanged " + config); }

    public void windowFocusChanged(boolean hasFocus) { Log.i(TAG, "windowFocusChanged " + hasFocus); }

    public boolean injectEvent(KeyEvent event)
    {
        Log.i(TAG, "injectEvent " + event);
        return true;
    }

    public boolean injectEvent(MotionEvent event)
    {
        Log.i(TAG, "injectEvent " + event);
        return true;
    }
}
