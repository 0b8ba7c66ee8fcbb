/*
 * Part of the stub server (see StubServer): the update server's routes.
 */
package com.quadavio.stubserver;

class UpdateRoutes {

    static void register(StubServer server) {
    }
}
