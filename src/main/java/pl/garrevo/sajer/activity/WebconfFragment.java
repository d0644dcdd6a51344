/*
 * Lets the user edit the web-view settings stored in the preference file named by WEBCONF_DEFAULT,
 * and can wipe that file back to the defaults declared in R.xml.webconf.
 */
package pl.garrevo.sajer.activity;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.sejer.biblioexos.R;

import pl.garrevo.sajer.webview.WebViewConfigurator.WebConfigMode;

/**
 * Edits the web-view settings (R.xml.webconf) that WebViewConfigurator applies in the
 * WEBCONF_DEFAULT mode.
 */
public class WebconfFragment extends PreferenceFragment {

	/**
	 * Drops every stored web-view setting and writes the XML defaults again.
	 */
	public static void resetToDefaults(Context context) {
		String prefsName = WebConfigMode.WEBCONF_DEFAULT.getPrefsName();
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().commit();
		// setDefaultValues only writes keys that have no stored value, so the clear above is what
		// makes every edited setting go back; readAgain true makes it run even if the defaults
		// were applied before.
		PreferenceManager.setDefaultValues(context, prefsName, Context.MODE_PRIVATE, R.xml.webconf, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the preferences are added, so they read and write the webconf file.
		getPreferenceManager().setSharedPreferencesName(WebConfigMode.WEBCONF_DEFAULT.getPrefsName());
		addPreferencesFromResource(R.xml.webconf);
	}
}
