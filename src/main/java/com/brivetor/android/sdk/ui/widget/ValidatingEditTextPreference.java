/*
 * A preference whose text dialog accepts input only after it passes validation, using a validator
 * built from the same attributes as the edit field. Once the dialog is shown, its positive button
 * and the keyboard action key both go to one listener that asks the validator. Valid input
 * dismisses the dialog and reports the positive button. Invalid input keeps the dialog open and
 * enlarges the bottom padding of the field's parent.
 */
package com.brivetor.android.sdk.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ValidatingEditTextPreference extends EditTextPreference {
	private Validator validator;

	public ValidatingEditTextPreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		validator = new EditTextValidator(this.getEditText(), attrs, context);
	}

	public ValidatingEditTextPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		validator = new EditTextValidator(this.getEditText(), attrs, context);
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		if (!(super.getDialog() instanceof AlertDialog)) {
			return;
		}
		AlertDialog dialog = (AlertDialog) super.getDialog();
		// Integer.MIN_VALUE marks that no bottom padding could be read; the listener then never
		// touches the parent's padding.
		int originalPadding = Integer.MIN_VALUE;
		try {
			originalPadding = ((LinearLayout) this.getEditText().getParent()).getPaddingBottom();
		} catch (Exception e) {
			// parent is missing or not a LinearLayout; padding is left untouched
		}
		Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		DialogActionListener onClick = new DialogActionListener(originalPadding, dialog);
		// Setting the positive button's listener after the dialog is shown replaces its default
		// click handling, so the dialog no longer closes by itself and stays open until validation
		// passes.
		positiveButton.setOnClickListener(onClick);
		// The keyboard action key goes through the same check; onEditorAction returns true so the
		// action counts as handled.
		this.getEditText().setOnEditorActionListener(onClick);
	}

	private final class DialogActionListener implements View.OnClickListener, TextView.OnEditorActionListener {

		private final int originalPadding;
		private final AlertDialog dialog;

		private DialogActionListener(final int originalPadding, final AlertDialog dialog) {
			this.originalPadding = originalPadding;
			this.dialog = dialog;
		}

		/**
		 * Validates the input; on success closes the dialog, otherwise makes room below the field for the error.
		 */
		public void validateAndAdjust() {
			//clear the previous error
			ValidatingEditTextPreference.this.getEditText().setError(null);
			LinearLayout parent;
			int la;
			int pt;
			int pr;
			int pb;
			//check validation
			if (ValidatingEditTextPreference.this.validator.isValid()) {
				//dismiss input dialog
				this.dialog.dismiss();
				// Hands the positive button to the preference's own dialog click handling, in
				// place of the replaced default listener.
				ValidatingEditTextPreference.this.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
				//restore original padding
				if (this.originalPadding == Integer.MIN_VALUE) {
					return;
				}
				parent = (LinearLayout) ValidatingEditTextPreference.this.getEditText().getParent();
				if (this.originalPadding != parent.getPaddingBottom()) {
					return;
				}
				la = parent.getPaddingLeft();
				pt = parent.getPaddingTop();
				pr = parent.getPaddingRight();
				pb = this.originalPadding;
			} else {
				if (this.originalPadding == Integer.MIN_VALUE) {
					return;
				}
				parent = (LinearLayout) ValidatingEditTextPreference.this.getEditText().getParent();
				if (this.originalPadding != parent.getPaddingBottom()) {
					return;
				}
				la = parent.getPaddingLeft();
				pt = parent.getPaddingTop();
				pr = parent.getPaddingRight();
				// Padding grows only while it still equals the captured value, so it grows once: a
				// bottom padding of 16 and a field 100 high give (int)(16 + 105.0) = 121, and
				// later failures return early because 121 differs from 16.
				pb = (int) (parent.getPaddingBottom() + 1.05 * ValidatingEditTextPreference.this.getEditText().getHeight());
			}
			parent.setPadding(la, pt, pr, pb);
		}

		@Override
		public void onClick(View v) {
			this.validateAndAdjust();
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			this.validateAndAdjust();
			return true;
		}

	}

}
