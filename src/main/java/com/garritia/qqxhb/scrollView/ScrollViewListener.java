/*
 * Callback contract that reports a MyScrollView's new and previous scroll offsets.
 */
package com.garritia.qqxhb.scrollView;

public interface ScrollViewListener {

	void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);

}
