/*
 * An empty event class with a no-argument constructor and no fields.
 */
package com.bridevo.base.event;

public class UpdateVideoEvent {
	public UpdateVideoEvent() {
	}
}
