/*
 * Has no state; only its type tells receivers what it refers to.
 */
package com.bridevo.base.event;

public class UpdateJPushIdEvent {
	public UpdateJPushIdEvent() {
	}
}
