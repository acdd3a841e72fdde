/*
 * Drives the activity through Robolectric's lifecycle controller and through the methods the
 * game's scripts call, and checks the ordered lines the stub player (tag Unity) and stub SDK (tag
 * SDK) log. launch and launchWithoutGameId build the activity and keep its controller in a field,
 * so a test can keep stepping the same activity. calls() must be called after each action: it runs
 * the main looper, then returns and clears the log.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The jobs of the activity, each driven the way Android and the game's scripts drive it. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest
{
    /**
     * Order for payInfo: order_money is expected to come out as pay_money and the uid to come from
     * the last login, and renaming any key sends nothing.
     */
    static final String ROLE = "{\"role_id\":\"r1\",\"role_name\":\"Ann\",\"role_level\":\"3\","
            + "\"server_id\":\"s1\",\"server_name\":\"East\",\"game_no\":\"g-77\",\"order_money\":\"6.00\","
            + "\"order_desc\":\"60 gems\",\"order_name\":\"gems\",\"product_name\":\"Gem pack\",\"ext\":\"x\"}";
    /**
     * Role report for uploadUserInfo; key hasgold is expected in the bean's hasGold, and keys
     * match case-sensitively, so VIP instead of vip sends nothing.
     */
    static final String USER = "{\"type\":\"levelUp\",\"roleid\":\"r1\",\"rolename\":\"Ann\","
            + "\"level\":\"4\",\"server_id\":\"s1\",\"server_name\":\"East\",\"hasgold\":\"10\",\"vip\":\"1\","
            + "\"roleCreateTime\":\"1700000000\"}";

    /**
     * Set by each launch, replacing the one before.
     */
    private ActivityController<UnityPlayerActivity> controller;

    private UnityPlayerActivity launch()
    {
        // setup() runs create, start, postCreate, resume and visible; calls() then drops the
        // launch's own lines.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        calls();
        return controller.get();
    }

    private UnityPlayerActivity launchWithoutGameId()
    {
        // Without this meta-data the SDK's initSdk sets the static SDKSettings.gameId to null, so
        // no player is made and logins fail, even for an activity launched earlier in the same
        // test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.unity3d.player").applicationInfo.metaData.remove("com.deepsea.GAME_ID");
        return launch();
    }

    /** What reached the SDK and the player (answers to the game included) since the last call. */
    private static List<String> calls()
    {
        // Queued main-looper work runs first, so its lines are logged before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Unity") || item.tag.equals("SDK")) {
                lines.add(item.msg);
            }
        }
        // Each call drains the log, so no line is returned twice.
        ShadowLog.clear();
        return lines;
    }

    private static void click(int button)
    {
        // Fails unless the latest dialog is showing before the click and gone after it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static JSONObject login(UnityPlayerActivity activity) throws Exception
    {
        activity.login();
        String answer = calls().get(0);
        assertTrue(answer, answer.startsWith("SDKAndroid.LoginCallback("));
        // Cuts the prefix and closing parenthesis: SDKAndroid.LoginCallback({"code":0,...}) gives
        // {"code":0,...}; the answer must be the first line logged.
        return new JSONObject(answer.substring("SDKAndroid.LoginCallback(".length(), answer.length() - 1));
    }

    @Test public void launchShowsThePlayerOnceInitSucceeds()
    {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        // The player is resumed twice: after the SDK's onCreate and again after its onResume.
        assertEquals(asList("sdkOnCreate", "resume", "sdkOnStart", "sdkOnResume", "resume"), calls());
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(activity.mUnityPlayer, content);
        assertTrue(content.isFocused());
        activity.logOut();
        // Only the prefix is checked, since the code depends on whether the SDK holds a login.
        assertTrue(calls().get(0).startsWith("SDKAndroid.LogoutCallback("));
    }

    @Test public void launchWithoutGameIdKeepsTheSplashAndRuns()
    {
        UnityPlayerActivity activity = launchWithoutGameId();
        assertNull(activity.mUnityPlayer);
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertFalse(content instanceof UnityPlayer);
        controller.pause().stop().destroy();
        // Only SDK lines: with no player there is nothing to pause or destroy.
        assertEquals(asList("sdkOnPause", "sdkOnStop", "sdkOnDestroy"), calls());
    }

    public static class ArgumentsActivity extends UnityPlayerActivity
    {
        @Override protected String updateUnityCommandLineArguments(String cmdLine)
        {
            return cmdLine + " -force-gles";
        }
    }

    @Test public void commandLineIsUpdatedAndWrittenBack()
    {
        // Example: extra -batch goes through the hook and must come back as -batch -force-gles in
        // the same extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArgumentsActivity.class).putExtra("unity", "-batch");
        UnityPlayerActivity activity = Robolectric.buildActivity(ArgumentsActivity.class, intent).setup().get();
        assertEquals("-batch -force-gles", activity.getIntent().getStringExtra("unity"));
    }

    @Test public void pauseAndResumeFollowTheMultiWindowRules()
    {
        UnityPlayerActivity activity = launch();
        controller.pause().stop();
        // Outside multi-window mode the player pauses after the SDK, and stop reaches only the
        // SDK.
        assertEquals(asList("sdkOnPause", "pause", "sdkOnStop"), calls());
        controller.restart().resume();
        assertEquals(asList("sdkOnStart", "sdkOnResume", "resume"), calls());

        // Switching into multi-window mode between pause and resume resumes the player on resume.
        controller.pause();
        // The mode saved at the pause is false and is now true, so isMultiWindowModeChangedToTrue
        // holds and resume resumes the player.
        shadowOf(activity).setInMultiWindowMode(true);
        controller.resume();
        assertEquals(asList("sdkOnPause", "pause", "sdkOnResume", "resume"), calls());

        // In multi-window mode stop and start pause and resume the player instead.
        controller.pause().stop();
        // The player pauses after the SDK's stop and resumes before the SDK's onResume.
        assertEquals(asList("sdkOnPause", "sdkOnStop", "pause"), calls());
        controller.restart().resume();
        assertEquals(asList("sdkOnStart", "resume", "sdkOnResume"), calls());
    }

    @Test public void systemEventsReachThePlayerAndTheSdk()
    {
        UnityPlayerActivity activity = launch();
        controller.newIntent(new Intent("open"));
        // Intent.toString includes act=open, so these are the player's newIntent line and the
        // SDK's sdkOnNewIntent line.
        assertEquals(2, calls().stream().filter(line -> line.contains("act=open")).count());

        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // RUNNING_CRITICAL counts as low memory and RUNNING_LOW does not, so the player gets two
        // calls and the SDK none.
        assertEquals(asList("lowMemory", "lowMemory"), calls());

        Configuration config = new Configuration(activity.getResources().getConfiguration());
        // Flips the orientation so the new configuration differs from the current one.
        config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        List<String> lines = calls();
        assertTrue(lines.get(0).startsWith("configurationChanged ") && lines.get(1).startsWith("onConfigurationChanged "));

        controller.windowFocusChanged(false);
        // Focus changes reach the player only.
        assertEquals(asList("windowFocusChanged false"), calls());

        Intent request = new Intent("pick");
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, UnityPlayerActivity.RESULT_OK, null);
        activity.onRequestPermissionsResult(9, new String[] {"android.permission.CAMERA"}, new int[] {0});
        // RESULT_OK is -1, hence 7 -1 null; results and permission answers reach only the SDK.
        assertEquals(asList("handleResult 7 -1 null", "onRequestPermissionsResult 9 [android.permission.CAMERA] [0]"), calls());

        controller.pause().stop().destroy();
        // The player is destroyed before the SDK's onDestroy.
        assertEquals(asList("sdkOnPause", "pause", "sdkOnStop", "destroy", "sdkOnDestroy"), calls());
    }

    private static long injected(UnityPlayerActivity activity)
    {
        // Five events: a repeated key (count 3), a down and an up, a touch and a joystick move.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
        stick.setSource(InputDevice.SOURCE_JOYSTICK);
        activity.dispatchGenericMotionEvent(stick);
        return calls().stream().filter(line -> line.startsWith("injectEvent ")).count();
    }

    @Test public void inputGoesToThePlayerOnceItExists()
    {
        // With a player all five events are forwarded, the touch included; without one, none are.
        assertEquals(5, injected(launch()));
        assertEquals(0, injected(launchWithoutGameId()));
    }

    @Test public void backButtonAsksBeforeExitingAndDeclineKeepsTheGame()
    {
        UnityPlayerActivity activity = launch();
        activity.onBackPressed();
        click(DialogInterface.BUTTON_NEGATIVE);
        // Declining leaves the activity running and sends nothing to the player, the SDK or the
        // game.
        assertFalse(activity.isFinishing());
        assertTrue(calls().isEmpty());
    }

    @Test public void unloadedPlayerMovesTheTaskToTheBack()
    {
        UnityPlayerActivity activity = launch();
        activity.onUnityPlayerUnloaded();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test public void initSdkAnswersInitThenGameCode()
    {
        launch().initSdk();
        assertEquals(asList("SDKAndroid.InitCallback()", "SDKAndroid.GameCodeCallback(1001)"), calls());
    }

    @Test public void loginAnswersTheGuestAndFailsBeforeInit() throws Exception
    {
        UnityPlayerActivity activity = launch();
        JSONObject first = login(activity);
        JSONObject second = login(activity);
        // The stub's guest uid is made once per process, so both logins share it, while each login
        // gets a fresh random token.
        assertEquals(0, first.getInt("code"));
        assertEquals(first.getString("uid"), second.getString("uid"));
        assertNotEquals(first.getString("tokenid"), second.getString("tokenid"));

        launchWithoutGameId().login();
        // With no game id the SDK calls onLoginError, which the game receives as code 400.
        assertEquals(asList("SDKAndroid.LoginCallback({\"code\":400})"), calls());
    }

    @Test public void payInfoSendsTheOrderAndNothingWhenAKeyIsMissing() throws Exception
    {
        UnityPlayerActivity activity = launch();
        String uid = login(activity).getString("uid");
        activity.payInfo(ROLE);
        List<String> lines = calls();
        assertTrue(lines.get(0), lines.get(0).startsWith("pay PayInfo{uid=" + uid + ", role_id=r1,"));
        assertTrue(lines.get(0), lines.get(0).contains(", pay_money=6.00, "));
        // The stub SDK always calls onPayFailed(1, "unpaid"), so 200 is what the game gets here
        // for a failed payment.
        assertEquals("SDKAndroid.PayCallback({\"code\":200})", lines.get(1));

        activity.payInfo(ROLE.replace("\"ext\"", "\"extra\""));
        // A missing key stops the order before the SDK: no pay line and no answer.
        assertTrue(calls().isEmpty());
    }

    @Test public void logOutAnswersZeroAfterLoginAndTwoHundredWithNobody() throws Exception
    {
        UnityPlayerActivity activity = launch();
        login(activity);
        activity.logOut();
        activity.logOut();
        // Trace: the first logOut finds loggedIn true and calls onLogoutSuccess, answered 0; it
        // cleared loggedIn, so the second calls onLogoutFailed, answered 200.
        assertEquals(asList("SDKAndroid.LogoutCallback(0)", "SDKAndroid.LogoutCallback(200)"), calls());
    }

    @Test public void uploadUserInfoSendsTheRoleAndNothingWhenAKeyIsMissing()
    {
        UnityPlayerActivity activity = launch();
        activity.uploadUserInfo(USER);
        assertEquals(asList("uploadUserInfo GameRoleBean{type=levelUp, roleid=r1, rolename=Ann, level=4, server_id=s1,"
                + " server_name=East, hasGold=10, vip=1, roleCreateTime=1700000000}"), calls());
        activity.uploadUserInfo(USER.replace("\"vip\"", "\"VIP\""));
        assertTrue(calls().isEmpty());
    }

    @Test public void logActionSendsTypeAndWholeObjectAndNothingWithoutType()
    {
        UnityPlayerActivity activity = launch();
        activity.logAction("{\"type\":\"tutorial\",\"step\":2}");
        // The SDK gets the type and the whole object, type included.
        assertEquals(asList("logAction tutorial {\"type\":\"tutorial\",\"step\":2}"), calls());
        activity.logAction("{\"step\":2}");
        assertTrue(calls().isEmpty());
    }

    @Test public void exitGameAnswersOnlyWhenConfirmed()
    {
        UnityPlayerActivity activity = launch();
        activity.exitGame();
        click(DialogInterface.BUTTON_NEGATIVE);
        // Cancel calls onExit(false), which the game never hears of.
        assertTrue(calls().isEmpty());
        activity.exitGame();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("SDKAndroid.ExitCallback()"), calls());
        // OK answers the game but leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test public void packageAndGameCodesAnswerTheManifestSettings()
    {
        UnityPlayerActivity activity = launch();
        activity.getPackageCode();
        activity.getGameCode();
        // Both come from the manifest's meta-data, the package code through
        // SDKEntry.getPackageCode.
        assertEquals(asList("SDKAndroid.PackageCodeCallback(pkg-01)", "SDKAndroid.GameCodeCallback(1001)"), calls());
    }
}
