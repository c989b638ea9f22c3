/*
 * A dialog holding a list of choices and up to two buttons, which Builder puts together from the
 * select_dialog layout. Builder collects the title, the button texts and their listeners, then
 * create inflates the layout, wires each button and sets the dialog's list. setArray fills that
 * list afterwards, and setButton links the ButtonSpinner that receives the picked index. Because
 * the list is set only by create, setArray needs a dialog that came from Builder.create.
 */
package com.lanrinix.view.spinner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.lanrinix.R;

/**
 * The list a ButtonSpinner opens: one row per item; picking a row hands its index to the button's
 * onItemSelected and closes the dialog.
 */
public class SelectDialog extends Dialog {
	/**
	 * Null until Builder.create sets it, so setArray fails on a dialog built with the plain
	 * constructor.
	 */
	ListView list;
	ButtonSpinner button;

	public SelectDialog(Context context) {
		super(context);
	}

	public void setArray(String[] items) {
		// A null array is swapped for an empty one, so the list shows no rows.
		if (items == null)
			items = new String[0];
		// Each row is a select_spinner_item with its text put in the textview id; a row's position
		// equals its array index, and the click listener passes that index on.
		list.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.select_spinner_item, R.id.textview, items));
	}

	public void setButton(ButtonSpinner button) {
		this.button = button;
	}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Not shown: the list takes the body's place.
		 */
		public Builder setMessage(String message) {
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * A button whose text was never set is hidden.
		 */
		public SelectDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final SelectDialog dialog = new SelectDialog(context);
			View layout = inflater.inflate(R.layout.select_dialog, null);
			dialog.setContentView(layout);
			dialog.setTitle(title);

			Button positive = (Button) layout.findViewById(R.id.positiveButton);
			if (positiveButtonText != null) {
				positive.setText(positiveButtonText);
				positive.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The button stays visible even without a listener, and a click then does
						// nothing; this code never dismisses the dialog from either button.
						if (positiveButtonClickListener != null)
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			} else {
				positive.setVisibility(View.GONE);
			}

			Button negative = (Button) layout.findViewById(R.id.negativeButton);
			if (negativeButtonText != null) {
				negative.setText(negativeButtonText);
				negative.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (negativeButtonClickListener != null)
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			} else {
				negative.setVisibility(View.GONE);
			}

			// The list is looked up only after setContentView; this is the step that makes
			// setArray usable on the returned dialog.
			dialog.list = (ListView) layout.findViewById(R.id.spinner_list);
			dialog.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// With no ButtonSpinner attached the pick is dropped, but the dialog still
					// closes.
					if (dialog.button != null)
						dialog.button.onItemSelected(position);
					dialog.dismiss();
				}
			});
			return dialog;
		}
	}
}
