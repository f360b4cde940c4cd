package com.bridevo.base.websocket;

import com.bridevo.base.business.MessageBusiness;
import com.bridevo.base.model.Message;

/**
 * Posted to the main thread to save one "message" frame.
 */
final class WebSocketManager$2 implements Runnable {
final Message message;

	WebSocketManager$2(Message message) {
		this.message = message;
	}

	public void run() {
		MessageBusiness.saveMessage(this.message);
	}

}
