// Stand-in for the sign-in/billing SDK's settings; the SDK itself is not rebuilt.
package com.deepsea.util;

public class SDKSettings {
    /** The game id that initSdk read from the manifest, null until an init has succeeded. */
    public static String gameId;
}
