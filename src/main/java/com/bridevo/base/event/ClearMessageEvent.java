/*
 * Carries no fields, so only its type tells subscribers what happened.
 */
package com.bridevo.base.event;

public class ClearMessageEvent {
	public ClearMessageEvent() {
	}
}
