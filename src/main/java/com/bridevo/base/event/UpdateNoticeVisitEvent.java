package com.bridevo.base.event;

/**
 * 更新浏览过的个人信息: the personals entries (comma joined ids) of a list type that were viewed.
 */
public class UpdateNoticeVisitEvent {
	private int type;
	private String ids;

	public UpdateNoticeVisitEvent(int type, String ids) {
		this.type = type;
		this.ids = ids;
	}

	public int getType() {
		return type;
	}

	public String getIds() {
		return ids;
	}
}
