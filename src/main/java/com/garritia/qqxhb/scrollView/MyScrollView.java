/*
 * Adds a scroll callback to ScrollView, delivered with the new and old scroll positions after each
 * change.
 */
package com.garritia.qqxhb.scrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll to its ScrollViewListener.
 */
public class MyScrollView extends ScrollView {
	/**
	 * null means no callback. Setting a new listener replaces the old one, and null turns it off.
	 */
	private ScrollViewListener scrollViewListener = null;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The listener runs after ScrollView's own handling of the change.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
