/*
 * Carries an image id and an integer position; both stay null and 0 until set through the setters,
 * since the only constructor takes no arguments.
 */
package com.bridevo.base.event;

/**
 * 删除图片通知
 */
public class DeleteImageEvent {
	private String imageId;
	private int imagePos;

	public DeleteImageEvent() {
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public int getImagePos() {
		return imagePos;
	}

	public void setImagePos(int imagePos) {
		this.imagePos = imagePos;
	}
}
