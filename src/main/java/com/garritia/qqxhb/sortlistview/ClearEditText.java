/*
 * Adds a clear icon to EditText. A text watcher shows the icon while the text is non-empty, and a
 * touch check clears the text on a release over the icon.
 */
package com.garritia.qqxhb.sortlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon on the right while it holds text; tapping the icon clears it.
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 is the right-hand drawable, so a drawableRight set in XML replaces the system
		// icon.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(
					android.R.drawable.ic_menu_close_clear_cancel);
		}
		// As tall as the text.
		int size = (int) getTextSize();
		// setCompoundDrawables uses the drawable's own bounds, so they must be set; a text size of
		// 40px gives a 40x40 icon.
		mClearDrawable.setBounds(0, 0, size, size);
		// Covers text that was already set from XML before the watcher exists.
		setClearIconVisible(getText().length() > 0);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setClearIconVisible(s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A release on the icon, between the text's right edge and the right padding, clears.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		// The event is still passed on, so focus and cursor handling continue after clearing.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// The left, top and bottom drawables are passed back so that only the right one changes.
		setCompoundDrawables(drawables[0], drawables[1],
				visible ? mClearDrawable : null, drawables[3]);
	}
}
