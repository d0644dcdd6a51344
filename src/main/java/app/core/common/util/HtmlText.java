/*
 * Strips HTML markup to plain text through Android's Html.fromHtml.
 */
package app.core.common.util;

import android.text.Html;

public class HtmlText {

	public static String toPlainText(String html) {
		return Html.fromHtml(html).toString();
	}
}
