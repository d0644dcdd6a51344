/*
 * Copies the stored web-view preferences of one mode onto a WebView's settings. configure first
 * fills in any missing keys from R.xml.webconf and then reads each boolean. For each key, the
 * default given in code applies only when the key is neither stored nor given a default by the
 * XML.
 */
package pl.garrevo.sajer.webview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sejer.biblioexos.R;

/**
 * Applies the web-view settings stored by WebconfFragment (R.xml.webconf) to a WebView.
 */
public class WebViewConfigurator {

	/**
	 * Each mode keeps its settings in its own preferences file.
	 */
	public enum WebConfigMode {
		WEBCONF_DEFAULT("webconf");

		private final String prefsName;

		WebConfigMode(String prefsName) {
			this.prefsName = prefsName;
		}

		public String getPrefsName() {
			return prefsName;
		}
	}

	/**
	 * Call this before the WebView loads content, because the settings apply to what it loads
	 * next.
	 */
	public static void configure(Activity activity, WebView webView, WebConfigMode mode) {
		// readAgain is true because the "defaults already set" flag is shared with R.xml.preferences;
		// only keys not stored yet get their XML default.
		PreferenceManager.setDefaultValues(activity, mode.getPrefsName(), Context.MODE_PRIVATE, R.xml.webconf, true);
		// Read from the same named file that setDefaultValues just filled, not from the app's
		// default preferences.
		SharedPreferences prefs = activity.getSharedPreferences(mode.getPrefsName(), Context.MODE_PRIVATE);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(prefs.getBoolean("pref_webconf_javascript", true));
		settings.setDomStorageEnabled(prefs.getBoolean("pref_webconf_dom_storage", true));
		// One preference drives both pinch zoom support and the built-in controls, so turning it
		// off removes both.
		boolean zoom = prefs.getBoolean("pref_webconf_builtin_zoom", true);
		settings.setSupportZoom(zoom);
		settings.setBuiltInZoomControls(zoom);
		settings.setUseWideViewPort(prefs.getBoolean("pref_webconf_wide_viewport", true));
		settings.setLoadWithOverviewMode(prefs.getBoolean("pref_webconf_overview_mode", true));
		// Defaults to false here, so unless the preference says otherwise, media can play without
		// a user tap.
		settings.setMediaPlaybackRequiresUserGesture(prefs.getBoolean("pref_webconf_media_gesture", false));
	}
}
