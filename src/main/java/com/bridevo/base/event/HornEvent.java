/*
 * An empty event type with no fields and a no-argument constructor.
 */
package com.bridevo.base.event;

public class HornEvent {
	public HornEvent() {
	}
}
