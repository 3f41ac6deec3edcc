/*
 * Wraps measured children into rows like text. onMeasure and onLayout share one row walk, so the
 * measured height matches the final layout.
 */
package com.garritia.qqxhb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right, starting a new row when the next child does not fit in the
 * width. The children keep the sizes of their own layout params.
 */
public class MyViewGroup extends ViewGroup {

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each child is measured with this group's own specs, so its layout params decide its
		// size.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = placeChildren(width, false);
		// The width is taken from the spec as given, and the rows' total height is fitted to the
		// height spec by resolveSize.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren(r - l, true);
	}

	/**
	 * Walks the rows for the given width, laying the children out when layout is true. Returns
	 * the height of all rows.
	 */
	private int placeChildren(int width, boolean layout) {
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// At width 300, children 120px wide go two to a row, since 240 + 120 > 300. The x > 0
			// test lets a child wider than the row start a row alone instead of leaving an empty
			// one.
			if (x > 0 && x + w > width) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
		// The last row's height is not added inside the loop, so it is added here; no visible
		// children gives 0.
		return y + rowHeight;
	}
}
