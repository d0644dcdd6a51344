/*
 * Builds OK/Cancel AlertDialogs of three kinds: a multi-choice list, a plain confirmation, and one
 * hosting a custom view. Title and message are set only when they are non-null. Each dialog is
 * created but not shown, so callers must show it themselves.
 */
package pl.garrevo.lib.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

public class DialogUtils {
	public static AlertDialog createMultiChoiceDialog(final Context context, 
			String title, 
			String message, 
			final List<String> items, 
			final List<String> selected,
			DialogInterface.OnClickListener onOkClickListener) {

		// The array keeps the list's order, so the index a click reports maps back to the matching
		// item.
		final String[] itemArray = items.toArray(new String[items.size()]);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if (title != null) {
			builder.setTitle(title);
		}
		
		if (message != null) {
			builder.setMessage(message);
		}

		// The caller's selected list changes in place as boxes toggle. Unchecking removes one
		// occurrence, and checking adds the item even if it is already present.
		DialogInterface.OnMultiChoiceClickListener listener = new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int chosenIndex, boolean isChecked) {
				String item = itemArray[chosenIndex];
				if (isChecked) {
					selected.add(item);
				} else if (selected.contains(item)) {
					selected.remove(item);
				}
			}
		};

		// Passing null for the checked items starts every box unchecked, whatever selected already
		// holds.
		builder.setMultiChoiceItems(itemArray, null, listener);

		builder.setPositiveButton(context.getString(android.R.string.ok), onOkClickListener);
		// Cancel has no listener, so it only dismisses the dialog.
		builder.setNegativeButton(context.getString(android.R.string.cancel), null);
		
		return builder.create();
	}
	
	public static AlertDialog createOkCancelDialog(final Context context, 
			String title, 
			String message,
			DialogInterface.OnClickListener onOkClickListener,
			DialogInterface.OnClickListener onCancelClickListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if (title != null) {
			builder.setTitle(title);
		}
		
		if (message != null) {
			builder.setMessage(message);
		}
		
		builder.setPositiveButton(context.getString(android.R.string.ok), onOkClickListener);
		builder.setNegativeButton(context.getString(android.R.string.cancel), onCancelClickListener);
			
		return builder.create();
	}
	
	public static AlertDialog createViewDialog(final Context context, 
			String title, 
			String message,
			View view,
			DialogInterface.OnClickListener onOkClickListener) {
	
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if (title != null) {
			builder.setTitle(title);
		}
		
		if (message != null) {
			builder.setMessage(message);
		}
	
		if (view != null) {
			builder.setView(view);
		}
		
		builder.setPositiveButton(context.getString(android.R.string.ok), onOkClickListener);
		builder.setNegativeButton(context.getString(android.R.string.cancel), null);
			
		return builder.create();
	}	
}
