package com.bridevo.base.event;

/**
 * 打招呼: posted after a hello was sent, so user lists can redraw their hello marks.
 */
public class HelloEvent {
	public HelloEvent() {
	}
}
