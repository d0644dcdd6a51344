/*
 * Installs the player bundle and tracks its version in preferences. A zip is downloaded to a fixed
 * file in the temporary folder and unpacked into the data folder. Two JavaScript files from raw
 * resources are then written over it, and the version name is saved under player.version.
 * updatePlayer takes the zip from the configured server's media path, while updatePlayerTo takes a
 * given version from a fixed distribution host. isUpdateAvailable compares the stored name with
 * the latest one from the server, and it fills the playerInfo field that saveLatestVersion later
 * reuses on the same instance.
 */
package pl.garrevo.sajer.sync;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.sejer.biblioexos.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

import app.error.LoggedException;
import app.download.RedirectingDownloader;
import app.request.DownloadRequest;
import app.request.UnzipRequest;
import app.util.AppLog;
import app.util.FileUtil;
import app.util.Notifier;
import app.util.Prefs;
import app.unzip.DeletingUnzipper;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.Option;
import pl.garrevo.sajer.net.ResourceRequest;
import pl.garrevo.sajer.target.PlayerInfoTarget;

public class PlayerUpdater {

    private static final String LOG_TAG = "MLIBRO";

    private Context context;
    /**
     * Holds the latest player info from the last fetchLatestPlayerInfo call, or null if that
     * request did not return 200 or none has run yet; isUpdateAvailable always refreshes it, while
     * saveLatestVersion fills it only when it is null.
     */
    private Option playerInfo;

    public PlayerUpdater(Context context) {
        this.context = context;
    }

