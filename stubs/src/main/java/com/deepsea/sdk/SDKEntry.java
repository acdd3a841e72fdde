// Stand-in for the sign-in/billing SDK's entry point; the SDK itself is not rebuilt. It reads its
// settings from the manifest's <meta-data>, signs in a guest, answers every payment as unpaid and
// logs the rest of what it gets under the tag "SDK".
package com.deepsea.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.deepsea.bean.GameRoleBean;
import com.deepsea.bean.PayInfo;
import com.deepsea.login.LoginResult;
import com.deepsea.sdk.callback.ExitCallback;
import com.deepsea.sdk.callback.InitCallback;
import com.deepsea.sdk.callback.LoginCallback;
import com.deepsea.sdk.callback.LogoutCallback;
import com.deepsea.sdk.callback.PayCallback;
import com.deepsea.util.SDKSettings;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.UUID;

public class SDKEntry {
    private static final String TAG = "SDK";
    private static final String GAME_ID = "com.deepsea.GAME_ID";
    private static final String PACKAGE_CODE = "com.deepsea.PACKAGE_CODE";
    private static final SDKEntry INSTANCE = new SDKEntry();
    /** The guest's uid, made once for the process. */
    private static final String GUEST_UID = "guest-" + UUID.randomUUID();

    private LogoutCallback logoutCallback;
    private boolean loggedIn;

    public static SDKEntry getSdkInstance() {
        return INSTANCE;
    }

    public static String getPackageCode(Context context) {
        return metaData(context, PACKAGE_CODE);
    }

    private static String metaData(Context context, String key) {
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void initSdk(Activity activity, InitCallback callback, boolean flag) {
        SDKSettings.gameId = metaData(activity, GAME_ID);
        if (SDKSettings.gameId == null) {
            callback.onInitFailed(1, "no " + GAME_ID + " <meta-data> in the manifest");
        } else {
            callback.onInitSuccess(0, "game " + SDKSettings.gameId);
        }
    }

    public void login(Activity activity, LoginCallback callback) {
        if (SDKSettings.gameId == null) {
            callback.onLoginError("the SDK has not been initialised");
            return;
        }
        loggedIn = true;
        callback.onLoginSuccess(0, new LoginResult(GUEST_UID, UUID.randomUUID().toString()));
    }

    public void setSDKLogoutListener(Activity activity, LogoutCallback callback) {
        logoutCallback = callback;
    }

    public void logOut() {
        boolean wasLoggedIn = loggedIn;
        loggedIn = false;
        if (logoutCallback == null) {
            return;
        }
        if (wasLoggedIn) {
            logoutCallback.onLogoutSuccess();
        } else {
            logoutCallback.onLogoutFailed();
        }
    }

    public void pay(PayInfo payInfo, PayCallback callback, Activity activity) {
        Log.i(TAG, "pay " + payInfo);
        callback.onPayFailed(1, "unpaid");
    }

    public void exitGame(Activity activity, ExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onExit(true))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onExit(false))
                .show();
    }

    public void uploadUserInfo(Activity activity, GameRoleBean gameRoleBean) {
        Log.i(TAG, "uploadUserInfo " + gameRoleBean);
    }

    public void logAction(Activity activity, String type, JSONObject data) {
        Log.i(TAG, "logAction " + type + " " + data);
    }

    public void sdkOnCreate(Activity activity) { Log.i(TAG, "sdkOnCreate"); }

    public void sdkOnStart(Activity activity) { Log.i(TAG, "sdkOnStart"); }

    public void sdkOnStop(Activity activity) { Log.i(TAG, "sdkOnStop"); }

    public void sdkOnPause(Activity activity) { Log.i(TAG, "sdkOnPause"); }

    public void sdkOnResume(Activity activity) { Log.i(TAG, "sdkOnResume"); }

    public void sdkOnDestroy(Activity activity) { Log.i(TAG, "sdkOnDestroy"); }

    public void sdkOnNewIntent(Activity activity, Intent intent) { Log.i(TAG, "sdkOnNewIntent " + intent); }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "handleResult " + requestCode + " " + resultCode + " " + data);
    }

    public void onConfigurationChanged(Configuration config) { Log.i(TAG, "onConfigurationChanged " + config); }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
