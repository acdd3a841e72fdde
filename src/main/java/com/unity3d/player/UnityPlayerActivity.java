/*
 * Hosts the Unity player inside an Android activity and bridges it to the SDK returned by
 * SDKEntry.getSdkInstance(). onCreate shows a splash layout and starts SDK init, and the
 * UnityPlayer is built only when init succeeds, so mUnityPlayer stays null until then and every
 * use of it is null-checked. Lifecycle, input, permission and result callbacks are forwarded to
 * the SDK and, when it exists, to the player. Public methods such as login and payInfo move work
 * onto the UI thread, call the SDK, and reply to Unity as JSON codes (0, 200 or 400) through
 * SendMsgToUnity. uid and tokenid are shared state: login fills them, and payInfo copies uid into
 * each order, so a payment made before a successful login carries an empty uid.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.deepsea.bean.GameRoleBean;
import com.deepsea.bean.PayInfo;
import com.deepsea.login.LoginResult;
import com.deepsea.sdk.SDKEntry;
import com.deepsea.sdk.callback.ExitCallback;
import com.deepsea.sdk.callback.InitCallback;
import com.deepsea.sdk.callback.LoginCallback;
import com.deepsea.sdk.callback.LogoutCallback;
import com.deepsea.sdk.callback.PayCallback;
import com.deepsea.util.SDKSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity
    implements IUnityPlayerLifecycleEvents
{
    /**
     * Assigned only inside the init-success runnable in onCreate; every other method checks it for
     * null, because input and lifecycle events can arrive while the splash is still showing.
     */
    protected UnityPlayer mUnityPlayer;

    /**
     * Returns cmdLine unchanged; a subclass can override it to rewrite the "unity" intent extra
     * before onCreate stores it back on the intent.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }

    /**
     * Set at the start of onCreate; the lifecycle overrides call it without a null check and rely
     * on onCreate having run first.
     */
    private SDKEntry sdk;
    /**
     * Both stay empty until onLoginSuccess arrives with status 0; login overwrites them on each
     * such success.
     */
    private String tokenid = "";
    private String uid = "";

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this runs ahead of both
        // setContentView calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The possibly rewritten value is written back to the intent so the UnityPlayer created
        // later reads the updated extra.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        // The splash stays visible until the init-success runnable replaces it with the player
        // view; on init failure or error it is never replaced.
        setContentView(R.layout.splash);
        //这里做SDK初始化，完成后再创建UnityPlayer
        sdk = SDKEntry.getSdkInstance();
        sdk.sdkOnCreate(this);

        // The success branch posts player creation to the UI thread. The failure and error
        // branches only log, which leaves mUnityPlayer null and the activity handling all input
        // itself.
        sdk.initSdk(this, new InitCallback() {
            @Override
            public void onInitSuccess(int status, String msg) {
                Log.i("SHLog", "初始化成功：" + msg);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The activity is passed as both the context and the lifecycle listener,
                        // so onUnityPlayerQuitted and onUnityPlayerUnloaded below receive the
                        // player's events.
                        mUnityPlayer = new UnityPlayer(UnityPlayerActivity.this, UnityPlayerActivity.this);
                        setContentView(mUnityPlayer);
                        mUnityPlayer.requestFocus();
                        // onResume may already have run while the player was still null and
                        // skipped resume(), so without this explicit call the new player would
                        // remain paused.
                        mUnityPlayer.resume();
                        // The logout listener is registered only after init succeeds and reports
                        // "0" on success or "200" on failure to Unity's LogoutCallback.
                        sdk.setSDKLogoutListener(UnityPlayerActivity.this
                                , new LogoutCallback() {
                                    @Override
                                    public void onLogoutSuccess() {
                                        SendMsgToUnity("LogoutCallback", "0");
                                    }

                                    @Override
                                    public void onLogoutFailed() {
                                        SendMsgToUnity("LogoutCallback", "200");
                                    }
                                });
                    }
                });
            }

            @Override
            public void onInitFailed(int status, String msg) {
                Log.i("SHLog", "初始化失败，code ：" + status + ", msg：" + msg);
            }

            @Override
            public void onInitError(String msg) {
                Log.i("SHLog", "初始化失败：" + msg);
            }
        }, true);
    }



    @Override public void onUnityPlayerQuitted ()
    {
    }

    @Override public void onUnityPlayerUnloaded ()
    {
        // The task is sent to the background instead of the activity being finished, so the
        // activity stays alive after the player unloads.
        moveTaskToBack(true);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.handleResult(requestCode, resultCode, data);
    }

    @Override protected void onNewIntent(Intent intent)
    {
        // Keep the latest intent available and pass it on to the player
        setIntent(intent);
        // An intent that arrives before init succeeds is kept through setIntent but is never
        // passed to a player.
        if (mUnityPlayer != null) {
            mUnityPlayer.newIntent(intent);
        }

        sdk.sdkOnNewIntent(this, intent);
    }

    //当点击返回键的时候
    @Override public void onBackPressed()
    {
        // Activity's default onKeyUp calls this for the back key, and onKeyUp below defers to
        // super only while mUnityPlayer is null. The SDK's exit flow decides what happens, and a
        // confirmed exit ends the process with System.exit(0).
        sdk.exitGame(this, new ExitCallback() {
            /**
             * 退出监听回调
             *
             * @param isExit 是否退出游戏
             */
            @Override
            public void onExit(boolean isExit) {
                if (isExit) {
                    System.exit(0);
                }
            }
        });
    }

    @Override protected void onDestroy ()
    {
        if (mUnityPlayer != null) {
            // The player is torn down before the SDK, and super.onDestroy runs last.
            mUnityPlayer.destroy();
        }

        sdk.sdkOnDestroy(this);

        super.onDestroy();
    }

    @Override protected void onStop()
    {
        sdk.sdkOnStop(this);

        super.onStop();

        // When resizable windows are allowed, the player is paused in onStop instead of onPause,
        // so a window that is visible but unfocused in split-screen keeps running.
        if (!MultiWindowSupport.getAllowResizableWindow(this)) return;

        if (mUnityPlayer != null) {
            mUnityPlayer.pause();
        }
    }

    @Override protected void onStart()
    {
        sdk.sdkOnStart(this);

        super.onStart();

        // This mirrors onStop: in resizable mode the player is resumed on start rather than in
        // onResume.
        if (!MultiWindowSupport.getAllowResizableWindow(this)) return;

        if (mUnityPlayer != null) {
            mUnityPlayer.resume();
        }
    }

    @Override protected void onPause()
    {
        super.onPause();

        sdk.sdkOnPause(this);

        // To avoid additional call to pause(), when entering multiwindow mode do nothing on pause and on resume
        MultiWindowSupport.saveMultiWindowMode(this);
        if (MultiWindowSupport.getAllowResizableWindow(this)) return;

        if (mUnityPlayer != null) {
            mUnityPlayer.pause();
        }
    }

    @Override protected void onResume()
    {
        super.onResume();

        sdk.sdkOnResume(this);

        // This returns early only when resizing is allowed and the mode did not just change to
        // multi-window. If resizing is not allowed, the player resumes here; if it is allowed but
        // the mode just turned on, it also resumes here, because the onStart path would not fire.
        if (MultiWindowSupport.getAllowResizableWindow(this) && !MultiWindowSupport.isMultiWindowModeChangedToTrue(this))
        {
            return;
        }

        if (mUnityPlayer != null) {
            mUnityPlayer.resume();
        }
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        if (mUnityPlayer != null) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL reaches the player; every other level goes to super
        // alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            if (mUnityPlayer != null) {
                mUnityPlayer.lowMemory();
            }
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null) {
            mUnityPlayer.configurationChanged(newConfig);
        }

        // The configuration change goes to the player first and then to the SDK.
        sdk.onConfigurationChanged(newConfig);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null) {
            mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }

    // The player only exists after SDK init succeeded; until then input goes to the activity
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events (repeated keys or character strings) are injected directly; all
        // other actions take normal dispatch, which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (mUnityPlayer == null)
            return super.onKeyUp(keyCode, event);
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (mUnityPlayer == null)
            return super.onKeyDown(keyCode, event);
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        if (mUnityPlayer == null)
            return super.onTouchEvent(event);
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        if (mUnityPlayer == null)
            return super.onGenericMotionEvent(event);
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Every reply is sent to the Unity GameObject named "SDKAndroid", with FunctionName as the
     * method to call and Arg as its single string argument.
     */
    public void  SendMsgToUnity(String FunctionName, String Arg)
    {
        UnityPlayer.UnitySendMessage("SDKAndroid",FunctionName,Arg);
    }

    /**
     * Does not start SDK init; it only tells Unity that init is done, which is true once the
     * player exists, and then sends the game id in the same way getGameCode does.
     */
    public void initSdk()
    {
        SendMsgToUnity("InitCallback","");
        SendMsgToUnity("GameCodeCallback", SDKSettings.gameId);
    }

    /**
     * Runs on the UI thread and answers on LoginCallback. With status 0 it sends
     * {"code":0,"uid":...,"tokenid":...}, a failure sends {"code":200}, and an error sends
     * {"code":400}.
     */
    public void login()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.login(UnityPlayerActivity.this, new LoginCallback() {
                    @Override
                    public void onLoginSuccess(int status, LoginResult loginResult) {
                        // A success callback with a non-zero status stores nothing and sends Unity
                        // no reply.
                        if (status == 0) {
                            uid = loginResult.getUid();
                            tokenid = loginResult.getToken();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("code", 0);
                                jsonObject.put("uid", uid);
                                jsonObject.put("tokenid", tokenid);
                            } catch (JSONException e) {
                            }
                            SendMsgToUnity("LoginCallback", jsonObject.toString());
                        }
                    }

                    @Override
                    public void onLoginFailed(int status, String msg) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("code", 200);
                        } catch (JSONException e) {
                        }
                        SendMsgToUnity("LoginCallback", jsonObject.toString());
                    }

                    @Override
                    public void onLoginError(String msg) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("code", 400);
                        } catch (JSONException e) {
                        }
                        SendMsgToUnity("LoginCallback", jsonObject.toString());
                    }
                });
            }
        });
    }


    /**
     * getString throws on any missing key, and the catch below swallows it, so a JSON string
     * without "ext", for example, means sdk.pay is never called and Unity receives no PayCallback.
     * Note that "order_money" is mapped to pay_money.
     */
    public void payInfo(final String jsonString)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    PayInfo payInfo = new PayInfo();
                    // uid comes from the last successful login, not from the JSON.
                    payInfo.setUid(uid);
                    payInfo.setRole_id(jsonObject.getString("role_id"));
                    payInfo.setRole_name(jsonObject.getString("role_name"));
                    payInfo.setRole_level(jsonObject.getString("role_level"));
                    payInfo.setServer_id(jsonObject.getString("server_id"));
                    payInfo.setServer_name(jsonObject.getString("server_name"));
                    payInfo.setGame_no(jsonObject.getString("game_no"));
                    payInfo.setPay_money(jsonObject.getString("order_money"));
                    payInfo.setOrder_desc(jsonObject.getString("order_desc"));
                    payInfo.setOrder_name(jsonObject.getString("order_name"));
                    payInfo.setProduct_name(jsonObject.getString("product_name"));
                    payInfo.setExt(jsonObject.getString("ext"));


                    // The result goes to PayCallback as {"code":0} on success, {"code":200} on
                    // failure and {"code":400} on error; the SDK message text is not forwarded.
                    sdk.pay(payInfo, new PayCallback() {
                        @Override
                        public void onPaySuccess(int status, String msg) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("code", 0);
                            } catch (JSONException e) {
                            }
                            SendMsgToUnity("PayCallback", jsonObject.toString());
                        }

                        @Override
                        public void onPayFailed(int status, String msg) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("code", 200);
                            } catch (JSONException e) {
                            }
                            SendMsgToUnity("PayCallback", jsonObject.toString());
                        }

                        @Override
                        public void onPayError(String msg) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("code", 400);
                            } catch (JSONException e) {
                            }
                            SendMsgToUnity("PayCallback", jsonObject.toString());
                        }
                    }, UnityPlayerActivity.this);
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * No reply is sent here; the outcome reaches Unity through the logout listener registered
     * after init.
     */
    public void logOut()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.logOut();
            }
        });
    }

    /**
     * All nine keys are required, because one missing key aborts the whole upload silently;
     * "hasgold" feeds setHasGold.
     */
    public void uploadUserInfo(final String jsonString)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    GameRoleBean gameRoleBean = new GameRoleBean();
                    gameRoleBean.setType(jsonObject.getString("type"));
                    gameRoleBean.setRoleid(jsonObject.getString("roleid"));
                    gameRoleBean.setRolename(jsonObject.getString("rolename"));
                    gameRoleBean.setLevel(jsonObject.getString("level"));
                    gameRoleBean.setServer_id(jsonObject.getString("server_id"));
                    gameRoleBean.setServer_name(jsonObject.getString("server_name"));
                    gameRoleBean.setHasGold(jsonObject.getString("hasgold"));
                    gameRoleBean.setVip(jsonObject.getString("vip"));
                    gameRoleBean.setRoleCreateTime(jsonObject.getString("roleCreateTime"));
                    sdk.uploadUserInfo(UnityPlayerActivity.this, gameRoleBean);
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * The SDK receives both the "type" value and the full object; if "type" is missing, nothing is
     * logged.
     */
    public void logAction(final String jsonString)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    sdk.logAction(UnityPlayerActivity.this, jsonObject.getString("type"), jsonObject);
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Unlike onBackPressed, a confirmed exit does not end the process; it only sends an empty
     * ExitCallback to Unity, and a declined exit sends nothing.
     */
    public void exitGame()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.exitGame(UnityPlayerActivity.this, new ExitCallback() {
                    /**
                     * 退出监听回调
                     *
                     * @param isExit 是否退出游戏
                     */
                    @Override
                    public void onExit(boolean isExit) {
                        if (isExit) {
                            SendMsgToUnity("ExitCallback", "");
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the package code through SDKEntry and returns it on PackageCodeCallback.
     */
    public void getPackageCode()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String code = SDKEntry.getPackageCode(UnityPlayerActivity.this);
                SendMsgToUnity("PackageCodeCallback",code);
            }
        });
    }

    /**
     * Sends the same GameCodeCallback message that initSdk sends second.
     */
    public void getGameCode()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SendMsgToUnity("GameCodeCallback", SDKSettings.gameId);
            }
        });
    }
}