    /**
     * Runs after unzipping, so the bundled script replaces any file of that name the zip put
     * there. A missing javascript folder or any other error is wrapped in LoggedException and
     * swallowed, so the install still reports success.
     */
    private void copyLayoutChooser() {
        try {
            FileUtil.copy(
                    context.getResources().openRawResource(R.raw.semi_responsive_layout_chooser),
                    new FileOutputStream(new File(getPlayerDir(), "javascript/semi-responsive-layout-chooser.js"))
            );

        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    /**
     * Works the same way as copyLayoutChooser, but for screen-utils.js; the two copies do not
     * depend on each other.
     */
    private void copyScreenUtils() {
        try {
            FileUtil.copy(
                    context.getResources().openRawResource(R.raw.screen_utils),
                    new FileOutputStream(new File(getPlayerDir(), "javascript/screen-utils.js"))
            );

        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    /**
     * Builds the notification without showing it, so callers must call show and hide around the
     * work. The same string resource fills both the content text and the ticker.
     */
    private Notifier createProgressNotification(final int text) {
        final Notifier notifier = new Notifier(context);
        final NotificationCompat.Builder builder = notifier.getBuilder();

        builder.setSmallIcon(android.R.drawable.ic_popup_sync);
        builder.setContentTitle(context.getString(R.string.synchronization));
        builder.setContentText(context.getString(text));
        builder.setTicker(context.getString(text));

        return notifier;
    }

    /**
     * Reads the fixed temp zip path, so it only sees the new bundle when it is called after a
     * successful download has written that file.
     */
    private boolean unzipPlayer() {
        final UnzipRequest unzipRequest = new UnzipRequest(getPlayerZipFile(), getPlayerDir());
        return new DeletingUnzipper().unzip(unzipRequest);
    }

    /**
     * Only a final HTTP 200 counts as success, with redirects left to RedirectingDownloader; any
     * other code, for example 404, stops the install before unzipping.
     */
    private boolean downloadMediaPlayer() {
        final DownloadRequest request = new DownloadRequest(getMediaZipPath(), getPlayerZipFile());
        return new RedirectingDownloader().download(request) == HttpURLConnection.HTTP_OK;
    }

    /**
     * Works like downloadMediaPlayer, but the version string becomes a path segment of the URL;
     * for example, version 1.2 downloads from the 1.2 folder on the distribution host.
     */
    private boolean downloadPlayerVersion(final String version) {
        final DownloadRequest request = new DownloadRequest(getRemoteZipUrl(version), getPlayerZipFile());
        return new RedirectingDownloader().download(request) == HttpURLConnection.HTTP_OK;
    }

    /**
     * Player files go straight into the app data folder, not into a subfolder, so unzipping writes
     * into that folder itself.
     */
    private File getPlayerDir() {
        return AppConfig.getDataFolder();
    }

    private File getPlayerZipFile() {
        return new File(AppConfig.getTmpFolder(), "icplayer.zip");
    }

    private String getMediaZipPath() {
        return AppConfig.getServerUrl() + "/media/icplayer.zip";
    }

    private String getRemoteZipUrl(final String version) {
        return "https://player-distribution.storage.googleapis.com/" + version + "/icplayer.zip";
    }

    /**
     * Reuses the server's latest info if isUpdateAvailable already fetched it, and fetches it once
     * otherwise. If that fetch fails nothing is saved, so the previous version string stays and a
     * later isUpdateAvailable may report the same update again.
     */
    private void saveLatestVersion() {
        if (playerInfo == null) {
            fetchLatestPlayerInfo();
        }
        if (playerInfo != null) {
            Prefs.putString(context, "player.version", playerInfo.getName());
        }
    }

    private void saveVersion(final String version) {
        Prefs.putString(context, "player.version", version);
    }

    /**
     * Steps run in this order: download, unzip, script copies, version save. A failed download or
     * unzip returns false and leaves the stored version untouched.
     */
    private boolean installBundledPlayer() {
        boolean success = false;

        if (downloadMediaPlayer()) {
            if (unzipPlayer()) {
                copyLayoutChooser();
                copyScreenUtils();
                saveLatestVersion();
                success = true;
            }
        }

        return success;
    }

    /**
     * Works like installBundledPlayer, but stores the requested version string directly instead of
     * asking the server for the latest name.
     */
    private boolean installPlayerVersion(final String version) {
        boolean success = false;

        if (downloadPlayerVersion(version)) {
            if (unzipPlayer()) {
                copyLayoutChooser();
                copyScreenUtils();
                saveVersion(version);
                success = true;
            }
        }

        return success;
    }

    /**
     * On a 200 response, parses the body into an Option with fetch(false); any other code clears
     * playerInfo, so a stale value is never compared.
     */
    private void fetchLatestPlayerInfo() {
        final ResourceRequest resourceRequest = new ResourceRequest(context, new PlayerInfoTarget());
        final int code = resourceRequest.execute();
        if (code == HttpURLConnection.HTTP_OK) {
            playerInfo = (Option) resourceRequest.fetch(false);
        } else {
            playerInfo = null;
        }
    }

    public String getStoredVersion() {
        return Prefs.getString(context, "player.version");
    }

    /**
     * Returns true when no version is stored yet, or when the fetched name differs from the stored
     * one by exact string comparison. For example, stored 1.2 and latest 1.3 gives true, while
     * stored 1.2 and a failed fetch gives false.
     */
    public boolean isUpdateAvailable() {
        fetchLatestPlayerInfo();

        final String current_version = getStoredVersion();
        final String latest_version = (playerInfo != null) ? playerInfo.getName() : null;

        AppLog.debug(LOG_TAG, "PLAYER current_version: " + (current_version != null ? current_version : "unknown"));
        AppLog.debug(LOG_TAG, "PLAYER latest_version: " + (latest_version != null ? latest_version : "unknown"));

        return current_version == null || (latest_version != null && !current_version.equals(latest_version));
    }

    /**
     * A player counts as installed once any version string has been saved, which in this class
     * only happens after a successful unzip.
     */
    public boolean hasPlayer() {
        return getStoredVersion() != null;
    }

    /**
     * Posts the toast through the given Handler, so it may be called off the main thread; it uses
     * the passed context, not the field.
     */
    public void showCurrentVersion(final Context context, final Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, context.getString(R.string.player_current_version), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * In interactive mode the notification stays up for the whole install and is hidden in finally
     * even if the install throws. In both modes any exception is wrapped in LoggedException and
     * the result is false.
     */
    public boolean updatePlayer(boolean interactive) {
        boolean success = false;

        if (interactive) {
            final Notifier notifier = createProgressNotification(R.string.updating_player);
            try {
                notifier.show();
                success = installBundledPlayer();
            } catch (Exception e) {
                new LoggedException(e);
            } finally {
                notifier.hide();
            }
        } else {
            try {
                success = installBundledPlayer();
            } catch (Exception e) {
                new LoggedException(e);
            }
        }

        return success;
    }

    /**
     * Follows the same notification and error handling as updatePlayer, but installs the given
     * version from the distribution host.
     */
    public boolean updatePlayerTo(boolean interactive, final String version) {
        boolean success = false;

        if (interactive) {
            final Notifier notifier = createProgressNotification(R.string.updating_player);
            try {
                notifier.show();
                success = installPlayerVersion(version);
            } catch (Exception e) {
                new LoggedException(e);
            } finally {
                notifier.hide();
            }
        } else {
            try {
                success = installPlayerVersion(version);
            } catch (Exception e) {
                new LoggedException(e);
            }
        }

        return success;
    }
}
