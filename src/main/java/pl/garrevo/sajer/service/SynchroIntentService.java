/*
 * Runs the full data synchronisation as an IntentService, which handles one intent at a time on
 * its worker thread. A static running flag is raised in onCreate and lowered in onDestroy or
 * onTaskRemoved, and SyncLauncher reads it before sending a new request.
 */
package pl.garrevo.sajer.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import app.util.AppLog;
import app.util.Notifier;

import pl.garrevo.sajer.sync.SyncGuard;
import pl.garrevo.sajer.sync.UserSession;
import pl.garrevo.sajer.sync2.SynchronizationTask;

/**
 * Serwis do synchronizacji całości.
 */

public class SynchroIntentService extends IntentService {

    private Handler handler;
    private static boolean running = false;

    public SynchroIntentService() {
        super("SynchroIntentService");
    }

    public static boolean isNotRunning() {
        return !isRunning();
    }

    public static boolean isRunning() {
        AppLog.debug("MLIBRO", "SERVICE SynchroIntentService running: " + running);
        return running;
    }

    @Override public void onCreate() {
        super.onCreate();
        running = true;
        // Created in onCreate, which runs on the main thread, so this handler posts to the main
        // looper; it is passed to SynchronizationTask.
        handler = new Handler();
        AppLog.debug("MLIBRO", "SERVICE SynchroIntentService created");
    }

    @Override public void onDestroy() {
        super.onDestroy();
        running = false;
        AppLog.debug("MLIBRO", "SERVICE SynchroIntentService destroyed");
    }

    @Override protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (action.equals("mlibro.action.synchro.all.data")) {
            final boolean forceSynchro = intent.getBooleanExtra("mlibro.key.synchro.force.synchro", false);
            final boolean showMessages = intent.getBooleanExtra("mlibro.key.synchro.show.messages", false);

            String uuid = UserSession.getUuid(this);
            // claimAllSynchro is evaluated first, so it is still called when forceSynchro is true;
            // when the claim is false and the request is not forced, the work is skipped.
            if (SyncGuard.claimAllSynchro(uuid) || forceSynchro) {
                // The main code for this service is here
                SynchronizationTask task = new SynchronizationTask(this, handler, showMessages);
                task.synchronizeAll();
            }
        }
    }

    @Override public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Clears the flag here as well as in onDestroy, and cancels all notifications when the
        // app's task is removed.
        running = false;
        AppLog.debug("MLIBRO", "SERVICE SynchroIntentService taskRemoved");
        Notifier.cancelAll(this);
    }
}
