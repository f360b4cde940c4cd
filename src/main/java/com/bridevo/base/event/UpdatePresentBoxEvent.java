/*
 * Carries one from_client_id. It is filled either by the one-argument constructor or by
 * setFrom_client_id, and stays null otherwise.
 */
package com.bridevo.base.event;

/**
 * 更新礼物盒
 */
public class UpdatePresentBoxEvent {
	private String from_client_id;

	public UpdatePresentBoxEvent(String from_client_id) {
		this.from_client_id = from_client_id;
	}

	public UpdatePresentBoxEvent() {
	}

	public String getFrom_client_id() {
		return from_client_id;
	}

	public void setFrom_client_id(String from_client_id) {
		this.from_client_id = from_client_id;
	}
}
