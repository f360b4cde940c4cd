/*
 * An empty event with only a no-argument constructor and no data.
 */
package com.bridevo.base.event;

/**
 * 系统通知
 */
public class UpdateSysEvent {
	public UpdateSysEvent() {

	}
}
