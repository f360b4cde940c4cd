package com.bridevo.base.websocket;

import android.text.TextUtils;

import com.jayfeng.lesscode.core.q;
import com.bridevo.base.config.WebConfig;

import java.net.URI;

import org.b.a.a_2;
import org.b.e.h;

/**
 * Connection callbacks drive login, failure marking and the receive queue.
 */
final class WebSocketManager$1 extends a_2 {
WebSocketManager$1(URI uri, org.b.b.a_2 draft) {
super(uri, draft);
}

	/**
	 * isLogin is cleared before login, so pings keep resending login until the server welcomes
	 * this session.
	 */
	public void onOpen(h handshake) {
		WebSocketManager.isLogin = false;
		q.b("Status: Connected to " + WebConfig.sWebSocketServer);
		WebSocketManager.errorSendingMessageWhenClose();
		WebSocketManager.sendLogin();
	}

	public void onMessage(final String str) {
		// Stamped before the empty check, so even empty frames keep heartBeat from restarting.
		WebSocketManager.lastMessageReceiveTime = System.currentTimeMillis();
		q.a(str);
		if (TextUtils.isEmpty(str)) {
			q.b("##############json is empty.");
		} else {
			// Parsing runs off the callback thread on the single executor.
			WebSocketManager.executorService.submit(new WebSocketManager$1$1(this, str));
		}
	}

	public void onClose(int code, String reason, boolean remote) {
		WebSocketManager.errorSendingMessageWhenClose();
		q.b("Connection close, code:" + code + ", reason:" + reason);
	}

	public void onError(Exception e) {
		q.b("Connection error, reason:" + e.getMessage());
	}

}
