// Stand-in for Java-WebSocket's WebSocketClient (org.java_websocket.client.WebSocketClient,
// obfuscated org.b.a.a): an RFC 6455 client. It hands on to a Java-WebSocket 1.6.0 client and
// forwards that client's callbacks (which run on its own thread) to the abstract methods below.
package org.b.a;

import org.b.e.h;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Iterator;

public abstract class a_2 {

    private final WebSocketClient client;
    private final Connection connection = new Connection();
    private volatile boolean connectCalled;
    /** Set before onClose runs (the wrapped client marks itself closed only after its callback). */
    private volatile boolean closed;

    public a_2(URI serverUri, org.b.b.a_2 draft) {
        client = new WebSocketClient(serverUri, draft.getDraft()) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                a_2.this.onOpen(new Handshake(handshake));
            }

            @Override
            public void onMessage(String message) {
                a_2.this.onMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                closed = true;
                a_2.this.onClose(code, reason, remote);
            }

            @Override
            public void onError(Exception ex) {
                a_2.this.onError(ex);
            }
        };
    }

    /** Starts connecting on a background thread; onOpen or onError/onClose report the outcome. */
    public void connect() {
        connectCalled = true;
        client.connect();
    }

    public void close() {
        client.close();
    }

    /** Sends a text frame; throws if the connection is not open. */
    public void send(String text) {
        client.send(text);
    }

    /** The connection's state. */
    public Connection getConnection() {
        return connection;
    }

    public abstract void onOpen(h handshake);

    public abstract void onMessage(String message);

    public abstract void onClose(int code, String reason, boolean remote);

    public abstract void onError(Exception ex);

    /** State of the client's connection (Java-WebSocket's WebSocket state queries). */
    public final class Connection {

        private Connection() {
        }

        public boolean isOpen() {
            return !closed && client.isOpen();
        }

        public boolean isClosed() {
            return closed || client.isClosed();
        }

        public boolean isClosing() {
            return !closed && client.isClosing();
        }

        /** Connect was called and the handshake has not finished (or failed) yet. */
        public boolean isConnecting() {
            return connectCalled && !closed && client.getReadyState() == ReadyState.NOT_YET_CONNECTED;
        }
    }

    /** The server's handshake answer, as the org.b.e.h that onOpen receives. */
    private static final class Handshake implements h {
        private final ServerHandshake handshake;

        Handshake(ServerHandshake handshake) {
            this.handshake = handshake;
        }

        @Override
        public short getHttpStatus() {
            return handshake.getHttpStatus();
        }

        @Override
        public String getHttpStatusMessage() {
            return handshake.getHttpStatusMessage();
        }

        @Override
        public Iterator<String> iterateHttpFields() {
            return handshake.iterateHttpFields();
        }

        @Override
        public String getFieldValue(String name) {
            return handshake.getFieldValue(name);
        }

        @Override
        public boolean hasFieldValue(String name) {
            return handshake.hasFieldValue(name);
        }

        @Override
        public byte[] getContent() {
            return handshake.getContent();
        }
    }
}
