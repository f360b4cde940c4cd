/*
 * An empty event type; instances carry no data at all.
 */
package com.bridevo.base.event;

public class UpdateAudioEvent {
	public UpdateAudioEvent() {
	}
}
