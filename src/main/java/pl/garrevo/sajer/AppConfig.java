/*
 * Holds app-wide settings in static fields: the folder layout under the app's storage root, the
 * server URL and language read from default shared preferences, and the application context.
 * initFolders must run before init, and MlibroApplication calls it at process start.
 * setupInstanceFolder, getFreeSpace and getImageFile all use the folders that initFolders sets.
 * init then applies preference defaults, logging, the server URL, the locale, the per-server
 * instance folder and the per-user folder. The server URL, language, instance folder and user
 * folder are computed only while they are null, so each reset method clears one of them and reruns
 * its setup to compute it again.
 */
package pl.garrevo.sajer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.sejer.biblioexos.R;

import app.error.LoggedException;
import app.util.AndroidUtils;
import app.util.AppLog;
import app.util.StringHash;
import pl.garrevo.sajer.sync.ServerPrefs;
import pl.garrevo.sajer.sync.UserSession;

import java.io.File;
import java.util.Locale;

public class AppConfig {

    /**
     * Used when "pref_server" has no value, and always by getDefaultApiUrl, whatever server is
     * currently chosen.
     */
    private static String defaultServerUrl = "https://lessons.portal.example";
    private static String defaultLanguage = "fr";
    private static String serverUrl;
    private static String language;
    /**
     * Set true by setupLogging, the first step of init after the preference defaults, so it also
     * becomes true when a later step of init throws.
     */
    private static boolean initialized = false;

    private static File rootFolder;
    private static File dataFolder;
    private static File logFolder;
    private static File tmpFolder;
    private static File imageFolder;
    private static File instancesFolder;
    /**
     * A subfolder of instancesFolder named by the current server hash; it stays cached until
     * resetServer clears it.
     */
    private static File instanceFolder;
    private static File downloadsFolder;
    /**
     * Lives under the internal files folder, not under rootFolder; when rootFolder falls back to
     * that same folder, it ends up inside dataFolder.
     */
    private static File userFolder;
    private static Context appContext;
    private static String apiPath = "/api";
    private static String apiV2Path = "/api/v2";

    /**
     * The pref_language value is read only while language is null, so a changed preference takes
     * effect only after resetLanguage. The locale itself is written into the resources
     * configuration on every call.
     */
    private static void applyLocale(Context context) {
        if (language == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            language = prefs.getString("pref_language", defaultLanguage);
            AppLog.info("MLIBRO_CONFIG", "lang: " + language);
        }

        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(language);
        res.updateConfiguration(conf, null);
    }

    /**
     * With false, setDefaultValues writes the XML defaults only the first time. Logging is set up
     * first so that the later log calls follow the debug setting, and setupInstanceFolder depends
     * on instancesFolder from initFolders.
     */
    public static void init(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        setupLogging(context);
        loadServerUrl(context);
        applyLocale(context);
        setupInstanceFolder();
        setupUserFolder(context);
        logConfig();
        setContext(context);
    }

    /**
     * With a session uuid the folder is files/data/user_<uuid>; without one it is the shared
     * files/data/user_deeplink. The choice is made once, until resetUserFolder.
     */
    private static void setupUserFolder(Context context) {
        if (userFolder == null) {
            String userUuid = UserSession.getUuid(context);
            if (userUuid != null) {
                File file = new File(context.getFilesDir(), "data/user_" + userUuid);
                if (!file.exists()) {
                    file.mkdirs();
                }
                userFolder = file;
            } else {
                File file = new File(context.getFilesDir(), "data/user_deeplink");
                if (!file.exists()) {
                    file.mkdirs();
                }
                userFolder = file;
            }
            AppLog.info("MLIBRO_CONFIG", "user_folder: " + userFolder);
        }
    }

