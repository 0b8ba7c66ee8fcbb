/*
 * Part of the stub server (see StubServer): the bulletin server's routes.
 */
package com.quadavio.stubserver;

class BulletinRoutes {

    static void register(StubServer server) {
    }
}
