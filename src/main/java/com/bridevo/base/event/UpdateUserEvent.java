/*
 * Holds no data; receivers react to its type alone.
 */
package com.bridevo.base.event;

/**
 * 更新用户信息
 */
public class UpdateUserEvent {
	public UpdateUserEvent() {

	}
}
