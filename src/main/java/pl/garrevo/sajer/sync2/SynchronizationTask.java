/*
 * Runs a full data synchronization with the server, optionally mirrored in a notification and
 * toasts posted through the Handler. synchronizeAll checks the connection, refreshes the session
 * and calls runSynchronization, which runs the steps in sequence through a single Notifier. The
 * course-list and assignment steps broadcast their own completion intents, and synchronizeAll
 * broadcasts a final intent when it ends. The overall result combines the course-list,
 * offline-data and assignment steps, while the score step only queues requests and does not affect
 * it.
 */
package pl.garrevo.sajer.sync2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.sejer.biblioexos.R;

import app.error.LoggedException;
import app.util.AndroidUtils;
import app.util.AppLog;
import app.util.HttpHelper;
import app.util.Notifier;

import java.util.ArrayList;

import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.sync.LessonCatalog;
import pl.garrevo.sajer.sync.ServerPusher;
import pl.garrevo.sajer.sync.SyncManager;
import pl.garrevo.sajer.sync.UserSession;

/**
 * Runs the sync steps in order: course list (plus tables), offline data, assignments, then scores.
 * Finally it broadcasts that everything has finished.
 */
public class SynchronizationTask {

    public SynchronizationTask(Context context, Handler handler, boolean showProgress) {
        this.context = context;
        this.handler = handler;
        this.showProgress = showProgress;
    }

    private Notifier createProgressNotification() {
        Notifier progress = new Notifier(this.context);
        NotificationCompat.Builder builder = progress.getBuilder();
        builder.setSmallIcon(android.R.drawable.ic_popup_sync);
        String message = this.context.getString(R.string.synchronization);
        builder.setContentText(message);
        builder.setTicker(message);
        return progress;
    }

    /**
     * Reads the showProgress parameter rather than the field; synchronizeAll passes the field, so
     * both agree.
     */
    private boolean runSynchronization(boolean showProgress) {
        Notifier progress = this.createProgressNotification();
        boolean result = true;
        // a step that throws, or is skipped after one, counts as failed
        boolean courseListSynced = false;
        boolean assignmentsSynced = false;
        boolean offlineDataSynced = false;
        try {
            if (showProgress) {
                progress.show();
            }
            // If a step throws, the remaining steps are skipped and their flags stay false. For
            // example, an exception in syncOfflineData leaves offlineDataSynced and
            // assignmentsSynced false, so the run reports failure even though the course list
            // succeeded.
            courseListSynced = this.syncCourseList(progress, showProgress);
            // Offline data goes first, so the assignment list fetched next already holds the
            // statuses sent with it.
            offlineDataSynced = this.syncOfflineData(progress, showProgress);
            assignmentsSynced = this.syncAssignments(progress, showProgress);
            // The score result is discarded, and the ScoreUploader methods behind it always return
            // true, so queued score requests never change the outcome.
            this.syncScores(progress, showProgress);
        } catch (Exception e) {
            new LoggedException(e);
        } finally {
            // The notification is hidden in finally, so it goes away even when a step throws.
            if (showProgress) {
                progress.hide();
            }
        }
        result &= courseListSynced;
        result &= assignmentsSynced;
        result &= offlineDataSynced;
        return result;
    }

    private boolean syncAssignments(Notifier progress, boolean showProgress) {
        ServerPusher sender = new ServerPusher(this.context);
        // pushProfile's result decides both the broadcast and the return value; the progress text
        // is set either way.
        boolean result = sender.pushProfile();
        String message = this.context.getString(R.string.synchronizing_assignment);
        if (showProgress) {
            progress.setText(message);
        }
        if (result) {
            AndroidUtils.sendBroadcast(
                    this.context,
                    new Intent(BROADCAST_ACTION_CONTENT_LIST_ASSIGNMENT_FINISHED)
            );
            AppLog.debug("MLIBRO", "SYNCHRO 2/5 ASSIGNMNETS_LIST: success");
        } else {
            AppLog.info("MLIBRO", "SYNCHRO 2/5 ASSIGNMNETS_LIST: failed");
        }
        return result;
    }

    private boolean syncCourseList(Notifier progress, boolean showProgress) {
        ServerPusher sender = new ServerPusher(this.context);
        // Only a successful pushSettings leads to the course-list broadcast and the table upload.
        boolean result = sender.pushSettings();
        String message = this.context.getString(R.string.synchronizing_lesson);
        if (showProgress) {
            progress.setText(message);
        }
        if (result) {
            AndroidUtils.sendBroadcast(
                    this.context,
                    new Intent(SynchronizationTask.BROADCAST_ACTION_CONTENT_LIST_COURSE_FINISHED)
            );
            AppLog.debug("MLIBRO", "SYNCHRO 1/5 CONTENT_LIST: success");

            // send table data
            syncTables();
        } else {
            AppLog.info("MLIBRO", "SYNCHRO 1/5 CONTENT_LIST: failed");
        }
        return result;
    }

