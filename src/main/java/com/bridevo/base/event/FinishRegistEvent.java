/*
 * Has no state; an instance carries nothing beyond its own class.
 */
package com.bridevo.base.event;

/**
 * 完成注册通知
 */
public class FinishRegistEvent {

	public FinishRegistEvent() {

	}
}
