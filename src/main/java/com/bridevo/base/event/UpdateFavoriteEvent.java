/*
 * Carries one favorited flag, which stays false until setFavorited is called.
 */
package com.bridevo.base.event;

/**
 * 刷新收藏
 */
public class UpdateFavoriteEvent {

	private boolean favorited;

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}
}
