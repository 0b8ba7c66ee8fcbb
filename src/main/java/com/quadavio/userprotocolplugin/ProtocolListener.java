package com.quadavio.userprotocolplugin;

/**
 * Hears the status changes of a game protocol page: UserProtocol.STATUS_OPENED, STATUS_CLOSED
 * and STATUS_LOAD_FAILED.
 */
public interface ProtocolListener {

    void status(int i);
}
