/*
 * Queues score requests on a shared Volley RequestQueue for each active lesson, ebook and
 * assignment and each enabled course in a LessonCatalog. Each upload method reads ids from the
 * catalog and builds two DownloadRequests per id through SynchroTask or ScoreSync. It turns each
 * into a request with ScoreRequestFactory and adds it to the queue, updating the Notifier when
 * showProgress is set. The methods only enqueue: they return before any response arrives, and the
 * factory's listener writes the responses to files. An exception for one id is caught, so the loop
 * goes on to the next.
 */
package pl.garrevo.sajer.sync2;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.sejer.biblioexos.R;

import app.error.LoggedException;
import app.request.DownloadRequest;
import app.util.AppLog;
import app.util.Notifier;

import java.util.ArrayList;

import pl.garrevo.sajer.model.ContentType;
import pl.garrevo.sajer.model.SyncItem;
import pl.garrevo.sajer.sync.LessonCatalog;
import pl.garrevo.sajer.sync.ScoreSync;
import pl.garrevo.sajer.sync.SynchroTask;

public class ScoreUploader {

    public ScoreUploader(Context context, LessonCatalog catalog, Notifier progress, boolean showProgress) {
        this.context = context;
        this.catalog = catalog;
        this.progress = progress;
        this.showProgress = showProgress;

        // SynchronizationTask makes a new uploader on every score sync, so the uploaders share one
        // started request queue and its threads.
        if (queue == null) {
            // The queue is created from the first uploader's context and reused by later
            // uploaders, whatever context they were given.
            queue = Volley.newRequestQueue(this.context);
        }
    }

    private void reportSynchronizing() {
        if (this.showProgress) {
            String message = this.context.getString(R.string.synchronizing_data);
            this.progress.setText(message);
        }
    }

    /**
     * Fills the counter string resource with the 1-based item number and then the total. For
     * example, the third of seven items passes (3, 7).
     */
    private void reportCounter(int counter, int maxCount) {
        if (this.showProgress) {
            String message = this.context.getString(R.string.synchronizing_data_counter);
            String text = String.format(message, counter, maxCount);
            this.progress.setText(text);
        }
    }

    /**
     * For each active assignment, queues two requests: the assignment's download request and its
     * upload request.
     */
    public boolean uploadAssignments() {
        // An empty list queues nothing and still returns true.
        ArrayList<String> assignmentIds = this.catalog.getActiveAssignmentIds();
        AppLog.debug("MLIBRO", "SYNCHRO 4/5 INSTALLED ASSIGNMENTS SCORES; installed: "
                + assignmentIds.size());

        int count = 1;
        int maxCount = assignmentIds.size();
        for (String assignmentId : assignmentIds) {
            try {
                // The counter is shown before the requests are built, so it reports the item being
                // started.
                this.reportCounter(count, maxCount);

                SyncItem assignment = new SyncItem(ContentType.ASSIGNMENT, assignmentId);
                SynchroTask assignmentSync = new SynchroTask(this.context, assignment);
                DownloadRequest downloadRequest = assignmentSync.getDownloadRequest();
                DownloadRequest uploadRequest = assignmentSync.getUploadRequest();

                StringRequest scoreRequest;
                scoreRequest = ScoreRequestFactory.buildScoreRequest(downloadRequest);
                this.queue.add(scoreRequest);
                scoreRequest = ScoreRequestFactory.buildScoreRequest(uploadRequest);
                this.queue.add(scoreRequest);
            } catch (Exception e) {
                new LoggedException(e);
            }
            // count advances outside the try, so an item that threw still uses up its number and
            // later items keep matching maxCount.
            count++;
        }
        // Always true: failures per item are swallowed and network results arrive later, so
        // callers cannot learn from this value whether scores were sent.
        return true;
    }

