/*
 * Has no fields, so posting an instance conveys only its type.
 */
package com.bridevo.base.event;

/**
 * 刷新任务
 */
public class UpdateTaskEvent {

	public UpdateTaskEvent() {
	}
}
