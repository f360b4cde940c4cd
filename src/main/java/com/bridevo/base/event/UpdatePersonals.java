/*
 * Carries no fields; only its class identifies the event.
 */
package com.bridevo.base.event;

public class UpdatePersonals {
	public UpdatePersonals() {
	}
}
