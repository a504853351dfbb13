/*
 * Builds dialogs in the app's dialog style from layout resources. The two alert overloads use the
 * alert layout, and the confirm method uses the confirm layout. Each call creates a new Dialog,
 * fills its text views and wires its buttons so that any caller callback runs before the dialog is
 * dismissed. Each call also blocks dismissal by an outside touch and then shows the dialog.
 */
package com.lantetia.eswing.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lantetia.eswing.R;

public class DialogUtility {
	
	/**
	 * Sets only the message, so the title stays as the layout defines it; the button just closes
	 * the dialog.
	 */
	public static void alert(Context context, String msg) {
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(R.layout.dialog_alert);

		((TextView) dialog.findViewById(R.id.tv_content)).setText(msg);
		dialog.findViewById(R.id.click_yes)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		// Outside touches are ignored, but the back key can still cancel, because setCancelable is
		// left at its default.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public static void alert(Context context, String title, String msg, String buttonText,
			final View.OnClickListener positiveClick) {
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(R.layout.dialog_alert);

		((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
		((TextView) dialog.findViewById(R.id.tv_content)).setText(msg);
		TextView yesButton = (TextView) dialog.findViewById(R.id.click_yes);
		// A null buttonText keeps the label from the layout.
		if (buttonText != null) {
			yesButton.setText(buttonText);
		}
		yesButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null callback makes the button only close the dialog.
						if (positiveClick != null) {
							positiveClick.onClick(v);
						}
						
						dialog.dismiss();
					}
				});

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void comfirm(Context context, String title, String msg, final View.OnClickListener positiveClick,
			final View.OnClickListener negativeClick) {
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(R.layout.dialog_comfirm);

		((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
		((TextView) dialog.findViewById(R.id.tv_content)).setText(msg);
		dialog.findViewById(R.id.click_yes)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (positiveClick != null) {
							positiveClick.onClick(v);
						}
						
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.click_no)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (negativeClick != null) {
							negativeClick.onClick(v);
						}
						
						dialog.dismiss();
					}
				});

		dialog.setCanceledOnTouchOutside(false);
		// Back-key cancelling is also blocked, so only the yes or no button can close the dialog,
		// each after running its own callback.
		dialog.setCancelable(false);
		dialog.show();
	}

}
