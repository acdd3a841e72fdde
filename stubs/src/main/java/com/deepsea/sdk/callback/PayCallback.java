// Stand-in for the sign-in/billing SDK's pay callback; the SDK itself is not rebuilt.
package com.deepsea.sdk.callback;

public interface PayCallback {
    void onPaySuccess(int status, String msg);

    void onPayFailed(int status, String msg);

    void onPayError(String msg);
}
