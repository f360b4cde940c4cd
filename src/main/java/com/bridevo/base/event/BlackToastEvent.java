package com.bridevo.base.event;

/**
 * 被拉黑提示: the server refused a message because userId has blacklisted the sender; content is
 * the text to show.
 */
public class BlackToastEvent {
	private String userId;
	private String content;

	public BlackToastEvent(String userId, String content) {
		this.userId = userId;
		this.content = content;
	}

	public String getUserId() {
		return userId;
	}

	public String getContent() {
		return content;
	}
}
