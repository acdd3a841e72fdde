/*
 * Runs one activity through create, start and resume, then calls each bridge method once in script
 * order with no assertions, so the answers are only logged.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Android (Robolectric) launches the activity, and this example plays the game engine's
 * part, calling the bridge the way the game's scripts do. Run it with
 * mvn -q test -Dtest=BridgeExample -Drobolectric.logging=stdout
 * and read the answers in the "I/Unity: SDKAndroid...." lines.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample
{
    @Test public void playTheGameScripts()
    {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).create().start().resume().get();
        activity.initSdk();
        activity.login();
        activity.payInfo(UnityPlayerActivityTest.ROLE);
        activity.uploadUserInfo(UnityPlayerActivityTest.USER);
        activity.logAction("{\"type\":\"tutorial\",\"step\":2}");
        activity.getPackageCode();
        activity.getGameCode();
        activity.exitGame();
        // Confirms exit in the SDK's dialog, which calls onExit(true); idling runs queued work
        // before logOut, which follows the login and so answers 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.logOut();
    }
}
