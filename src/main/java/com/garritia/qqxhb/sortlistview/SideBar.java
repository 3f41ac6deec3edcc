/*
 * Draws 27 index labels in equal vertical cells and maps a touch's y to a cell index. The touched
 * cell is redrawn in a highlight colour, reported to the listener and shown in the TextView. Both
 * the listener and the TextView must be set before the first touch.
 */
package com.garritia.qqxhb.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Letter index A-Z and #, drawn top to bottom. Touching a letter tells the listener and shows
 * the letter in the TextView given by setTextView until the touch ends.
 */
public class SideBar extends View {
	/**
	 * The order here sets both the drawing order and the index a touch maps to. The array is
	 * static, so all instances share it.
	 */
	public static String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	// Index of the touched letter, -1 when none.
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// On a 540px view, each of the 27 cells is 20px tall.
		float singleHeight = (float) getHeight() / b.length;
		// The text is 80% of a cell or of the width, whichever is smaller: 16px for 20px cells on
		// a 60px-wide bar.
		paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
		for (int i = 0; i < b.length; i++) {
			// The touched letter is blue, the others dark grey.
			paint.setColor(i == choose ? 0xFF3399FF : 0xFF666666);
			// The baseline sits 80% of the way down the cell, so the first letter is drawn at y =
			// 16 in a 20px cell.
			float y = singleHeight * (i + 1) - singleHeight * 0.2f;
			canvas.drawText(b[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch's share of the height picks the cell: y = 45 on 540px gives 45 / 540 * 27 =
		// 2.25, which truncates to 2, "C".
		int c = (int) (event.getY() / getHeight() * b.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			mTextDialog.setVisibility(View.INVISIBLE);
			invalidate();
			break;
		default:
			// The listener fires only when the letter changes, and a y below the bar gives an
			// index of 27 or more, which is ignored.
			if (c != choose && c >= 0 && c < b.length) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				mTextDialog.setText(b[c]);
				mTextDialog.setVisibility(View.VISIBLE);
				choose = c;
				invalidate();
			}
			break;
		}
		// Claiming the whole gesture keeps move events coming after ACTION_DOWN.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
