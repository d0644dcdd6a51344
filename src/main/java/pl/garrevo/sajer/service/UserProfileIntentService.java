/*
 * Refreshes the user's session and server list once SyncGuard grants the profile claim for the
 * current user uuid, then logs whether the update succeeded, failed or was not required.
 */
package pl.garrevo.sajer.service;

import android.app.IntentService;
import android.content.Intent;

import app.util.AppLog;

import pl.garrevo.sajer.net.ResourceRequest;
import pl.garrevo.sajer.parser.ServerListParser;
import pl.garrevo.sajer.sync.ServerCheck;
import pl.garrevo.sajer.sync.SyncGuard;
import pl.garrevo.sajer.sync.UserSession;

public class UserProfileIntentService extends IntentService {

    public UserProfileIntentService() {
        super("UserProfileIntentService");
    }

    @Override public void onCreate() {
        super.onCreate();
        AppLog.debug("MLIBRO", "SERVICE UserProfileIntentService created");
    }

    @Override public void onDestroy() {
        super.onDestroy();
        AppLog.debug("MLIBRO", "SERVICE UserProfileIntentService destroyed");
    }

    @Override protected void onHandleIntent(Intent intent) {
        updateUserProfile();
    }

    private void updateUserProfile() {
        String message;
        String uuid = UserSession.getUuid(this);
        if (SyncGuard.claimUserProfile(uuid)) {
            // Refresh errors are printed and swallowed, so the server list request and the ping
            // still run after a failed refresh.
            try {
                UserSession.refreshSession(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The server list (ServerListParser) is kept for the settings' server list, which
            // reads only this copy.
            new ResourceRequest(this, new ServerListParser()).execute();
            // A failed ping logs a warning and returns before the info log, so only the success
            // and not-required paths reach that log.
            if (!ServerCheck.pingServer(this)) {
                AppLog.warn("MLIBRO", "USER_PROFILE UPDATE: failed");
                return;
            } else {
                message = "USER_PROFILE UPDATE: success";
            }
        } else {
            message = "USER_PROFILE UPDATE: not required";
        }
        AppLog.info("MLIBRO", message);
    }
}
