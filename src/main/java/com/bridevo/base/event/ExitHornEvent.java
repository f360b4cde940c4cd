/*
 * An empty event object whose type alone is the whole message.
 */
package com.bridevo.base.event;

public class ExitHornEvent {
	public ExitHornEvent() {
	}
}
