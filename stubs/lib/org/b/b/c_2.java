// Stand-in for Java-WebSocket's Draft_17 (obfuscated org.b.b.c): the RFC 6455 protocol, handed on
// to Java-WebSocket 1.6.0's Draft_6455.
package org.b.b;

import org.java_websocket.drafts.Draft_6455;

public class c_2 extends a_2 {

    public c_2() {
        super(new Draft_6455());
    }
}
