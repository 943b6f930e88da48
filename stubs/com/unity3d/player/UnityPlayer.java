// Stand-in for Unity's UnityPlayer, which no registry serves: only the member this plug-in reads.
// Unity sets currentActivity to the game's running activity; compiling and tests use this class,
// and the plug-in jar leaves it out.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /**
     * Stays null until a test assigns it.
     */
    public static Activity currentActivity;
}
