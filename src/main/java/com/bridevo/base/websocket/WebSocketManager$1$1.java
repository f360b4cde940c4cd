package com.bridevo.base.websocket;

class WebSocketManager$1$1 implements Runnable {
    final WebSocketManager$1 outer;

final String payload;

WebSocketManager$1$1(WebSocketManager$1 outer, String payload) {
    this.outer = outer;
    this.payload = payload;
}

	/**
	 * Handles one payload on the executor thread. The 40 ms sleep spaces consecutive payloads at
	 * least that far apart.
	 */
	public void run() {
	    WebSocketManager.receive(this.payload);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
}
