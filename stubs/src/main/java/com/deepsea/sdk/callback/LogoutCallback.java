// Stand-in for the sign-in/billing SDK's logout callback; the SDK itself is not rebuilt.
package com.deepsea.sdk.callback;

public interface LogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed();
}
