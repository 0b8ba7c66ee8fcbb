package com.quadavio.userprotocolplugin;

/**
 * What the first-launch privacy notice ends with: the user agreed, or chose to leave the game.
 */
public interface ProtocolResult {

    void Accept();

    void Exit();
}
