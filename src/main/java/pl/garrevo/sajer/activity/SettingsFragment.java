/*
 * Shows the settings screen from R.xml.preferences and keeps preference summaries in step with
 * stored values and app state. onCreate fills every summary once and removes the debug category,
 * but keeps a reference so that taps on the version row can add it back and scroll to it. While
 * the fragment is resumed, it listens for preference changes. It refreshes the changed summary and
 * reacts to the language, logging and player-autoupdate keys. Errors in each lifecycle step are
 * caught and passed to LoggedException.
 */
package pl.garrevo.sajer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.Toast;

import com.sejer.biblioexos.R;

import java.io.File;

import app.error.LoggedException;
import app.util.AppLog;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.sync.PlayerUpdater;

public class SettingsFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener {
	
	/**
	 * Counts taps on the version row during this fragment's life. It is never reset, so the third
	 * tap and every later one show the debug toast.
	 */
	private int versionTapCount = 0;
	
	/**
	 * The removed debug category, kept so that showPreference can put it back. It is set by
	 * hideDebugCategory in onCreate.
	 */
	private Preference debugCategory;
	
	private void hidePreference(Preference p) {
		getPreferenceScreen().removePreference(p);
	}
	
	private static long directorySize(File dir) {
        // Sums file lengths recursively under dir. A directory that does not exist counts as 0
        // bytes.
        long size = 0;
        if (dir.exists()) {
            for (int i = 0; i < dir.listFiles().length; i++) {
                size += dir.listFiles()[i].isDirectory() ? directorySize(dir.listFiles()[i]) : dir.listFiles()[i].length();
            }
        }
        return size;
    }
	
    /**
     * Metoda formatuje rozmiar pliku
     *
     * @param bytes rozmiar w bajtach
     * @param si czy użyć jednostek SI (potęgi 1000 zamiast 1024)
     * @return Sformatowany rozmiar
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the power of unit at or below bytes, and it is at least 1 here because bytes >=
        // unit. For 1500000 with si, the log ratio is 2.05, so exp is 2.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // The prefix letter is picked by exp - 1, with "i" added for binary units. So exp 2 with
        // si gives "M", and 2048 without si gives exp 1 and "Ki".
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // Scales to one decimal, so 1500000 with si becomes "1.5 MB". String.format uses the
        // default locale, so the decimal separator may be a comma.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
            addPreferencesFromResource(R.xml.preferences);

            // Walks every group first, so the dedicated updates below overwrite any summary it set
            // for the same keys, such as the server entry.
            updateGroupSummaries(getPreferenceScreen());
			updateDiskUsageSummary();
			updateServerSummary();
			updateLanguageSummary();
			updatePlayerVersionSummary();
			updateVersionSummary();
			hideDebugCategory();
		} catch (Exception e) {
			new LoggedException(e);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		try {			
			// Listens only between onResume and onPause. Values changed while paused do not
			// refresh summaries until onCreate runs again.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		} catch (Exception e) {
			new LoggedException(e);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		try {
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		} catch (Exception e) {
			new LoggedException(e);
		}
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {		
		if (preference.getKey().equals("pref_app_version")) {
			++versionTapCount;
			
			if (versionTapCount >= 3) {
				Toast.makeText(getActivity(), getString(R.string.pref_debug_message), Toast.LENGTH_SHORT).show();
				
				showPreference(debugCategory);

				try {
					Handler handler = new Handler();

					// Waits 200 ms so the list has taken the re-added rows before it scrolls to
					// its last position.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Left within the delay: no activity and no list to scroll.
							if (getActivity() == null) {
								return;
							}
							ListView list = (ListView) getActivity().findViewById(android.R.id.list);
							list.smoothScrollToPosition(list.getCount());
						}
					}, 200);
				} catch (Exception e) {
					new LoggedException(e);
				}
			}
		}
		if (preference.getKey().equals("pref_send_logcat")) {
			// The log goes to logcat.txt in the app's log folder and is handed to
			// AppLog.sendLogcat with the activity.
			File logcat = new File(AppConfig.getLogFolder(), "logcat.txt");
			AppLog.sendLogcat(getActivity(), logcat);
			
			Toast.makeText(getActivity(), R.string.please_wait, Toast.LENGTH_SHORT).show();
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// findPreference returns null for a key not on this screen. updateSummary then does
			// nothing, because null matches neither instanceof check.
			updateSummary(findPreference(key));
			
			// Zmiana języka wymaga restartu
			if (key.equals("pref_language")) {
				AppConfig.resetLanguage(getActivity());
				
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				// The one in the old language does not stay below it.
				getActivity().finish();
			}
			if (key.equals("pref_debug_print_logs")) {
				// Logging is reconfigured before the version summary is rebuilt, because that
				// summary appends " DEBUG" only when AppLog reports debug enabled.
				AppConfig.reconfigureLogging(getActivity());
				
				updateVersionSummary();
			}
			if (key.equals("pref_debug_player_disable_autoupdate")) {
				updatePlayerVersionSummary();
			}
		} catch (Exception e) {
			new LoggedException(e);
		}
	}
	
	private void updateVersionSummary() {
		Preference versionPreference = findPreference("pref_app_version");
		String version = AppConfig.getAppVersion();
		if (AppLog.isDebugEnabled()) {
			version += " DEBUG";
		}
		versionPreference.setSummary(version);
	}
	
	private void hideDebugCategory() {
        debugCategory = findPreference("category_5");

		hidePreference(debugCategory);
	}
	
	private void showPreference(Preference p) {
		getPreferenceScreen().addPreference(p);
	}
	
	private void updateDiskUsageSummary() {
		Preference diskUsage = findPreference("pref_app_disk_usgae");
		File homeDirectory = AppConfig.getRootFolder();
        diskUsage.setSummary(formatFileSize(directorySize(homeDirectory), true));
	}
	
	private void updateServerSummary() {
		Preference server = findPreference("pref_server");
		server.setSummary(AppConfig.getServerUrl());
	}

	private void updateLanguageSummary() {
		Preference language = findPreference("pref_language");
		
		// pref_language must be a ListPreference. Otherwise the cast throws, and onCreate logs it
		// and skips the setup steps after this one.
		ListPreference langList = (ListPreference)language;
		language.setSummary(langList.getEntry());
	}
	
	private void updatePlayerVersionSummary() {
		Preference playerVersion = findPreference("pref_player_version");
		
		String version = new PlayerUpdater(getActivity()).getStoredVersion();
		if (version == null) {
			version = "unknown";
		}
		
		// For example, no stored version with autoupdate off gives "unknown (autoupdate
		// disabled)".
		String disabledText = !AppConfig.isPlayerAutoUpdateEnabled(getActivity()) ? " (autoupdate disabled)" : "";
		playerVersion.setSummary(version + disabledText);
	}
	
	private void updateGroupSummaries(PreferenceGroup group) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			
			if (p instanceof PreferenceGroup) {
				// Categories and nested screens are walked recursively, and only leaf preferences
				// get summaries.
				updateGroupSummaries((PreferenceGroup)p);
			} else {
				updateSummary(p);
			}
		}
	}
	
	private void updateSummary(Preference p) {
	 	// Only list and text preferences get a summary from their value; other kinds keep the
	 	// summary from the XML.
	 	if (p instanceof ListPreference) {
			ListPreference listPref = (ListPreference) p;
			p.setSummary(listPref.getEntry());
		}
		if (p instanceof EditTextPreference) {
			EditTextPreference editTextPref = (EditTextPreference) p;
			p.setSummary(editTextPref.getText());
		}
	}
}
