/*
 * Builds a title-less dialog from dialog_normal_layout whose three buttons report POSITIVE,
 * NEGATIVE and NEUTRAL to their listeners. The setters only store text and listeners in the
 * Builder, and create() is what builds the dialog and wires them up. Each create() call gives a
 * new dialog from the same stored settings. A button tap only calls its listener, so the listener
 * must dismiss the dialog itself if it should close.
 */
package com.garritia.qqxhb.popupWindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garritia.qqxhb.R;

/**
 * Dialog of layout dialog_normal_layout with a positive, a negative and a close button, built by
 * its Builder.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Made while its activity is being constructed, so the constructor only keeps the context;
	 * create() inflates.
	 */
	public static class Builder {
		private Context context;
		/**
		 * A null or empty text keeps the label from the layout.
		 */
		private String positiveButtonText;
		private String negativeButtonText;
		private String closeButtonText;
		/**
		 * A null listener leaves the button without a click handler.
		 */
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnClickListener closeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The layout has no message view, so the message is not shown; the one caller passes "".
		 */
		public Builder setMessage(String message) {
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setCloseButton(String closeButtonText,
				DialogInterface.OnClickListener listener) {
			this.closeButtonText = closeButtonText;
			this.closeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// This must come before setContentView, because window features cannot be requested
			// once content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_normal_layout, null);
			setButton(dialog, layout.findViewById(R.id.positiveButton),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, layout.findViewById(R.id.negativeButton),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			// The close button reports itself as BUTTON_NEUTRAL.
			setButton(dialog, layout.findViewById(R.id.closeButton),
					closeButtonText, closeButtonClickListener,
					DialogInterface.BUTTON_NEUTRAL);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * An empty text keeps the layout's own; a button without a listener does nothing.
		 */
		private void setButton(final CustomDialog dialog, View button,
				String text, final DialogInterface.OnClickListener listener,
				final int which) {
			// If the layout lacks the id, button is null and the text is skipped. The listener
			// below, however, needs the button to exist.
			if (button instanceof TextView && !TextUtils.isEmpty(text)) {
				((TextView) button).setText(text);
			}
			if (listener != null) {
				// The listener gets the dialog and its which constant. Nothing here dismisses the
				// dialog.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onClick(dialog, which);
					}
				});
			}
		}
	}
}
