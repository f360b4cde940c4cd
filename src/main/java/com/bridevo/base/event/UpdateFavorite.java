/*
 * Carries nothing; it is an empty class with a no-argument constructor.
 */
package com.bridevo.base.event;

/**
 * 更新收藏
 */
public class UpdateFavorite {
	public UpdateFavorite() {

	}
}