    private boolean syncOfflineData(Notifier progress, boolean showProgress) {
        String message = this.context.getString(R.string.synchronizing_data);
        if (showProgress) {
            progress.setText(message);
        }
        boolean result = true;
        // With nothing stored offline the step counts as a success, so devices without pending
        // data never fail here.
        if (SyncManager.hasStoredSynchro(this.context)) {
            result = SyncManager.synchronize(this.context);
            if (result) {
                AppLog.debug("MLIBRO", "SYNCHRO 3/5 OFFLINE_DATA: success");
            } else {
                AppLog.info("MLIBRO", "SYNCHRO 3/5 OFFLINE_DATA: failed");
            }
        } else {
            AppLog.debug("MLIBRO", "SYNCHRO 3/5 OFFLINE_DATA: not required");
        }
        return result;
    }

    private boolean syncScores(Notifier progress, boolean showProgress) {
        // The catalog is obtained through getInstanceReset with true before the uploads read their
        // id lists from it.
        LessonCatalog catalog = LessonCatalog.getInstanceReset(this.context, true);

        ScoreUploader uploader = new ScoreUploader(context, catalog, progress, showProgress);

        // Requests are queued for lessons, then ebooks, assignments and courses. They all share
        // one Notifier, so the counter text restarts for each kind.
        boolean lessonsUploaded = uploader.uploadLessons();

        // ebooks
        boolean ebooksUploaded = uploader.uploadEbooks();

        // assignments
        boolean assignmentsUploaded = uploader.uploadAssignments();

        // courses
        boolean coursesUploaded = uploader.uploadCourses();

        return lessonsUploaded && ebooksUploaded && assignmentsUploaded && coursesUploaded;
    }

    private boolean syncTables() {
        // Takes the course list as parsed by SyncManager after pushSettings succeeded and sends it
        // with pushTables.
        ArrayList<Course> courseList = SyncManager.parseContent(this.context).getCourses();
        ServerPusher sender = new ServerPusher(this.context);
        boolean result = sender.pushTables(courseList);
        if (result) {
            AppLog.debug("MLIBRO", "SYNCHRO 1/5 TABLES: success");
        } else {
            AppLog.info("MLIBRO", "SYNCHRO 1/5 TABLES: failed");
        }
        return result;
    }

    public void synchronizeAll() {
        try {
            // With no connection nothing is synced and no toast is posted, but the final broadcast
            // is still sent.
            boolean connected = HttpHelper.checkConnection(this.context, this.handler, this.showProgress);
            if (connected) {
                UserSession.refreshSession(this.context);
                long startTime = System.currentTimeMillis();
                // The elapsed milliseconds are logged only on success.
                boolean result = this.runSynchronization(this.showProgress);
                long endTime = System.currentTimeMillis();
                if (result) {
                    AppLog.debug("MLIBRO", "SYNCHRO ALL: success");
                    AppLog.debug("MLIBRO", "SYNCHRO ALL time: " + (endTime - startTime));
                    if (this.showProgress) {
                        AndroidUtils.postToast(this.context, this.handler, R.string.synchronization_success);
                    }
                } else {
                    AppLog.debug("MLIBRO", "SYNCHRO ALL: failed");
                    if (this.showProgress) {
                        AndroidUtils.postToast(this.context, this.handler, R.string.synchronization_problem);
                    }
                }
            } else {
                AppLog.debug("MLIBRO", "SYNCHRO ALL: no connection");
            }
            // Sent after success, failure or no connection; only an exception thrown before this
            // line skips it.
            AndroidUtils.sendBroadcast(
                    this.context,
                    new Intent("mlibro.action.synchro.all.data.finished"));
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    private Context context;
    private Handler handler;
    private boolean showProgress;

    /**
     * Action broadcast by syncAssignments when pushProfile succeeds.
     */
    public static final String BROADCAST_ACTION_CONTENT_LIST_ASSIGNMENT_FINISHED =
            "mlibro.action.synchro.list.assignments.finished";
    /**
     * Action broadcast by syncCourseList when pushSettings succeeds, before the tables are sent.
     */
    public static final String BROADCAST_ACTION_CONTENT_LIST_COURSE_FINISHED =
            "mlibro.action.synchro.list.course.finished";
}
