/*
 * Holds a task id, a target client id and an isRecommendUser flag. The two-argument constructor
 * sets only the two ids and leaves the flag false until setIsRecommendUser is called. The
 * no-argument constructor leaves both ids null as well.
 */
package com.bridevo.base.event;

public class ReceiveRewardEvent {
	private String task_id;
	private String to_client_id;
	private boolean isRecommendUser;

	public ReceiveRewardEvent() {

	}

	public ReceiveRewardEvent(String task_id, String to_client_id) {
		this.task_id = task_id;
		this.to_client_id = to_client_id;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getTo_client_id() {
		return to_client_id;
	}

	public void setTo_client_id(String to_client_id) {
		this.to_client_id = to_client_id;
	}

	public boolean isRecommendUser() {
		return isRecommendUser;
	}

	public void setIsRecommendUser(boolean isRecommendUser) {
		this.isRecommendUser = isRecommendUser;
	}
}
