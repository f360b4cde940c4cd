/*
 * Plain holder of the gift (id, name, image), the receiver (id, name, image) and requestCode,
 * filled through setters and read back through the matching getters.
 */
package com.bridevo.base.event;

/**
 * 送礼物: the gift chosen in BuyPresentDialog and its receiver. requestCode tells which screen
 * asked for it, so only that screen sends the gift.
 */
public class SendPresentEvent {
	private String presentId;
	private String presentName;
	private String presentImg;
	private String toUserId;
	private String toUserName;
	private String toUserImg;
	/**
	 * Starts at 0, and every string field at null, until its setter runs, since the class has no
	 * constructor that sets them.
	 */
	private int requestCode;

	public String getPresentId() {
		return presentId;
	}

	public void setPresentId(String presentId) {
		this.presentId = presentId;
	}

	public String getPresentName() {
		return presentName;
	}

	public void setPresentName(String presentName) {
		this.presentName = presentName;
	}

	public String getPresentImg() {
		return presentImg;
	}

	public void setPresentImg(String presentImg) {
		this.presentImg = presentImg;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getToUserImg() {
		return toUserImg;
	}

	public void setToUserImg(String toUserImg) {
		this.toUserImg = toUserImg;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}
}
