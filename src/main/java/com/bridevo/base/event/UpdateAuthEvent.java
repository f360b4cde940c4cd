/*
 * Has no fields; only its type distinguishes it from other events.
 */
package com.bridevo.base.event;

/**
 * 刷新申请认证
 */
public class UpdateAuthEvent {

	public UpdateAuthEvent() {
	}
}
