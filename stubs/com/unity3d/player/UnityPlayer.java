/*
 * Stand-in for Unity's UnityPlayer: only the static currentActivity that the web view core reads
 * by reflection. The example host sets it as a Unity game does.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
