// Stand-in for the sign-in/billing SDK's init callback; the SDK itself is not rebuilt.
package com.deepsea.sdk.callback;

public interface InitCallback {
    void onInitSuccess(int status, String msg);

    void onInitFailed(int status, String msg);

    void onInitError(String msg);
}
