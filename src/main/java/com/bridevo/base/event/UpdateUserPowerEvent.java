/*
 * Carries one isToast flag, which stays true unless setIsToast(false) is called.
 */
package com.bridevo.base.event;

public class UpdateUserPowerEvent {
	private boolean isToast = true;

	public boolean isToast() {
		return isToast;
	}

	public void setIsToast(boolean isToast) {
		this.isToast = isToast;
	}
}
