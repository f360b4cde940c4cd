// Stand-in for Java-WebSocket's Draft (org.java_websocket.drafts.Draft, obfuscated org.b.b.a):
// names the protocol draft a client speaks; hands on to a Java-WebSocket 1.6.0 Draft.
package org.b.b;

import org.java_websocket.drafts.Draft;

public abstract class a_2 {

    private final Draft draft;

    protected a_2(Draft draft) {
        this.draft = draft;
    }

    /** The Java-WebSocket draft this one stands for. */
    public Draft getDraft() {
        return draft;
    }
}
