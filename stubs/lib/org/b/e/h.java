// Stand-in for Java-WebSocket's ServerHandshake (org.java_websocket.handshake.ServerHandshake,
// obfuscated org.b.e.h): the server's answer to the opening handshake, passed to onOpen.
package org.b.e;

import org.java_websocket.handshake.ServerHandshake;

public interface h extends ServerHandshake {
}
