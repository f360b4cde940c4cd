/*
 * Holds an image path, a burn flag and a price. Fields not set through the setters keep their
 * starting values: a null path, false and 0.
 */
package com.bridevo.base.event;

/**
 * 发送消息阅后即焚图片
 */
public class SendBurnImageEvent {
	private String imgPath;
	private boolean isBurn = false;
	/**
	 * Starts at 0, so an event sent without setPrice carries no price.
	 */
	private int price = 0;

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public boolean isBurn() {
		return isBurn;
	}

	public void setIsBurn(boolean isBurn) {
		this.isBurn = isBurn;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

}
