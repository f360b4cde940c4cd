/*
 * Extends a ScrollView so that each scroll position change is passed to one optional listener,
 * along with the view and its new and old offsets.
 */
package com.bridevo.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PositionScrollView extends ScrollView {

	/**
	 * Stays null until a listener is set. Setting a new listener replaces the old one, and setting
	 * null turns forwarding off.
	 */
	private ScrollViewListener scrollViewListener = null;

	public PositionScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PositionScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PositionScrollView(Context context) {
		super(context);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The superclass handles the change first, and only then is the listener told.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	/**
	 * 实现onScrollChanged接口
	 */
	public interface ScrollViewListener {
		void onScrollChanged(PositionScrollView scrollView, int x, int y, int oldx, int oldy);
	}
}