    private static void loadServerUrl(Context context) {
        if (serverUrl == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            serverUrl = prefs.getString("pref_server", defaultServerUrl);
            AppLog.info("MLIBRO_CONFIG", "web_server: " + serverUrl);
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Debug logging is on in a debuggable build regardless of the preference, or in any build when
     * pref_debug_print_logs is set.
     */
    public static boolean isDebugLogging(Context context) {
        boolean isDebugBuild = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isDebugEnabled = prefs.getBoolean("pref_debug_print_logs", false);
        return isDebugBuild || isDebugEnabled;
    }

    public static boolean isFullLessonDownload(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference is stored as a string; only "2" means a full download, so the default "1"
        // and any other value give false.
        String value = prefs.getString("pref_lesson_download", "1");
        return value.equals("2");
    }

    public static boolean isPlayerAutoUpdateEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Auto-update is on unless the debug switch disables it, so the absent key means enabled.
        return ! prefs.getBoolean("pref_debug_player_disable_autoupdate", false);
    }

    private static void logConfig() {
        AppLog.info("MLIBRO_CONFIG", "app_version: " + getAppVersion());
        // These lines only log fixed values; the port matches the 8081 that MlibroApplication
        // starts its server on.
        AppLog.info("MLIBRO_CONFIG", "use_local_http_server: true");
        AppLog.info("MLIBRO_CONFIG", "use_download_manager: false");
        AppLog.info("MLIBRO_CONFIG", "local_http_server_port: 8081");
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void reconfigureLogging(Context context) {
        setupLogging(context);
    }

    /**
     * Reruns the whole init, but serverUrl and the folders are kept because they are no longer
     * null; only the language is read again.
     */
    public static void resetLanguage(Context context) {
        language = null;
        init(context);
    }

    public static void resetUserFolder(Context context) {
        userFolder = null;
        // Picks the folder again from the current session uuid, for example after a login or
        // logout changes it.
        setupUserFolder(context);
    }

    /**
     * Clearing instanceFolder as well makes setupInstanceFolder create the folder for the new
     * server's hash.
     */
    public static void resetServer(Context context) {
        serverUrl = null;
        instanceFolder = null;
        init(context);
    }

    /**
     * Places .nomedia in the storage root. A failure is logged through LoggedException and not
     * rethrown.
     */
    private static void createNoMediaFile() {
        try {
            File file = new File(rootFolder, ".nomedia");
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    public static String getAppVersion() {
        return "1.2.2";
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Built from the built-in default server, not from the configured serverUrl.
     */
    public static String getDefaultApiUrl() {
        return defaultServerUrl + apiPath;
    }

    public static File getDownloadsFolder() {
        return downloadsFolder;
    }

    public static long getFreeSpace() {
        // dataFolder is null until initFolders has run.
        return dataFolder.getUsableSpace();
    }

    public static File getDataFolder() {
        return dataFolder;
    }

    public static File getRootFolder() {
        return rootFolder;
    }

    public static File getImageFile(String url) {
        // The url's hash and the text after its last '/' make the file name, and a url without '/'
        // is used whole after the hash.
        String filename = StringHash.hashHex(url, 8) + "_" + url.substring(url.lastIndexOf('/') + 1);
        return new File(imageFolder, filename);
    }

    public static File getInstanceFolder() {
        return instanceFolder;
    }

    public static File getInstancesFolder() {
        return instancesFolder;
    }

    public static String getLanguage() {
        return language;
    }

    public static File getLogFolder() {
        return logFolder;
    }

    public static String getPackageName() {
        return "pl.garrevo.sajer";
    }

    public static File getTmpFolder() {
        return tmpFolder;
    }

    public static File getUserFolder() {
        return userFolder;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static String getServerApiUrl() {
        // Valid only after init has loaded serverUrl; both API URLs simply append a fixed path to
        // it.
        return serverUrl + apiPath;
    }

    public static String getServerApiV2Url() {
        return serverUrl + apiV2Path;
    }

    // requires at least 10 MB of free space
    public static boolean hasEnoughSpace() {
        return hasSpace(10485760L);
    }

    public static boolean hasSpace(long bytesRequired) {
        long bytesAvailable = getFreeSpace();
        // The comparison is strict: exactly 10485760 bytes (10 × 1024 × 1024) free makes
        // hasEnoughSpace false.
        boolean result = bytesAvailable > bytesRequired;

        if (!result) {
            AppLog.warn("MLIBRO_CONFIG", "Space available: " + AndroidUtils.formatBytes(bytesAvailable) + "; space required: " + AndroidUtils.formatBytes(bytesRequired));
        }
        return result;
    }

    public static boolean checkSpace(long bytesRequired) {
        // Free space is read here and again inside hasSpace, so the logged figure can differ
        // slightly from the one tested. On failure hasSpace logs its own warning as well.
        long spaceAvailable = getFreeSpace();
        boolean result = hasSpace(bytesRequired);
        String msg = "SPACE required/available: " + bytesRequired + "/" + spaceAvailable;

        if (result) {
            AppLog.debug("MLIBRO_CONFIG", msg);
        } else {
            AppLog.warn("MLIBRO_CONFIG", msg);
        }
        return result;
    }

    private static void createFolders() {
        // mkdirs results are not checked, so a folder that cannot be created surfaces only when it
        // is used.
        if (! dataFolder.exists()) {
            dataFolder.mkdirs();
        }
        if (! tmpFolder.exists()) {
            tmpFolder.mkdirs();
        }
        if (! imageFolder.exists()) {
            imageFolder.mkdirs();
        }
        if (! logFolder.exists()) {
            logFolder.mkdirs();
        }
        if (! instancesFolder.exists()) {
            instancesFolder.mkdirs();
        }
        if (! downloadsFolder.exists()) {
            downloadsFolder.mkdirs();
        }
        createNoMediaFile();
    }

    public static void initFolders(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable; the app's internal
        // files folder stands in then. These folders are private to the app and are removed on
        // uninstall.
        rootFolder = context.getExternalFilesDir("");
        if (rootFolder == null) {
            rootFolder = context.getFilesDir();
        }
        // All six folders derive from rootFolder; createFolders then makes the missing ones and
        // adds .nomedia.
        dataFolder = new File(rootFolder, "data");
        tmpFolder = new File(rootFolder, "tmp");
        imageFolder = new File(rootFolder, "image");
        logFolder = new File(rootFolder, "log");
        instancesFolder = new File(rootFolder, "instances");
        downloadsFolder = new File(rootFolder, "downloads");
        createFolders();
    }

    private static void setupLogging(Context context) {
        // reconfigureLogging reaches this step alone, for example after the debug-log preference
        // changes.
        AppLog.setDebug("MLIBRO_CONFIG", isDebugLogging(context));
        initialized = true;
    }

    private static void setupInstanceFolder() {
        if (instanceFolder == null) {
            // Each server gets its own folder under instances, keyed by the hash from ServerPrefs.
            String serverHash = ServerPrefs.getServerHash();
            File file = new File(instancesFolder, serverHash);
            if (!file.exists()) {
                file.mkdirs();
            }
            instanceFolder = file;
            AppLog.info("MLIBRO_CONFIG", "instance_folder: " + instanceFolder);
        }
    }
}
