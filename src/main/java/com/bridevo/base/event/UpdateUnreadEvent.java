/*
 * Carries nothing; it is an empty marker class for subscribers.
 */
package com.bridevo.base.event;

public class UpdateUnreadEvent {
	public UpdateUnreadEvent() {
	}
}
