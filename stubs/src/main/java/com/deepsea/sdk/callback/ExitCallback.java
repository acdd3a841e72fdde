// Stand-in for the sign-in/billing SDK's exit callback; the SDK itself is not rebuilt.
package com.deepsea.sdk.callback;

public interface ExitCallback {
    void onExit(boolean isExit);
}
