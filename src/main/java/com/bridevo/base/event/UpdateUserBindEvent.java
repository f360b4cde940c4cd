/*
 * An empty event type whose class alone identifies the change.
 */
package com.bridevo.base.event;

/**
 * 登录账号绑定变更
 */
public class UpdateUserBindEvent {

	public UpdateUserBindEvent() {

	}
}
