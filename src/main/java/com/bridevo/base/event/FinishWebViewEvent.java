/*
 * Holds no data; receivers can tell it apart only by its type.
 */
package com.bridevo.base.event;

/**
 * 关闭网页
 */
public class FinishWebViewEvent {
	public FinishWebViewEvent() {
	}
}
