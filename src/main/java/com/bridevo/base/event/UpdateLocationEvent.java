/*
 * Carries a position string and a flag for whether the update came from registration. The flag
 * starts false and the position starts null.
 */
package com.bridevo.base.event;

public class UpdateLocationEvent {
	private boolean isFromRegist = false;
	private String position;

	public boolean isFromRegist() {
		return isFromRegist;
	}

	public void setFromRegist(boolean fromRegist) {
		isFromRegist = fromRegist;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
