// Stand-in for the game engine's player lifecycle listener; the engine itself is not rebuilt.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents
{
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
