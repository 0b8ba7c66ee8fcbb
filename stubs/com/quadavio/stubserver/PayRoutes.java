/*
 * Part of the stub server (see StubServer): the pay server's routes.
 */
package com.quadavio.stubserver;

class PayRoutes {

    static void register(StubServer server) {
    }
}
