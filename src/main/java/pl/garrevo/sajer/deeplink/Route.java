/*
 * Base for deep link handlers. DeepLinkRouter calls open() with the full URI path once a pattern
 * matches, and subclasses report failed lookups through showError.
 */
package pl.garrevo.sajer.deeplink;

import android.content.Context;
import android.widget.Toast;

public abstract class Route {

	/**
	 * Open deep link.
	 * 
	 * @param context
	 *            the application context
	 * @param path
	 *            the deep link path
	 */
	abstract void open(Context context, String path);

	/**
	 * Shows error message.
	 * 
	 * @param context
	 *            the application context
	 * @param message
	 *            the message to show
	 */
	protected void showError(final Context context, final String message) {

		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

}
