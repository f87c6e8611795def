/*
 * setItemsSelections must run before the first click, since it fills items and the selected array
 * and draws the text. A click opens a dialog over that same selected array, and each tick updates
 * it in place. Both OK and back cancel the dialog, which redraws the text and hands the array to
 * the listener.
 */
package com.norvidor.localizakids;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner whose click opens a dialog where several items can be ticked. The spinner shows the
 * ticked items, or allText while none is ticked; selected[i] tells whether item i is ticked.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener,
		DialogInterface.OnCancelListener {

	/**
	 * The dialog writes ticks straight into this array, and the listener receives this same array
	 * rather than a copy.
	 */
	public boolean[] selected = new boolean[0];
	private List<String> items = new ArrayList<String>();
	private String allText;
	private MultiSpinnerListener listener;

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemsSelections(List<String> items, List<Boolean> selections, String allText,
			MultiSpinnerListener listener) {
		this.items = items;
		this.allText = allText;
		this.listener = listener;
		// selections needs at least items.size() entries: extra ones are ignored, fewer throw
		// IndexOutOfBoundsException, and a null entry fails on unboxing.
		selected = new boolean[items.size()];
		for (int i = 0; i < selected.length; i++) {
			selected[i] = selections.get(i);
		}
		showSelection();
	}

	@Override
	public boolean performClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(this);
		builder.show();
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		selected[which] = isChecked;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		showSelection();
		listener.onItemsSelected(selected);
	}

	private void showSelection() {
		String text = "";
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				// Example: items A, B, C with A and C ticked give "A, C".
				text += (text.length() > 0 ? ", " : "") + items.get(i);
			}
		}
		setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spinner_item,
				new String[] { text.length() > 0 ? text : allText }));
	}

	public interface MultiSpinnerListener {
		void onItemsSelected(boolean[] selected);
	}
}
