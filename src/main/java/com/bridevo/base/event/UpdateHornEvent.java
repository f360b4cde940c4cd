/*
 * An empty event class whose type is the only information it carries.
 */
package com.bridevo.base.event;

public class UpdateHornEvent {

	public UpdateHornEvent() {
	}
}
