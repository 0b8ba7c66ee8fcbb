/*
 * Stand-in for the game's native bridge callback type: the game (through its Unity bridge)
 * hands one in and hears each result as a JSON string.
 */
package com.quadavio.nativebridge;

public interface HGNativeCallback {
    void onResult(String result);
}