    public boolean uploadCourses() {
        ArrayList<String> courseIds = this.catalog.getEnabledCourseIds();
        AppLog.debug("MLIBRO", "SYNCHRO 5/5 COURSES SCORES; installed: "
                + courseIds.size());
        // Courses show only the generic message, not a counter.
        this.reportSynchronizing();
        for (String id : courseIds) {
            try {
                // Each course yields two requests, one for its lesson content and one for its
                // ebook content, queued in that order.
                ScoreSync courseSync = new ScoreSync(this.context, id);
                DownloadRequest lessonDownloadRequest =
                        courseSync.loadLessonContent();
                DownloadRequest ebookDownloadRequest =
                        courseSync.loadEbookContent();
                StringRequest scoreRequest;
                scoreRequest = ScoreRequestFactory.buildScoreRequest(lessonDownloadRequest);
                this.queue.add(scoreRequest);
                scoreRequest = ScoreRequestFactory.buildScoreRequest(ebookDownloadRequest);
                this.queue.add(scoreRequest);

            } catch (Exception e) {
                new LoggedException(e);
            }
        }
        return true;
    }

    /**
     * Same pattern as uploadAssignments, for active ebook ids.
     */
    public boolean uploadEbooks() {
        ArrayList<String> ebookIds = this.catalog.getActiveEbookIds();
        AppLog.debug("MLIBRO", "SYNCHRO 4/5 INSTALLED EBOOKS SCORES; installed: "
                + ebookIds.size());

        // send score for ebooks
        int count = 1;
        int maxCount = ebookIds.size();
        for (String id : ebookIds) {
            try {
                this.reportCounter(count, maxCount);

                SyncItem ebook = new SyncItem(ContentType.EBOOK, id);
                // SynchroTask supplies the pair of requests. The download request is queued before
                // the upload request, but Volley can dispatch them on different network threads,
                // so nothing orders their completion.
                SynchroTask ebookSync = new SynchroTask(this.context, ebook);
                DownloadRequest downloadRequest = ebookSync.getDownloadRequest();
                DownloadRequest uploadRequest = ebookSync.getUploadRequest();

                StringRequest scoreRequest;
                scoreRequest = ScoreRequestFactory.buildScoreRequest(downloadRequest);
                this.queue.add(scoreRequest);
                scoreRequest = ScoreRequestFactory.buildScoreRequest(uploadRequest);
                this.queue.add(scoreRequest);
            } catch (Exception e) {
                new LoggedException(e);
            }
            count++;
        }
        return true;
    }

    /**
     * Same pattern as uploadAssignments, for active lesson ids.
     */
    public boolean uploadLessons() {
        ArrayList<String> lessonIds = catalog.getActiveLessonIds();
        AppLog.debug("MLIBRO", "SYNCHRO 4/5 INSTALLED LESSONS SCORES; installed: "
                + lessonIds.size());

        // send score for lessons
        int count = 1;
        int maxCount = lessonIds.size();
        for (String id : lessonIds) {
            try {
                this.reportCounter(count, maxCount);

                SyncItem lesson = new SyncItem(ContentType.LESSON, id);
                SynchroTask lessonSync = new SynchroTask(this.context, lesson);
                DownloadRequest downloadRequest = lessonSync.getDownloadRequest();
                DownloadRequest uploadRequest = lessonSync.getUploadRequest();

                StringRequest scoreRequest;
                scoreRequest = ScoreRequestFactory.buildScoreRequest(downloadRequest);
                this.queue.add(scoreRequest);
                scoreRequest = ScoreRequestFactory.buildScoreRequest(uploadRequest);
                this.queue.add(scoreRequest);
            } catch (Exception e) {
                new LoggedException(e);
            }
            count++;
        }
        return true;
    }

    /**
     * Context for string resources and for building SynchroTask and ScoreSync objects.
     */
    private Context context;
    private LessonCatalog catalog;
    /**
     * Notifier receiving progress text; it is only written to when showProgress is true.
     */
    private Notifier progress;
    private boolean showProgress;

    /**
     * Static, so every ScoreUploader in the process adds to the same queue; nothing here stops it.
     */
    private static RequestQueue queue;
}
