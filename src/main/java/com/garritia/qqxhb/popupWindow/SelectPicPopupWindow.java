/*
 * Wraps a focusable, full-width PopupWindow built from alert_dialog. The caller's listener handles
 * the take-photo and pick-photo buttons, and the cancel button only dismisses. Callers reach the
 * window only through showAtLocation and dismiss.
 */
package com.garritia.qqxhb.popupWindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.garritia.qqxhb.R;

/**
 * Bottom pop-up of layout alert_dialog: take a photo, pick one, or cancel. The take and pick
 * buttons forward their clicks to the given listener; cancel dismisses.
 * 
 * It holds its PopupWindow rather than extending it: the callers pass the generic findViewById
 * straight to showAtLocation, which against a framework jar that also has PopupWindow's hidden
 * showAtLocation(IBinder, int, int, int) would be ambiguous.
 */
public class SelectPicPopupWindow {
	private PopupWindow popupWindow;

	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		View menuView = LayoutInflater.from(context).inflate(
				R.layout.alert_dialog, null);
		// Both buttons share one listener, which receives the clicked view and must tell take from
		// pick by its id.
		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel only closes the pop-up and never reaches itemsOnClick.
						dismiss();
					}
				});
		// With focusable set to true, the pop-up takes key events such as Back. The pop-up fills
		// the width and is as tall as its content.
		popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background lets a tap outside or Back close the pop-up.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x7D000000));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		// parent is used to find the window to show in; gravity, x and y place the pop-up within
		// it.
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
