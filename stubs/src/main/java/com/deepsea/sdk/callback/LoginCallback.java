// Stand-in for the sign-in/billing SDK's login callback; the SDK itself is not rebuilt.
package com.deepsea.sdk.callback;

import com.deepsea.login.LoginResult;

public interface LoginCallback {
    void onLoginSuccess(int status, LoginResult loginResult);

    void onLoginFailed(int status, String msg);

    void onLoginError(String msg);
}
