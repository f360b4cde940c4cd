/*
 * Carries a user id and a black flag, both set by the constructor and changeable afterwards
 * through the setters.
 */
package com.bridevo.base.event;

public class BlackUserEvent {
	private boolean black;
	private String userId;

	public BlackUserEvent(boolean black, String userId) {
		this.black = black;
		this.userId = userId;
	}

	public boolean isBlack() {
		return black;
	}

	public void setBlack(boolean black) {
		this.black = black;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
