/*
 * Carries no fields, so the class itself is the entire signal.
 */
package com.bridevo.base.event;

/**
 * 退出登录
 */
public class LogoutEvent {

	public LogoutEvent() {

	}
}
